/*
 * Edits a start/stop slot for one object and returns it as the activity result. setupContent reads
 * the object, any existing reservation, the duration and the fixed flag from the intent, and
 * derives the initial slot. It connects the start and stop texts to pickDateTime and the confirm
 * button to the result, then asks the server for free periods. pickDateTime and updateTexts keep
 * startTime, stopTime and the two texts in step; the slot is checked only on confirm. The result
 * also carries the object under OBJ_DATA_REQUEST_KEY.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import app.util.DateUtils;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.activities.BaseActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.DateRangeList;

/**
 * Picks the start and stop of a reservation slot for one object and returns them to the caller
 * (request 106) as SELECTED_START_RESULT_KEY and SELECTED_STOP_RESULT_KEY. With a fixed duration
 * above 0 the stop follows the start by that many minutes; otherwise the stop is picked too.
 */
public class ReservationAvailabilityActivity extends BaseActivity {

    private DateTime startTime;
    private DateTime stopTime;
    /**
     * Length of the slot taken from the intent, 0 when the extra is absent.
     */
    private int durationMinutes;
    /**
     * True only when the caller asked for it and durationMinutes is above 0, so a fixed duration
     * of 0 behaves as a free choice.
     */
    private boolean fixedDuration;
    private TextView startText;
    private TextView stopText;

    public static void start(Activity activity, ClientObjDataExtended obj, int durationMinutes, boolean fixedDuration, ReservationData reservation) {
        Intent intent = new Intent(activity, ReservationAvailabilityActivity.class);
        intent.putExtra("OBJ_DATA_KEY", obj);
        intent.putExtra("DURATION_KEY", durationMinutes);
        intent.putExtra("FIXED_DURATION_KEY", fixedDuration);
        intent.putExtra("RESERVATION_DATA_KEY", reservation);
        activity.startActivityForResult(intent, 106);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reservation_availability);

        ClientObjDataExtended obj = (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_DATA_KEY");
        ReservationData reservation = (ReservationData) getIntent().getSerializableExtra("RESERVATION_DATA_KEY");
        durationMinutes = getIntent().getIntExtra("DURATION_KEY", 0);
        fixedDuration = getIntent().getBooleanExtra("FIXED_DURATION_KEY", false) && durationMinutes > 0;

        createToolbar(R.id.toolBar, getString(R.string.reservation_availability_title), obj != null ? obj.ObjName : null,
                getAccentColor(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // An existing reservation gives the initial slot; otherwise the next full hour.
        if (reservation != null && reservation.StartTime != null) {
            startTime = new DateTime(reservation.StartTime.getMillis());
            stopTime = reservation.getLogicalStopTime() != null ? new DateTime(reservation.getLogicalStopTime().getMillis()) : null;
        } else {
            // Example: at 14:20 the start becomes 15:00; at exactly 14:00 it also becomes 15:00,
            // because the hour is truncated before one hour is added.
            startTime = DateTime.now().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).plusHours(1);
        }
        // With a fixed duration the reservation's own stop is replaced. Without one, a missing
        // stop defaults to the start plus the duration, or plus 60 minutes when the duration is 0:
        // start 15:00 with duration 0 gives 16:00.
        if (fixedDuration || stopTime == null) {
            stopTime = startTime.plusMinutes(durationMinutes > 0 ? durationMinutes : 60);
        }

        startText = findViewById(R.id.availabilityStartText);
        stopText = findViewById(R.id.availabilityStopText);
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateTime(true);
            }
        });
        // With a fixed duration the stop can't be picked; it only moves with the start.
        stopText.setEnabled(!fixedDuration);
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateTime(false);
            }
        });

        Button confirmButton = findViewById(R.id.availabilityConfirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free picking can leave the stop at or before the start; such a slot is refused
                // here rather than when it is picked.
                if (!stopTime.isAfter(startTime)) {
                    Toast.makeText(ReservationAvailabilityActivity.this, R.string.stop_before_start_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("SELECTED_START_RESULT_KEY", startTime);
                result.putExtra("SELECTED_STOP_RESULT_KEY", stopTime);
                // the booking screen goes on to confirm this object (BaseReservationActivity, request 106)
                result.putExtra("OBJ_DATA_REQUEST_KEY", obj);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        updateTexts();
        if (obj != null) {
            // Availability is loaded once, for the initial slot; later picks don't reload it.
            loadAvailability(obj, reservation);
        }
    }

    /**
     * Shows the object's free periods of the coming week that can hold the chosen duration, one a
     * line, as the server gives them.
     */
    private void loadAvailability(ClientObjDataExtended obj, ReservationData reservation) {
        final TextView freeText = findViewById(R.id.availabilityFreeText);
        // The slot length sent to the server is measured from the initial slot: 15:00 to 16:30
        // gives 90.
        final int minutes = Minutes.minutesBetween(startTime, stopTime).getMinutes();
        // from the start's day on, never from the past
        DateTime from = DateTime.now().isAfter(startTime.withTimeAtStartOfDay()) ? DateTime.now() : startTime.withTimeAtStartOfDay();
        // The window runs seven days from the later of now and the start's midnight; PaymentId is
        // sent only when it is above 0, otherwise null.
        SelneRiaEngine.getAvailability(new DateRange(from, from.plusDays(7)), null, obj.ObjId, minutes,
                reservation != null && reservation.PaymentId > 0 ? reservation.PaymentId : null, new RequestEngine.Callback<DateRangeList>() {
                    @Override
                    public void onSuccess(DateRangeList ranges) {
                        // The reply may come after the screen has closed; its views are then left
                        // alone.
                        if (isFinishing()) {
                            return;
                        }
                        StringBuilder text = new StringBuilder(getString(R.string.reservation_availability_free));
                        for (DateRange range : ranges) {
                            text.append('\n').append(DateUtils.formatDayMonthTime(range.StartTime)).append(" - ")
                                    .append(DateUtils.formatDayMonthTime(range.StopTime));
                        }
                        freeText.setText(text);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // On failure the text is cleared, so no stale free periods stay on screen.
                        freeText.setText(null);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Opens a date dialog, then a time dialog, both seeded from the current start or stop. The
     * date dialog counts months from 0 and Joda counts them from 1, hence the -1 going in and the
     * +1 coming back. The picked time has zero seconds.
     */
    private void pickDateTime(final boolean start) {
        final DateTime current = start ? startTime : stopTime;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                new TimePickerDialog(ReservationAvailabilityActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        DateTime picked = new DateTime(year, month + 1, dayOfMonth, hourOfDay, minute);
                        // Moving the start moves the stop only with a fixed duration; otherwise
                        // the stop stays where it is and may end up before the start.
                        if (start) {
                            startTime = picked;
                            if (fixedDuration) {
                                stopTime = startTime.plusMinutes(durationMinutes);
                            }
                        } else {
                            stopTime = picked;
                        }
                        updateTexts();
                    }
                }, current.getHourOfDay(), current.getMinuteOfHour(), DateFormat.is24HourFormat(ReservationAvailabilityActivity.this)).show();
            }
        }, current.getYear(), current.getMonthOfYear() - 1, current.getDayOfMonth()).show();
    }

    private void updateTexts() {
        // Medium date with short time in the device's locale, rebuilt on each call.
        java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
        startText.setText(format.format(startTime.toDate()));
        stopText.setText(format.format(stopTime.toDate()));
    }
}
