package pl.garbevio.m.comboclientmobile.engine.auth;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

/**
 * Decides during login whether the signed-in user may use this application.
 */
public interface PrivilegeChecker {
    boolean hasPrivileges(ClientUserData userData);
}
