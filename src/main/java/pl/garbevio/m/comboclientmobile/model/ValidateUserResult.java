package pl.garbevio.m.comboclientmobile.model;

/**
 * Outcome of a login attempt (LoginResult.ResultType).
 */
public enum ValidateUserResult {
    OK,
    NoConfigData,
    CompanyNameRequired,
    NoPrivileges,
    WrongData,
    ServerOrConnectionError
}
