/*
 * Shows a card for a rented object: the found object name and address, the client object name, a
 * status line built from the reservation or usage state, the intercom code, the item type, the
 * owner phone, the main action button and a time-to-leave note. Clicks on the image, the menu
 * button and the main button are passed to an ActionListener together with the rentData from the
 * last bindData. setColor tints the header, texts and button in one color, with a separate
 * disabled tint for the button.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.util.PolishPluralUtils;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class RentedRoomOfficeView extends FrameLayout {
    private TextView objNameText, foundObjNameText, addressText, clientNameText, statusText, intercomLabel, intercomCodeText,
        objTypeText, ownerPhoneText, timeToLeaveText;

    private MaterialButton mainButton;
    private ImageButton menuButton;
    private RentData rentData;
    private ObjImageView objectImage;
    /**
     * This is dereferenced without a check in all three click handlers, so it must be set before
     * the user can click.
     */
    private ActionListener listener;
    private View headerBackground, slidingView;
    private ViewGroup notificationContainer;

    public RentedRoomOfficeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = FrameLayout.inflate(getContext(), R.layout.rented_room_office_view, null);
        this.addView(view);

        headerBackground = view.findViewById(R.id.header_background);
        notificationContainer = view.findViewById(R.id.notification_container);
        objNameText = view.findViewById(R.id.obj_name_text);
        foundObjNameText = view.findViewById(R.id.found_obj_name_text);
        addressText = view.findViewById(R.id.address_text);
        clientNameText = view.findViewById(R.id.client_name_text);
        statusText = view.findViewById(R.id.status_text);
        objectImage = view.findViewById(R.id.object_image);
        objectImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onObjectClick(rentData);
            }
        });

        menuButton = view.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMenuAction(rentData);
            }
        });

        mainButton = view.findViewById(R.id.main_button);
        // The button starts disabled and only bindData can enable it.
        mainButton.setEnabled(false);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMainAction(rentData);
            }
        });
        intercomLabel = view.findViewById(R.id.intercom_label);
        // The intercom label text is lowercased using the default locale.
        intercomLabel.setText(getContext().getString(R.string.intercom).toLowerCase());

        intercomCodeText = view.findViewById(R.id.intercom_code_text);
        objTypeText = view.findViewById(R.id.obj_type_text);
        ownerPhoneText = view.findViewById(R.id.owner_phone_text);
        timeToLeaveText = view.findViewById(R.id.time_to_leave_text);

        slidingView = view.findViewById(R.id.sliding_view);
    }

    /**
     * rentData and objData are dereferenced directly, and so are rentData.CurrentDateTime and
     * ReservationStartDateTime, so all must be non-null. foundObjData may be null, which shows "?"
     * and no address.
     */
    public void bindData(RentData rentData, ClientObjDataExtended objData, ClientObjDataExtended foundObjData, ObjInputStateData inputData) {
        this.rentData = rentData;

        objNameText.setText(foundObjData == null ? "?" : foundObjData.ObjName);
        addressText.setText(foundObjData == null || foundObjData.LastSampleRec == null ? null :
                foundObjData.LastSampleRec.getShortAddress());
        clientNameText.setText(objData.ObjName);
        // The status line works in three cases. If usage is neither active nor consumed, it shows
        // the reservation label and the start time. Otherwise a finished usage shows the finished
        // label. Otherwise it shows the active label and the stop time. The prefixes are
        // lowercased.
        statusText.setText(((!rentData.isActiveUsage() && !rentData.isReservationConsumed()) ?
                (getContext().getString(R.string.reservation_status) + " " + (getContext().getString(R.string.start_date_prefix)).toLowerCase() + " " +
                        (DateUtils.formatDayMonthShortTime(rentData.ReservationStartDateTime))) : (rentData.isFinishedUsage()
                ? getContext().getString(R.string.finished_status) : getContext().getString(R.string.active_status) +
                " " + getContext().getString(R.string.stop_date_prefix).toLowerCase() + " " +
                DateUtils.formatDayMonthShortTime(rentData.ReservationStopDateTime))));

        objectImage.setData(objData);
        // withMillisOfDay(0) moves the start to midnight of its own day, so notifications appear
        // from the start of the reservation day. For example, a 15:00 start shows them from 00:00
        // that day.
        notificationContainer.setVisibility(rentData.CurrentDateTime.isBefore(rentData.ReservationStartDateTime.withMillisOfDay(0)) ? View.GONE : View.VISIBLE);
        intercomCodeText.setText(objData.IntercomCode);
        // The code text is always set, but its label is hidden when the code is null or empty.
        intercomLabel.setVisibility(TextUtils.isEmpty(objData.IntercomCode) ? View.GONE : View.VISIBLE);
        objTypeText.setText(getContext().getString(objData.isHotelItem() ? R.string.hotel_item_type : R.string.other_item_type).toLowerCase());
        ownerPhoneText.setText(objData.OwnerContactPhone);
        // The button needs the card itself to be enabled as well as an active or consumed usage,
        // or a removable rent.
        mainButton.setEnabled(isEnabled() && (rentData.isActiveUsage() || rentData.isReservationConsumed() || rentData.IsRemovable));
        mainButton.setText((rentData.isActiveUsage() || rentData.isReservationConsumed()) ? R.string.main_action_active : R.string.main_action_reserved);
        // A finished usage hides the button entirely, whatever its enabled state.
        mainButton.setVisibility(rentData.isFinishedUsage() ? GONE : VISIBLE);

        // The note shows only after usage has finished and TimeToLeave is known. Its text is still
        // computed in every case.
        timeToLeaveText.setVisibility((rentData.isFinishedUsage() && rentData.TimeToLeave != null) ? VISIBLE : GONE);
        // The period counts whole minutes from CurrentDateTime to TimeToLeave. For example, 10:00
        // to 10:25 gives 25. The count is negative once that time has passed, and 0 when
        // TimeToLeave is null.
        final int minsToLeave = rentData.TimeToLeave != null ?
                new Period(rentData.CurrentDateTime, rentData.TimeToLeave, PeriodType.minutes()).getMinutes() : 0;
        // The minute word takes a suffix from PolishPluralUtils.pluralSuffixY, chosen by the same
        // count.
        timeToLeaveText.setText(getContext().getString(R.string.time_to_leave_format,
                minsToLeave + " " + getContext().getString(R.string.minute) + PolishPluralUtils.pluralSuffixY(minsToLeave)));
    }

    public void setColor(int color) {
        statusText.setTextColor(color);
        menuButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        headerBackground.setBackgroundColor(color);
        foundObjNameText.setTextColor(color);
        timeToLeaveText.setTextColor(color);

        // ColorStateList uses the first state set that matches, top to bottom. An enabled button
        // takes the given color and a disabled one takes disabled_button.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        int colors[] = new int[] {
                color,
                getContext().getResources().getColor(R.color.disabled_button),
                color,
                color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        mainButton.setBackgroundTintList(colorStateList);

        intercomCodeText.setTextColor(color);
        ownerPhoneText.setTextColor(color);
        ownerPhoneText.setLinkTextColor(color);
    }

    public void setFoundObjName(String objName) {
        this.foundObjNameText.setText(objName);
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onMenuAction(RentData rentData);
        void onMainAction(RentData rentData);
        void onObjectClick(RentData rentData);
    }

    /**
     * This only toggles the sliding view's visibility.
     */
    public void setSlidingViewVisible(boolean slide) {
        slidingView.setVisibility(slide ? VISIBLE : GONE);
    }
}
