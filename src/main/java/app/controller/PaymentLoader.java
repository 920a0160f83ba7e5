/*
 * A RentFlow that turns on the money box, payment data and promo deposit features by returning
 * true from each flag, regardless of what the parent class would answer.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class PaymentLoader extends RentFlow {
    public PaymentLoader(BaseSelneRiaActivity activity, RentFlowHost host) {
        super(activity, host);
    }

    @Override
    protected boolean usesMoneyBox() {
        return true;
    }

    @Override
    protected boolean usesPaymentData() {
        return true;
    }

    @Override
    protected boolean usesPromoDeposits() {
        return true;
    }
}
