/*
 * Carries one stored picture of an object, with its kind kept as an int code that MediaTypes
 * names.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

/**
 * A picture of an object; Content is the image as Base64.
 */
public class ClientObjMediaData implements Serializable {
    /**
     * Type holds getValue() of one of these constants; the codes run from 1 to 5, so a Type of 0
     * matches none of them.
     */
    public enum MediaTypes {
        Icon(1),
        MapIcon(2),
        CoverPhoto(3),
        Infographic(4),
        DirectionsPhoto(5);

        private final int value;

        MediaTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public long MediaId;
    public int ObjId;
    public int Type;
    public int SequenceIndex;
    public String Content;

    public ClientObjMediaData() {
    }
}
