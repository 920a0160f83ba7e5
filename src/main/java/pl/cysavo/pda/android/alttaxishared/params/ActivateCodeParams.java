/*
 * Carries a code and the coupon owner's e-mail as public fields for a code activation.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ActivateCodeParams {
    public String Code;
    public String CouponOwnerEmail;

    public ActivateCodeParams(String code, String couponOwnerEmail) {
        Code = code;
        CouponOwnerEmail = couponOwnerEmail;
    }
}
