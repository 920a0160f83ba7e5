/*
 * Parking details for a rent's area, with numeric codes for the stop, start and stop-over modes.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class RentParkingData {
    public enum RentParkingModes {
        Stop(0),
        Start(1),
        StopOver(2);

        int value;

        RentParkingModes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String AreaName;
    /**
     * Boxed so that a missing cost stays null, unlike Cost.
     */
    public Long StartCost;
    public Long StopOverCost;
    public long Cost;
    public boolean IsParkingAllowed;
    public int ParkingNotAllowedReason;
}
