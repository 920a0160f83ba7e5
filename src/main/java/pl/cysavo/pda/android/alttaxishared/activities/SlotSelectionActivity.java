/*
 * Turns a chosen time slot into start and stop times and passes both to the subclass setters with
 * their pickers shown. The slot can come from the picker fragment callback or from a result under
 * request code 106. When the picker detaches, it opens the availability screen with a duration
 * derived from the current start and stop dates.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.SlotPickerFragment;

public abstract class SlotSelectionActivity extends BaseOrderActivity implements SlotPickerFragment.SlotListener {


    @Override
    public void onSlotSelected(SlotPickerFragment pickerFragment, AvailableSlotData slot) {
        setStartTime(slot.StartTime, true);
        setStopTime(slot.StopTime, true);
    }

    protected abstract void setStartTime(DateTime startTime, boolean showStartTimePicker);
    protected abstract void setStopTime(DateTime stopDate, boolean showStopTimePicker);

    protected abstract ReservationData getReservation();

    protected abstract DateTime getStartDate();

    protected abstract DateTime getStopDate();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, or a result other than RESULT_OK, goes to the parent unchanged.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            DateTime startTime = (DateTime) data.getSerializableExtra("SELECTED_START_RESULT_KEY");
            DateTime stopTime = (DateTime) data.getSerializableExtra("SELECTED_STOP_RESULT_KEY");
            setStartTime(startTime, true);
            setStopTime(stopTime, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPickerDetached(SlotPickerFragment pickerFragment) {
        int duration = 0;
        if (!pickerFragment.getClientObj().supportsSharingForMinutes()) {
            // Objects without minute sharing round up to whole days. For example, a 90-minute span
            // gives ceil(90/1440) = 1, so 1440 minutes, and exactly 1440 stays 1440.
            duration = (int) Math.ceil(Minutes.minutesBetween(getStartDate(), getStopDate()).getMinutes() / (float)(60 * 24))
                    * 60 * 24;
        } else if (!pickerFragment.getClientObj().reservationExtendToOpeningHours()) {
            // With minute sharing and no extension to opening hours, the exact span is passed. In
            // the remaining case the duration stays 0.
            duration = Minutes.minutesBetween(getStartDate(), getStopDate()).getMinutes();
        }
        ReservationAvailabilityActivity.start(SlotSelectionActivity.this, pickerFragment.getClientObj(), duration, true, getReservation());
    }
}
