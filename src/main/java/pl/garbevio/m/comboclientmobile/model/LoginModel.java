package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * Credentials of a login request. The Foreign* pair names the account to act for when a
 * company's user logs in to another company; after a token login Password holds the token.
 */
public class LoginModel implements Serializable {
    public String CompanyString;
    public String UserString;
    public String Password;
    public String ForeignCompanyName;
    public String ForeignUserName;
    public int ObjSharingTypeMask;
    public String Language;

    public LoginModel() {
    }

    public LoginModel(String companyString, String userString, String password, String foreignCompanyName,
                      String foreignUserName, int objSharingTypeMask, String language) {
        this.CompanyString = companyString;
        this.UserString = userString;
        this.Password = password;
        this.ForeignCompanyName = foreignCompanyName;
        this.ForeignUserName = foreignUserName;
        this.ObjSharingTypeMask = objSharingTypeMask;
        this.Language = language;
    }
}
