package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;

import m.b.a.q;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.SlotPickerFragment;

/**
 * Base for order screens whose start and stop times come from a slot, picked either inline or on
 * another screen.
 */
public abstract class SlotSelectionActivity extends BaseOrderActivity implements SlotPickerFragment.SlotListener {


    @Override
    public void onSlotSelected(SlotPickerFragment pickerFragment, AvailableSlotData slot) {
        setStartTime(slot.StartTime, true);
        setStopTime(slot.StopTime, true);
    }

    protected abstract void setStartTime(m.b.a.b startTime, boolean showStartTimePicker);
    protected abstract void setStopTime(m.b.a.b stopDate, boolean showStopTimePicker);

    protected abstract ReservationData getReservation();

    protected abstract m.b.a.b getStartDate();

    protected abstract m.b.a.b getStopDate();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 106 is the slot request; other codes and non-OK results go to super.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            m.b.a.b startTime = (m.b.a.b) data.getSerializableExtra("SELECTED_START_RESULT_KEY");
            m.b.a.b stopTime = (m.b.a.b) data.getSerializableExtra("SELECTED_STOP_RESULT_KEY");
            setStartTime(startTime, true);
            setStopTime(stopTime, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPickerDetached(SlotPickerFragment pickerFragment) {
        int duration = 0;
        // Without minute sharing, the span is rounded up to a multiple of 60 * 24, e.g. 1500
        // becomes 2880. With minute sharing and extension to opening hours, duration stays 0;
        // otherwise the exact span is used.
        if (!pickerFragment.getClientObj().supportsSharingForMinutes()) {
            duration = (int) Math.ceil(q.p(getStartDate(), getStopDate()).n() / (float)(60 * 24))
                    * 60 * 24;
        } else if (!pickerFragment.getClientObj().reservationExtendToOpeningHours()) {
            duration = q.p(getStartDate(), getStopDate()).n();
        }
        ReservationAvailabilityActivity.start(SlotSelectionActivity.this, pickerFragment.getClientObj(), duration, true, getReservation());
    }
}
