/*
 * Holds company name, user name and an SMS verification hash for a password reset, all stored as
 * given.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ResetPasswordParams {
    public String CompanyName;
    public String UserName;
    public String AndroidSmsVerificationHash;

    public ResetPasswordParams(String companyName, String userName, String androidSmsVerificationHash){
        CompanyName = companyName;
        UserName = userName;
        AndroidSmsVerificationHash = androidSmsVerificationHash;
    }
}
