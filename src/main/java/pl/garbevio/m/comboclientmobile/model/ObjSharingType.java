package pl.garbevio.m.comboclientmobile.model;

/**
 * Kinds of shared objects. Each value is one bit, so an object's ObjSharingType and the
 * objSharingTypeMask of the login request can be tested with a bitwise and.
 */
public enum ObjSharingType {
    None(0),
    CarSharing(0x01),
    Base(0x02),
    BaseItem(0x04),
    Hotel(0x08),
    HotelItem(0x10),
    Office(0x20),
    OfficeItem(0x40),
    CoffeeMachine(0x80);

    public final int value;

    ObjSharingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every sharing type this client handles, or-ed together.
     */
    public static int getAllMask() {
        int mask = 0;
        for (ObjSharingType type : values()) {
            mask |= type.value;
        }
        return mask;
    }

    /**
     * Unknown values come back as None.
     */
    public static ObjSharingType fromInteger(int value) {
        for (ObjSharingType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return None;
    }
}
