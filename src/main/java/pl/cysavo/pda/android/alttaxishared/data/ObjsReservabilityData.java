/*
 * Holds whether reservable objects exist, plus suggested date ranges. getAvailableSlots turns each
 * range into an AvailableSlotData built from its start and stop times, keeping list order.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.model.DateRange;

public class ObjsReservabilityData {

    public boolean AreReservableObjs;
    public ArrayList<DateRange> SuggestedReservationSlots;

    public ArrayList<AvailableSlotData> getAvailableSlots() {

        ArrayList<AvailableSlotData> availableSlots = new ArrayList<>();
        // A null range list yields an empty list, never null.
        if (SuggestedReservationSlots != null) {
            for (DateRange dr : SuggestedReservationSlots)
                availableSlots.add(new AvailableSlotData(dr.StartTime, dr.StopTime));
        }

        return availableSlots;
    }
}
