/*
 * Lists a client's payment methods with the paymentListItem layout on top of UndoableListAdapter.
 * createViewHolder wraps the base adapter's callback in one that forwards clicks and selections
 * only when that callback is non-null, and hands the wrapper to a PaymentViewHolder. Each holder
 * finds its child views once, and bindContent picks the icon, title and subtitle from the item's
 * Kind. The selected method gets a visible mark and a theme background. The row container doubles
 * as the transition view, keyed by PaymentId.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import app.util.ColorUtils;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

public class PaymentAdapter extends UndoableListAdapter<ClientPaymentData>
{
    /**
     * Stored at construction and passed to every holder created by createViewHolder.
     */
    private SelneRiaUserData userData;

    public PaymentAdapter(FragmentActivity context, SelneRiaUserData userData, List<ClientPaymentData> data,
                          UndoableListAdapter.ItemListener itemListener)
    {
        super(context, data, false, itemListener);

        this.userData = userData;
    }

    @Override
    @LayoutRes
    protected int getLayoutId(int viewType)
    {
        // One layout serves every viewType.
        return R.layout.paymentListItem;
    }

    @Override
    protected UndoableViewHolder<ClientPaymentData> createViewHolder(Context layoutContext, View v, ItemCallback<ClientPaymentData> callback,
                                                                     int viewType)
    {
        // The anonymous callback lets the adapter run with a null callback: clicks and selections
        // are then dropped instead of being forwarded.
        return new PaymentViewHolder(layoutContext, userData, v, 100, new ItemCallback<ClientPaymentData>()
        {
            @Override
            public void onItemClick(UndoableViewHolder viewHolder, ClientPaymentData clickedItem, int position)
            {
                if (callback != null)
                    callback.onItemClick(viewHolder, clickedItem, position);
            }

            @Override
            public void onItemSelected(UndoableViewHolder viewHolder, ClientPaymentData selectedItem)
            {
                if (callback != null)
                    callback.onItemSelected(viewHolder, selectedItem);
            }
        });
    }

    public static class PaymentViewHolder extends UndoableViewHolder<ClientPaymentData>
    {
        protected LinearLayout container;
        protected ImageView cardIcon;
        protected View selectedMark;
        protected TextView titleView;
        protected TextView subtitleView;
        protected View dividerView;

        public PaymentViewHolder(Context layoutContext, SelneRiaUserData userData, View v, long undoTimeout, ItemCallback<ClientPaymentData> callback)
        {
            super(layoutContext, v, false, undoTimeout, callback);
            this.container = (LinearLayout)v.findViewById(R.id.container);
            this.cardIcon = (ImageView)v.findViewById(R.id.cardIcon);
            this.selectedMark = v.findViewById(R.id.selectedMark);
            this.titleView = (TextView)v.findViewById(R.id.paymentTitle);
            this.subtitleView = (TextView)v.findViewById(R.id.paymentSubtitle);
            this.dividerView = v.findViewById(R.id.divider);
        }

        /**
         * Picks the card icon from the first character of the number: a leading 5 selects one card
         * drawable and every other digit the default one. The first character must be a digit,
         * since Integer.parseInt throws NumberFormatException on anything else.
         */
        public static int cardIconResource(String cardNumber)
        {
            int firstDigit = Integer.parseInt(cardNumber.substring(0, 1));
            switch (firstDigit)
            {
                case 5:
                    return R.drawable.mastercard; // MASTERCARD

                default:
                    return R.drawable.visa; // VISA
            }
        }

        @Override
        public View getPrimaryView()
        {
            return container;
        }

        @Override
        public View getTransitionView()
        {
            return container;
        }

        @Override
        public UndoType getUndoType()
        {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(ClientPaymentData item)
        {
            // Uses PaymentId as text; a null item yields a null key.
            return (item != null) ? Integer.toString(item.PaymentId) : null;
        }

        @Override
        protected void bindContent(ClientPaymentData pd)
        {
            // A null item leaves the row as it was last bound.
            if (pd == null)
                return;

            // Mark as selected
            this.selectedMark.setVisibility(pd.isSelected ? View.VISIBLE : View.INVISIBLE);
            // A color of 0 is fully transparent, so unselected rows show whatever lies behind the
            // container.
            this.container.setBackgroundColor(pd.isSelected ? ResourceUtils.getThemeData(context, R.color.selectedBackground) : 0);

            // Name
            this.titleView.setVisibility(View.VISIBLE);
            // Both text views are made visible again on each bind, because the Virtual_GooglePay
            // branch hides the subtitle and a recycled holder would otherwise keep it hidden.
            this.subtitleView.setVisibility(View.VISIBLE);
            // Kind is compared with each Kinds value in turn; each matching branch sets the icon
            // and title, and every branch but Virtual_GooglePay also sets a subtitle.
            if (pd.Kind == ClientPaymentData.Kinds.Real.getValue())
            {
                // Card: icon & name
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, cardIconResource(pd.CardNumber)));
                // The title distinguishes a personal card (Types.PersonalCreditCard) from every
                // other type, which is shown as a company card.
                this.titleView.setText((pd.Type == ClientPaymentData.Types.PersonalCreditCard.getValue()) ? R.string.personalCreditCard : R.string.companyCreditCard);
                // The card number is split into four groups of four characters, e.g.
                // 1234567812345678 shows as 1234 5678 1234 5678; this needs at least 16
                // characters, as substring throws on a shorter string.
                this.subtitleView.setText(pd.CardNumber.substring(0, 4) + " " +
                        pd.CardNumber.substring(4, 8) + " " +
                        pd.CardNumber.substring(8, 12) + " " +
                        pd.CardNumber.substring(12, 16));
            }
            else if (pd.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue())
            {
                // Virtual without payment service: icon & name
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, R.drawable.virtualPayment));
                this.titleView.setText(R.string.virtualPaymentTitle);
                this.subtitleView.setText(R.string.virtualPaymentSubtitle);
            }
            else if (pd.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue())
            {
                // Virtual with one company and invoice payment as virtual payment: icon & name
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, R.drawable.companyInvoice));
                this.titleView.setText(R.string.companyInvoiceTitle);
                // Here the subtitle shows the sub-company's full name instead of fixed text.
                this.subtitleView.setText(pd.SubCompanyFullName);
            }
            else if (pd.Kind == ClientPaymentData.Kinds.Virtual_BLIK.getValue())
            {
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, R.drawable.blik));
                this.titleView.setText(R.string.blikTitle);
                this.subtitleView.setText(R.string.blikSubtitle);
            }
            else if (pd.Kind == ClientPaymentData.Kinds.Virtual_PayU.getValue())
            {
                this.titleView.setText(R.string.payuTitle);
                this.subtitleView.setText(R.string.payuSubtitle);
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, R.drawable.payu));
            }
            else if (pd.Kind == ClientPaymentData.Kinds.Virtual_GooglePay.getValue())
            {
                this.titleView.setText(R.string.googlePayTitle);
                this.subtitleView.setVisibility(View.GONE);
                this.cardIcon.setImageDrawable(ColorUtils.getDrawable(this.context, R.drawable.googlePay));
            }
            else if (pd.Kind == ClientPaymentData.Kinds.Virtual_Link.getValue())
            {
                this.titleView.setText(R.string.linkTitle);
                this.subtitleView.setText(R.string.linkSubtitle);
                this.cardIcon.setImageResource(R.drawable.link);
            }

            // The divider depends only on the item's displayDivider flag and is set for every
            // bound item.
            this.dividerView.setVisibility(pd.displayDivider ? View.VISIBLE : View.GONE);
        }

        @Override
        protected int getUndoMessageId()
        {
            return -1;
        }
    }

}
