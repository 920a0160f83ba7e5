/*
 * Pairs an object id with an inactivity flag and note; IsInactive is a boxed Boolean and may be
 * null.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ObjOptionData {

    public int ObjId;
    public Boolean IsInactive;
    public String InactivityNote;

    public ObjOptionData(int objId, Boolean isInactive, String inactivityNote) {

        ObjId = objId;
        IsInactive = isInactive;
        InactivityNote = inactivityNote;
    }
}
