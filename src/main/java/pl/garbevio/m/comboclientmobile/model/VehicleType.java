package pl.garbevio.m.comboclientmobile.model;

/**
 * Object types as the server sends them in ClientObjData.ObjType.
 */
public enum VehicleType {
    Unknown(0),
    Car(1),
    Scooter(2),
    KickScooter(3),
    ElectricCar(4),
    Bike(5),
    Iot(6),
    TTLock(7),
    BeaconRelay(8),
    Gate(9);

    private final int value;

    VehicleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values come back as Unknown.
     */
    public static VehicleType fromInteger(int value) {
        for (VehicleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
