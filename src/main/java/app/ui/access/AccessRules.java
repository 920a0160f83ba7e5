package app.ui.access;

import app.objfilter.ObjIdFilter;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

/**
 * Who and what skips the usual access checks.
 */
public class AccessRules {

    /**
     * No user id is listed as special; access is granted per object only.
     */
    public static boolean isSpecialUser(int userId) {
        return false;
    }

    public static boolean isSpecialObj(ClientObjData obj) {
        return ObjIdFilter.isSpecialObject(obj);
    }
}
