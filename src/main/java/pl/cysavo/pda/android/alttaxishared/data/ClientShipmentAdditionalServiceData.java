/*
 * Data for an additional shipment service, whose AttributeMask bit flags are read through the
 * ShipmentServiceCostAttributeMask enum.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ClientShipmentAdditionalServiceData {
    public long AttributeMask;
    public long ServiceCostId;
    public String Name;
    public String Description;

    public boolean isHighlighted() {
        // True when bit 1 is set: for example, a mask of 3 gives 3 & 1 = 1, which is above 0,
        // while a mask of 2 gives 0.
        return (AttributeMask & ShipmentServiceCostAttributeMask.IsHighlighted.value) > 0;
    }

    public enum ShipmentServiceCostAttributeMask {
        IsHighlighted(1);

        public final int value;

        ShipmentServiceCostAttributeMask(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; it returns null for a value that no constant has.
         */
        public static ShipmentServiceCostAttributeMask fromValue(int value) {
            for (ShipmentServiceCostAttributeMask e : ShipmentServiceCostAttributeMask.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
