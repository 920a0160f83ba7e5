/*
 * A card for one promotional deposit offer. It shows the deposit amount, the money box amount,
 * their difference as the remaining amount and the owner company's image, and it can also show the
 * cash validity text. The view is its own click listener but registers only the recharge button,
 * whose clicks pass the offer bound last to the PromoRechargeActionListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class PromoDepositView extends FrameLayout implements View.OnClickListener {

    private TextView depositText;
    private TextView moneyBoxText;
    private TextView remainingText;
    private CompanyImageView companyImage;
    private TextView cashValidityText;
    private Button actionButton;
    private PromoRechargeActionListener actionListener;

    /**
     * Set by bind and handed to the listener on click; before the first bind the listener gets
     * null.
     */
    private PromoDepositDefinitionData promoDeposit;

    public PromoDepositView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        View view = FrameLayout.inflate(getContext(), R.layout.money_box_promo_item, null);
        addView(view);

        depositText = (TextView) view.findViewById(R.id.deposit_text);
        moneyBoxText = (TextView) view.findViewById(R.id.money_box_text);
        remainingText = (TextView) view.findViewById(R.id.remaining_text);
        companyImage = (CompanyImageView) view.findViewById(R.id.promo_company_image);
        cashValidityText = (TextView) view.findViewById(R.id.cash_validity_text);
        actionButton = (Button) view.findViewById(R.id.recharge_button);

        // Only the recharge button uses this view as its click listener.
        actionButton.setOnClickListener(this);
    }

    public void bind(PromoDepositDefinitionData promoDepositDefinitionData, ClientSimpleCompanyData ownerCompany, boolean showCashValidity) {

        promoDeposit = promoDepositDefinitionData;

        depositText.setText(PriceFormatter.formatPrice(promoDepositDefinitionData.DepositAmount));
        moneyBoxText.setText(PriceFormatter.formatPrice(promoDepositDefinitionData.MoneyBoxAmount));
        // Remaining is MoneyBoxAmount minus DepositAmount, for example 150 and 100 give 50,
        // formatted as a price inside remaining_amount_format.
        remainingText.setText(getContext().getString(R.string.remaining_amount_format, PriceFormatter.formatPrice(promoDepositDefinitionData.MoneyBoxAmount - promoDepositDefinitionData.DepositAmount)));
        companyImage.setCompany(ownerCompany);

        // The validity text is always filled; showCashValidity only decides whether it is shown,
        // and GONE frees its space.
        cashValidityText.setText(getContext().getString(R.string.cash_validity_format, Integer.toString(promoDepositDefinitionData.MoneyBoxCashValidityExtens)));
        cashValidityText.setVisibility(showCashValidity ? VISIBLE : GONE);
    }

    public void setOnPromoRechargeActionListener(PromoRechargeActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {

        // Clicks with no listener set are ignored.
        if(actionListener != null) {
            actionListener.onRechargeAction(promoDeposit);
        }
    }

    public interface PromoRechargeActionListener {
        void onRechargeAction(PromoDepositDefinitionData promoDeposit);
    }
}
