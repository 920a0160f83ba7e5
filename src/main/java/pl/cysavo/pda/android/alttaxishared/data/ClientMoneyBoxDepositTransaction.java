/*
 * A money box deposit: the base transaction plus deposit id, remaining amount, status, validity,
 * payment method and the expenditures drawn from it. Predicates compare the stored ints with the
 * values of PaymentMethodParams.PaymentMethods and MakeDepositResponse.Statuses.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.Date;
import java.util.List;

import app.common.search.SearchableItem;

import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;

public class ClientMoneyBoxDepositTransaction extends ClientMoneyBoxTransaction implements SearchableItem {
    public long DepositId;
    public double RemainingAmount;
    public int Status;
    public Date ValidityTimestamp;
    public int PaymentMethod;
    public int ObjCompanyId;
    public List<ClientMoneyBoxExpenditureTransaction> Expenditures;

    @Override
    public long getId() {
        // Search identity is DepositId, not the inherited ShipmentId.
        return DepositId;
    }

    public boolean isBlik() {
        return PaymentMethod == PaymentMethodParams.PaymentMethods.Blik.getValue();
    }

    public boolean isCard() {
        return PaymentMethod == PaymentMethodParams.PaymentMethods.Card.getValue();
    }

    public boolean isCoupon() {
        return PaymentMethod == PaymentMethodParams.PaymentMethods.Coupon.getValue();
    }

    public boolean isLink() {
        return PaymentMethod == PaymentMethodParams.PaymentMethods.Link.getValue();
    }

    public boolean isMailLink() {
        return PaymentMethod == PaymentMethodParams.PaymentMethods.MailLink.getValue();
    }

    public boolean isSucceeded() {
        // Only the CompletedSuccessfully value counts; every other Status value gives false.
        return Status == MakeDepositResponse.Statuses.CompletedSuccessfully.getValue();
    }

    @Override
    public boolean meetsCondition(CharSequence text) {
        // Case-sensitive match on the inherited Name, unlike the case-insensitive searches
        // elsewhere; a null Name throws.
        return Name.contains(text);
    }
}
