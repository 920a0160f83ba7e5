/*
 * Shows the amount due and a status line, with link and card payment buttons whose clicks go to a
 * PaymentRequiredCallback. setData sets the amount, which buttons are visible and two pending
 * flags. Each button calls its "confirmed" method when its flag is set and its "requested" method
 * otherwise, then clears the flag, so the click after a confirmation asks for a payment again. The
 * status text depends on whether the object is currently rented.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

public class PaymentStatusView extends FrameLayout {

    private TextView amountText;
    private TextView statusText;
    private Button linkButton;
    private Button cardButton;

    private PaymentRequiredCallback callback;

    /**
     * Set together in setData and cleared by their own button's click.
     */
    private boolean linkPaymentPending;
    private boolean cardPaymentPending;

    public PaymentStatusView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        addView(FrameLayout.inflate(getContext(), R.layout.payment_status_view, null));

        linkButton = (Button) findViewById(R.id.link_payment_button);
        cardButton = (Button) findViewById(R.id.card_payment_button);
        statusText = (TextView) findViewById(R.id.status_text);
        amountText = (TextView) findViewById(R.id.amount_text);

        linkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click reports nothing.
                if (callback != null) {
                    if (linkPaymentPending) {
                        callback.onLinkPaymentConfirmed();
                    } else {
                        callback.onLinkPaymentRequested();
                    }
                }
                // Cleared even when no callback is set.
                linkPaymentPending = false;
            }
        });

        cardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (cardPaymentPending) {
                        callback.onCardPaymentConfirmed();
                    } else {
                        callback.onCardPaymentRequested();
                    }
                }
                cardPaymentPending = false;
            }
        });
    }

    public void setData(ClientPaymentStatusData paymentStatusData) {

        // A null status leaves the earlier text, visibility and flags as they were.
        if(paymentStatusData != null) {
            // AmountToPay is in hundredths, for example 1250 becomes 12.5 before formatting.
            amountText.setText(PriceFormatter.formatPrice(paymentStatusData.AmountToPay / 100.0f));

            // INVISIBLE keeps a hidden button's space, so the layout does not shift.
            linkButton.setVisibility(paymentStatusData.ShowLinkPayment ? VISIBLE : INVISIBLE);
            cardButton.setVisibility(paymentStatusData.ShowCardPayment ? VISIBLE : INVISIBLE);

            // The flag is true once the current time is at or after NextChargePossibleDateTime.
            // For example, with both at 10:00, isBefore is false, so the flag is true. The card
            // flag uses the same test.
            linkPaymentPending = !paymentStatusData.CurrentDateTime.isBefore(paymentStatusData.NextChargePossibleDateTime);
            cardPaymentPending = !paymentStatusData.CurrentDateTime.isBefore(paymentStatusData.NextChargePossibleDateTime);

            statusText.setText(SelneRiaApplication.getInstance().isObjectRented(paymentStatusData.ObjId) ? R.string.payment_status_rented : R.string.payment_status_default);
        }
    }

    public void setPaymentRequiredCallback(PaymentRequiredCallback callback) {
        this.callback = callback;
    }

    public interface PaymentRequiredCallback {
        void onLinkPaymentRequested();
        void onLinkPaymentConfirmed();
        void onCardPaymentRequested();
        void onCardPaymentConfirmed();
    }
}
