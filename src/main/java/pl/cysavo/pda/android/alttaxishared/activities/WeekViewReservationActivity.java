/*
 * Lets the user choose a reservation range on a seven-day calendar, with a form for location and
 * object. The intent may supply a base and an object id. A date passed to applyDateRange becomes a
 * range of getRangeLengthDays days, drawn as one extra event next to the subclass's events, and
 * the confirm button hands the start to onConfirmRange. Object and location pickers report back
 * through onActivityResult under request codes 105 and 103. Once engine data is ready, the
 * calendar is bounded from now to a maximum stop date.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.OnEmptyViewClickListener;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.OnMonthChangeListener;
import com.alamkanak.weekview.OnEventClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.ActivityUtils;
import app.util.DateUtils;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.alttaxishared.activities.ObjListActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.DateRange;

public abstract class WeekViewReservationActivity extends BaseSelneRiaActivity implements OnEventClickListener, OnMonthChangeListener, OnEmptyViewClickListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * startDate and endDate are null until applyDateRange runs, and become null again when the
     * snackbar action clears the range.
     */
    private DateTime startDate;
    private DateTime endDate;
    protected BaseData baseData;
    /**
     * Null when no object is chosen.
     */
    protected Integer objId;
    protected WeekView weekView;
    /**
     * events holds the list exactly as the subclass set it. eventList is a copy of it plus the
     * range event, so the range can be added and removed without touching the caller's list.
     */
    private List<WeekViewDisplayable> events;
    private List<WeekViewDisplayable> eventList = new ArrayList<>();

    private LinearLayout formContainer;
    private EditText locationField;
    private EditText objField;
    private Button clearLocationButton;
    private Button clearObjButton;
    private Button pickLocationButton;
    private FloatingActionButton confirmFab;
    private TextView headerText;

    private WeekViewDisplayable rangeEvent;

    private WeekViewDisplayable getRangeEvent() {
        return rangeEvent;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        baseData = (BaseData) getIntent().getSerializableExtra("BASE_REQUEST_KEY");
        int objIdExtra = getIntent().getIntExtra("OBJ_ID_REQUEST_KEY", -1);
        // -1 is the missing-extra default, so objId stays null instead of holding -1.
        if (objIdExtra != -1) {
            objId = objIdExtra;
        }

        setContentView(R.layout.activity_weekviewreservation);

        createToolbar(R.id.toolbar, getToolbarTitle(), getToolbarSubtitle(), getAccentColor(), false, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation click cancels, so the caller receives RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                ActivityUtils.finishActivity(WeekViewReservationActivity.this);
            }
        });

        formContainer = (LinearLayout) findViewById(R.id.form_container);

        locationField = (EditText) findViewById(R.id.location_field);
        locationField.setOnClickListener(this);
        locationField.setText(baseData != null ? baseData.Name : null);

        objField = (EditText) findViewById(R.id.obj_field);
        objField.setOnClickListener(this);

        pickLocationButton = (Button) findViewById(R.id.pick_location_button);
        pickLocationButton.setOnClickListener(this);

        clearLocationButton = (Button) findViewById(R.id.clear_location_button);
        clearLocationButton.setOnClickListener(this);

        clearObjButton = (Button) findViewById(R.id.clear_obj_button);
        clearObjButton.setOnClickListener(this);

        confirmFab = (FloatingActionButton) findViewById(R.id.confirm_fab);
        confirmFab.setOnClickListener(this);

        weekView = findViewById(R.id.week_view);
        weekView.setEventCornerRadius(4);
        weekView.setHourHeight(8);
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar calendar) {
                return DateUtils.formatDateWithoutYear(WeekViewReservationActivity.this, calendar.getTime());
            }

            @Override
            public String interpretTime(int time) {
                // Hour labels are the bare hour followed by ":00"; for example, 9 gives "9:00".
                return Integer.toString(time) + ":00";
            }

            @Override
            public void onSetNumberOfDays(int period) {

            }
        });
        weekView.setNumberOfVisibleDays(7);

        weekView.setOnEventClickListener(this);
        weekView.setOnEmptyViewClickListener(this);
        weekView.setOnMonthChangeListener(this);

        headerText = findViewById(R.id.headerTextView);
        // Zero, the default from getHeaderTextRes, hides the header; a subclass returns a string
        // resource id to show one.
        if (getHeaderTextRes() > 0) {
            headerText.setText(getHeaderTextRes());
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    protected void setWeekViewVisible(boolean visible) {
        weekView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEvents(List<WeekViewDisplayable> events) {
        this.events = events;
        // Null events still give an empty list, so the range event can be shown on its own.
        eventList = events != null ? new ArrayList<>(events) : new ArrayList<>();
        if (getRangeEvent() != null) {
            eventList.add(getRangeEvent());
        }
        // onMonthChange hands eventList to the calendar, so the refresh picks up the new range
        // event.
        weekView.notifyDataSetChanged();
    }

    protected void setFormVisible(boolean visible) {
        formContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void applyDateRange(DateTime date) {
        startDate = date;
        // The end is the start plus the subclass's length; for example, a 3-day length from the
        // 10th ends on the 13th at the same time of day.
        endDate = date.plusDays(getRangeLengthDays());
        rangeEvent = createRangeEvent(new DateRange(startDate, endDate));

        // Re-applying the stored events rebuilds eventList, dropping the previous range event and
        // adding the new one.
        setEvents(events);

        if (isConfirmable()) {
            confirmFab.setVisibility(View.VISIBLE);
        } else {
            confirmFab.setVisibility(View.GONE);
            // The snackbar action clears both dates and takes the range event off the calendar,
            // leaving the subclass's events as they were.
            showSnackbar(R.string.invalid_range_message, R.string.invalid_range_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeekViewReservationActivity.this.startDate = null;
                    WeekViewReservationActivity.this.endDate = null;

                    if (rangeEvent != null) {
                        eventList.remove(rangeEvent);
                    }

                    rangeEvent = null;
                    weekView.notifyDataSetChanged();
                }
            });
        }
    }

    protected void showSnackbar(int message, int action, final View.OnClickListener listener) {
        // The one-element array lets the anonymous action listener reach the Snackbar so it can
        // dismiss it.
        final Snackbar[] snackbar = new Snackbar[1];
        snackbar[0] = Snackbar.make(getProgressLayout(), message, Snackbar.LENGTH_INDEFINITE);
        snackbar[0].setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snackbar is dismissed first, then the caller's listener runs if one was
                // given.
                snackbar[0].dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        TextView tv = (TextView) snackbar[0].getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (tv != null) {
            // Lets the message run to five lines before it is cut.
            tv.setMaxLines(5);
        }
        snackbar[0].show();
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // The view is looked up on each call rather than kept in a field.
        return (ProgressLayout) findViewById(R.id.progress_layout);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    public List<WeekViewDisplayable> onMonthChange(Calendar startDate, Calendar endDate) {
        List<WeekViewDisplayable> dateEvents = new ArrayList<>();
        // Only events lying wholly inside the requested window are returned. An event that starts
        // before startDate or ends after endDate is left out, even if it overlaps the window.
        for (WeekViewDisplayable event : eventList) {
            WeekViewEvent weekEvent = event.toWeekViewEvent();
            if (weekEvent.getStartTime().getTime().getTime() >= startDate.getTime().getTime() && weekEvent.getEndTime().getTime().getTime() <= endDate.getTime().getTime()) {
                dateEvents.add(event);
            }
        }
        return dateEvents;
    }

    @Override
    public void onEventClick(Object event, RectF eventRect) {
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    protected abstract boolean isConfirmable();

    protected abstract WeekViewDisplayable createRangeEvent(DateRange range);

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean enlarged) {
        ClientObjDataExtended selectedObj = null;
        if (objId != null) {
            selectedObj = AppContext.getInstance().getObjById(objId);
        }

        // With no object chosen, or when the id is not found, the field shows the "any car"
        // string.
        objField.setText(selectedObj != null ? selectedObj.getName(this) : getString(R.string.any_car));

        // The minimum date is the current moment, so earlier days cannot be picked.
        weekView.setMinDate(Calendar.getInstance());

        // A selected object's ReservationMaxStopDate takes precedence, even when it is zero. The
        // user's MaxReservationStopDate applies only when no object is selected and the value is
        // positive. Either value is added to now through DateUtils.addMinutes. When neither
        // applies, no maximum is set.
        if (selectedObj != null || SelneRiaEngine.getCurrentUser().MaxReservationStopDate > 0) {
            Date maxDate = DateUtils.addMinutes(Calendar.getInstance().getTime(), selectedObj != null ? selectedObj.ReservationMaxStopDate : SelneRiaEngine.getCurrentUser().MaxReservationStopDate);
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(maxDate);
            weekView.setMaxDate(maxCalendar);
        }
    }

    protected String getToolbarSubtitle() {
        return null;
    }

    protected abstract String getToolbarTitle();

    protected int getHeaderTextRes() {
        return 0;
    }

    protected abstract int getRangeLengthDays();

    protected abstract void onConfirmRange(DateTime startDate);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK and unknown request codes are ignored and not passed to the
        // parent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 105) {
                int pickedObjId = intent.getIntExtra("PICKED_OBJ_ID_KEY", -1);
                // -1 means nothing was picked, so the current object stays.
                if (pickedObjId != -1) {
                    objId = pickedObjId;
                    objField.setText(AppContext.getInstance().getObjById(pickedObjId).getName(this));
                }
            } else if (requestCode == 103) {
                // The location result replaces baseData and the field text together.
                baseData = (BaseData) intent.getSerializableExtra("BASE_RESULT_KEY");
                locationField.setText(intent.getStringExtra("LOCATION_NAME_RESULT_KEY"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == objField) {
            // The current object id is passed along, or -1 when none is chosen.
            ObjListActivity.startObjList(WeekViewReservationActivity.this, 105, null, objId != null ? objId : -1);
        } else if (v == locationField) {
            SelectLocationActivity.start(WeekViewReservationActivity.this, 103, 0);
        } else if (v == pickLocationButton) {
            onSearchClicked();
        } else if (v == clearLocationButton) {
            baseData = null;
            locationField.setText(null);
        } else if (v == clearObjButton) {
            objId = null;
            objField.setText(null);
        } else if (v == confirmFab) {
            // Only startDate is handed over; the end of the range is available through getEndDate.
            onConfirmRange(startDate);
        }
    }

    protected abstract void onSearchClicked();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.form_menu_item) {
            // The form item shows the form and hides the calendar. Every item, this one included,
            // is reported as handled.
            formContainer.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
        }
        return true;
    }

    public List<WeekViewDisplayable> getEvents() {
        return events;
    }

    public DateTime getStartDate() {
        return startDate;
    }
}
