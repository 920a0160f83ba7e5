package pl.garbevio.m.comboclientmobile.model;

/**
 * Answer of /client/loginExtended: the start-up parameters with the session token and the user.
 * UserData is null when the credentials are wrong.
 */
public class ClientStartupData extends ComboStartupParams {
    public String Token;
    public ClientUserData UserData;

    public ClientStartupData() {
    }
}
