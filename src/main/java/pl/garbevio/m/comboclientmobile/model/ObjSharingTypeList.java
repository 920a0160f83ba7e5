/*
 * An ArrayList of sharing types under its own name, with no added behaviour.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class ObjSharingTypeList extends ArrayList<ObjSharingType> {

    public ObjSharingTypeList() {
    }
}
