/*
 * Turns a list of money-box deposit transactions into rows of an undoable list. The adapter
 * supplies a single row layout and builds one MoneyBoxTransactionHolder per row. Each holder fills
 * four text views from a transaction: amount, remaining balance or failure reason, brand, and
 * validity. The holder's callback wraps the adapter's callback and forwards clicks and selections
 * only when that callback is not null. Undo is switched off for these rows: the undo type is
 * NoUndo and there is no undo message.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;
import app.util.DateUtils;
import app.util.PriceFormatter;
import app.util.ResourceUtils;
import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransaction;

public class MoneyBoxTransactionAdapter extends UndoableListAdapter<ClientMoneyBoxDepositTransaction> {
    public MoneyBoxTransactionAdapter(final FragmentActivity context, List<ClientMoneyBoxDepositTransaction> items, ItemListener listener) {
        super(context, items, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.moneyBoxTransactionItem;
    }

    @Override
    protected UndoableViewHolder<ClientMoneyBoxDepositTransaction> createViewHolder(Context context, View view, ItemCallback<ClientMoneyBoxDepositTransaction> callback, int viewType) {
        // The wrapper null-checks the adapter's callback on every event, so a null callback is
        // tolerated. The 100 passed here is the undo timeout, even though getUndoType returns
        // NoUndo.
        return new MoneyBoxTransactionHolder(context, view, 100, new ItemCallback<ClientMoneyBoxDepositTransaction>() {
            @Override
            public void onItemClick(UndoableViewHolder viewHolder, ClientMoneyBoxDepositTransaction item, int actionId) {
                if (callback != null)
                    callback.onItemClick(viewHolder, item, actionId);
            }

            @Override
            public void onItemSelected(UndoableViewHolder viewHolder, ClientMoneyBoxDepositTransaction item) {
                if (callback != null)
                    callback.onItemSelected(viewHolder, item);
            }
        });
    }

    public static class MoneyBoxTransactionHolder extends UndoableViewHolder<ClientMoneyBoxDepositTransaction> {
        protected LinearLayout root;
        protected TextView amountText;
        protected TextView remainingText;
        protected TextView brandText;
        protected TextView validityText;

        public MoneyBoxTransactionHolder(Context context, View view, long undoTimeout, ItemCallback<ClientMoneyBoxDepositTransaction> callback) {
            super(context, view, false, undoTimeout, callback);
            root = view.findViewById(R.id.root);
            amountText = view.findViewById(R.id.amount);
            remainingText = view.findViewById(R.id.remaining);
            brandText = view.findViewById(R.id.brand);
            validityText = view.findViewById(R.id.validity);
        }

        @Override
        protected int getUndoMessageId() {
            // Returns -1 instead of a string resource, which matches the NoUndo type returned by
            // getUndoType.
            return -1;
        }

        @Override
        public View getPrimaryView() {
            return root;
        }

        @Override
        public View getTransitionView() {
            return root;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        /**
         * Payment kinds are tested in a fixed order: blik, card, link, then mail link, and the
         * first match wins. A transaction that matches none of them gets the notAvailable string.
         */
        private int getPaymentTypeResId(ClientMoneyBoxDepositTransaction deposit) {
            if (deposit.isBlik())
                return R.string.paymentBlik;
            else if (deposit.isCard())
                return R.string.paymentCard;
            else if (deposit.isLink())
                return R.string.paymentLink;
            else if (deposit.isMailLink())
                return R.string.paymentMailLink;
            else
                return R.string.notAvailable;
        }

        @Override
        protected void bindContent(ClientMoneyBoxDepositTransaction data) {
            if (data == null)
                return;

            // The amount always gets a "+" prefix, whether or not the deposit succeeded; only the
            // colour shows success (successColor) or failure (alertColor).
            amountText.setText("+" + PriceFormatter.formatPrice(data.Amount));
            amountText.setTextColor(ResourceUtils.getThemeData(context, data.isSucceeded() ? R.color.successColor : R.color.alertColor));

            // There are three cases. A succeeded deposit with a positive remainder shows the
            // formatted remainder. A succeeded deposit with 0 or less shows nothingRemaining. A
            // failed deposit shows paymentFailedFormat filled with the lowercased payment-type
            // name, for example the paymentCard text in lower case for a failed card deposit.
            remainingText.setText(data.isSucceeded()
                    ? data.RemainingAmount > 0 ? context.getString(R.string.remainingAmountFormat, PriceFormatter.formatPrice(data.RemainingAmount)) : context.getString(R.string.nothingRemaining)
                    : context.getString(R.string.paymentFailedFormat, context.getString(getPaymentTypeResId(data)).toLowerCase()));
            // brandText's default colour is borrowed only when the deposit succeeded and nothing
            // remains. A positive remainder and a failure both use alertColor.
            remainingText.setTextColor(data.isSucceeded() && !(data.RemainingAmount > 0) ? brandText.getTextColors().getDefaultColor() : ResourceUtils.getThemeData(context, R.color.alertColor));

            // Only a brand id above 0 is looked up in the AppContext brand list; 0 or a negative
            // id shows noBrand.
            brandText.setText(data.ObjCompanyId > 0
                    ? context.getString(R.string.brandPrefix) + " " + AppContext.getInstance().getBrands().getBrandName(data.ObjCompanyId)
                    : context.getString(R.string.noBrand));

            // A null validity timestamp means the deposit has no expiry and shows noValidityLimit.
            validityText.setText(data.ValidityTimestamp != null
                    ? context.getString(R.string.validUntilPrefix) + " " + DateUtils.formatLocalizedDate(context, data.ValidityTimestamp)
                    : context.getString(R.string.noValidityLimit));
        }

        @Override
        protected String getTransitionKey(ClientMoneyBoxDepositTransaction item) {
            // The transaction's Name is used as the transition key.
            return item.Name;
        }
    }
}
