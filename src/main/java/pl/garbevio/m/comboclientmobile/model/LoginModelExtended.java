package pl.garbevio.m.comboclientmobile.model;

/**
 * The login model sent to /client/loginExtended: a copy of the given one.
 */
public class LoginModelExtended extends LoginModel {

    public LoginModelExtended() {
    }

    public LoginModelExtended(LoginModel model) {
        super(model.CompanyString, model.UserString, model.Password, model.ForeignCompanyName,
                model.ForeignUserName, model.ObjSharingTypeMask, model.Language);
    }
}
