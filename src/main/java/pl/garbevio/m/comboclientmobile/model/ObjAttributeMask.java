/*
 * Names the single bits of an object's attribute mask and tests whether one is set.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Bits of ClientObjData.ObjAttributeMask.
 */
public enum ObjAttributeMask {
    /**
     * Each value is a distinct bit, so several combine with "|".
     */
    ForSale(0x01),
    InactiveForService(0x02),
    FreeOfCharge(0x04),
    ReservationExtendToOpeningHours(0x08),
    SelneRiaReservationPlanningViewWithTiles(0x10),
    MultiImages(0x20),
    MasterObj(0x40),
    MultiPriceList(0x80);

    private final int value;

    ObjAttributeMask(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * mask 0x24 has MultiImages (0x20) and FreeOfCharge (0x04) set, but not MasterObj (0x40).
     */
    public static boolean isPresent(long mask, ObjAttributeMask attribute) {
        return (mask & attribute.value) > 0;
    }
}
