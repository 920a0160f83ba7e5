/*
 * Shows a saved payment card with the holder's name, expiry and number, a status line when the
 * card is not active, and an action button. Tapping the button opens a confirmation dialog. Only a
 * positive answer passes the card last given to bind on to the registered listener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cooltechworks.creditcarddesign.CreditCardView;

import app.util.DialogUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

public class CreditCardPaymentView extends FrameLayout {

    private CreditCardView cardView;
    private TextView statusText;
    private Button button;

    private CardActionListener listener;
    private ClientPaymentData payment;

    public CreditCardPaymentView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), R.layout.view_credit_card_payment, null);
        addView(content);

        cardView = content.findViewById(R.id.creditCardView);
        statusText = content.findViewById(R.id.cardStatusTextView);
        button = content.findViewById(R.id.cardActionButton);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessageDialog(getContext(), R.string.card_action_confirm, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // Uses whatever payment bind stored and the listener from setListener, so
                        // both must be set before the user confirms.
                        listener.onConfirm(payment);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
    }

    public void bind(SelneRiaUserData userData, ClientPaymentData paymentData) {
        payment = paymentData;

        // The holder's name joins the user's name and surname with one space.
        cardView.setCardHolderName(userData.Name + " " + userData.Surname);
        cardView.setCardExpiry(paymentData.getExpirationDateString());
        cardView.setCardNumber(paymentData.CardNumber);
        cardView.setVisibility(VISIBLE);

        // Status 1 hides the line. Status 0 shows the inactive message, and any other value shows
        // the invalid one.
        if (paymentData.CardStatus == 1)
            statusText.setVisibility(GONE);
        else {
            statusText.setVisibility(VISIBLE);

            statusText.setText(paymentData.CardStatus == 0 ? R.string.card_status_inactive : R.string.card_status_invalid);
        }
    }

    public void setListener(CardActionListener l) {
        listener = l;
    }

    public interface CardActionListener {
        void onConfirm(ClientPaymentData payment);
    }
}
