package pl.garbevio.m.comboclientmobile.model;

/**
 * Outcome of DataEngine.login: whether it succeeded, why not, and the start-up data.
 */
public class LoginResult {
    public boolean LoginOK;
    public ValidateUserResult ResultType;
    public ClientStartupData clientStartupData;

    public LoginResult() {
    }
}
