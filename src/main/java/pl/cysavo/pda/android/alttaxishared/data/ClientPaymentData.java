/*
 * Serializable stored payment method, mostly a card, with an activation status, type and kind,
 * plus UI state flags. Helpers classify it by comparing the ints with the constants and nested
 * enums, and give a localized error and an MM/YY expiry string.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import java.io.Serializable;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.common.search.SearchableItem;

public class ClientPaymentData implements Serializable, SearchableItem {
    /**
     * Card status codes that CardStatus is compared with; any other number is handled as an error
     * by getError.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_ERROR = 2;

    public int PaymentId;
    public String CardNumber;
    public int CardExpirationMonth;
    public int CardExpirationYear;
    public int CardStatus;
    public int Type;
    public int Kind;
    public String SubCompanyNip;
    public String SubCompanyFullName;

    /**
     * UI flags that start as not selected, selectable, and showing a divider.
     */
    public boolean isSelected = false;
    public boolean isSelectable = true;
    public boolean displayDivider = true;

    @Override
    public long getId() {
        return PaymentId;
    }

    @Override
    public boolean meetsCondition(CharSequence text) {
        // Always false, so a text search never matches a payment entry.
        return false;
    }

    /**
     * Returns null for active cards, the not-activated text for STATUS_NEW, and the card error
     * text for every other value, including unknown codes such as 5.
     */
    public String getError(Context context) {
        if (CardStatus == STATUS_ACTIVE) {
            return null;
        }

        return context.getString(CardStatus == STATUS_NEW ? R.string.cardNotActivated : R.string.cardError);
    }

    public String getExpirationDateString() {
        // Both parts are zero-padded to two digits and the year is cut to its last two, e.g. month
        // 3, year 2027 gives "03/27".
        return String.format("%02d", CardExpirationMonth) +
                "/" + String.format("%02d", CardExpirationYear % 100);
    }

    public boolean isActive() {
        return CardStatus == STATUS_ACTIVE;
    }

    public boolean isCompany() {
        return Type == Types.CompanyCreditCard.getValue();
    }

    public boolean isPersonal() {
        return Type == Types.PersonalCreditCard.getValue();
    }

    public boolean isVirtualCorporate() {
        return Kind == Kinds.VirtualCorporateWithoutPayment.getValue();
    }

    public boolean isVirtualNonService() {
        return Kind == Kinds.VirtualWithoutPaymentNonService.getValue();
    }

    public boolean isVirtualService() {
        return Kind == Kinds.VirtualWithoutPaymentService.getValue();
    }

    public boolean supportsMoneyBox() {
        // Only the Real kind (0) qualifies; every virtual kind, negative or positive, gives false.
        return Kind == Kinds.Real.getValue();
    }

    public enum Types {
        Unknown(0), PersonalCreditCard(1), CompanyCreditCard(2), UnspecifiedCreditCard(3),
        ;

        private int value;

        Types(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Negative values mark the virtual client-side payment kinds; zero and above are the real card
     * and the corporate or service kinds.
     */
    public enum Kinds {
        Virtual_BLIK(-100),
        Virtual_PayU(-101),
        Virtual_GooglePay(-102),
        Virtual_Link(-103),
        Real(0),
        VirtualWithoutPaymentService(1),
        VirtualWithLaterCompanySingleInvoicePayment(2),
        VirtualCorporateWithoutPayment(3),
        VirtualWithoutPaymentNonService(4),;

        private int value;

        Kinds(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
