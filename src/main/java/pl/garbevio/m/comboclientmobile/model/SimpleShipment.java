package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * A shipment (rent, reservation, service job) in short. TypeMask holds ShipmentTypes bits.
 */
public class SimpleShipment implements Serializable {
    public enum ShipmentTypes {
        Rent(0x01),
        AltFleet_Reservation(0x02),
        AltFleet_Service(0x04);

        private final int value;

        ShipmentTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public SimpleShipment() {
    }
}
