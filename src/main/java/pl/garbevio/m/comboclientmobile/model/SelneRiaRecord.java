package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * The car-sharing part of a record (ClientRecData.ATRec).
 */
public class SelneRiaRecord implements Serializable {
    public String ObjInactivityNote;

    public SelneRiaRecord() {
    }
}
