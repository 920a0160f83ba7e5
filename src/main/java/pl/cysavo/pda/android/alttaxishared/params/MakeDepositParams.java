package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

/**
 * Adds payment id, coupon, BLIK code, amount and promo definition id to the inherited payment
 * method; the boxed fields may be null.
 */
public class MakeDepositParams extends PaymentMethodParams implements Serializable {
    public int PaymentId;
    public String CouponCode;
    public String BlikAuthorizationCode;
    public Double Amount;
    public Long PromoDepositDefId;
}
