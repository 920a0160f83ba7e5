package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Powody, dla których aktualne położenie nie jest aktualnie obszarem parkowania.
 */
public enum ParkingNotAllowedReasons {

    /**
     * Values are set explicitly rather than taken from the ordinal, so reordering the constants
     * does not change getValue.
     */
    None(0),
    OutsideDumpZone(1),
    ParkingCapacityExceeded(2),
    OutsideBase(3),
    InsideForbiddenArea(4);

    private int value;

    ParkingNotAllowedReasons(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
