/*
 * Displays one reserved vehicle as a card: object name, master object name, approval status,
 * reservation type, address, lock state, start and stop times, an image and an action button. bind
 * fills every field from a RentData plus the looked-up objects and remembers the rent, which the
 * action button then hands to the OnActionListener. setColors restyles the time texts, lock text
 * and button tint, and setSlidingViewVisible toggles an extra child view.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.ui.list.ReservationAdapter;
import app.util.DateUtils;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class ReservedBaseObjView extends FrameLayout {

    /**
     * Rent from the latest bind; the action button passes it to the listener, so before any bind
     * the listener receives null.
     */
    private RentData rentData;

    private TextView objNameText;
    private TextView addressText;
    private TextView lockStatusText;
    private TextView masterObjNameText;
    private TextView approvalStatusText;
    private TextView reservationTypeText;
    private ObjImageView objImageView;

    private MaterialButton actionButton;

    private TextView reservationStartText;
    private TextView reservationStopText;

    private View slidingView;

    public interface OnActionListener {
        void onAction(RentData rentData);
    }

    private OnActionListener actionListener;

    public ReservedBaseObjView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * The inflated layout becomes this FrameLayout's only child, and every field below is looked
     * up from it once, so bind and setColors rely on this having run in the constructor.
     */
    private void initViews() {

        View rootView = FrameLayout.inflate(getContext(), R.layout.view_reserved_base_obj, null);



        this.addView(rootView);

        rootView.findViewById(R.id.main_view);

        objNameText = (TextView)rootView.findViewById(R.id.obj_name);
        addressText = (TextView)rootView.findViewById(R.id.address);
        lockStatusText = (TextView)rootView.findViewById(R.id.lock_status);
        masterObjNameText = (TextView)rootView.findViewById(R.id.master_obj_name);
        approvalStatusText = (TextView)rootView.findViewById(R.id.approval_status);
        reservationTypeText = (TextView)rootView.findViewById(R.id.reservation_type);
        reservationStartText = (TextView)rootView.findViewById(R.id.reservation_start);
        reservationStopText = (TextView)rootView.findViewById(R.id.reservation_stop);
        objImageView = (ObjImageView)rootView.findViewById(R.id.obj_image);
        actionButton = (MaterialButton)rootView.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onAction(rentData);
                }
            }
        });

        slidingView = rootView.findViewById(R.id.sliding_view);
    }

    /**
     * The button tint uses the first state entry that matches: an enabled button gets the primary
     * colour and a disabled one the button_disabled colour.
     */
    public void setColors(int primaryColor, int secondaryColor) {
        reservationStartText.setTextColor(primaryColor);
        reservationStopText.setTextColor(primaryColor);
        lockStatusText.setTextColor(secondaryColor);

        int states[][] = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}, {-android.R.attr.state_checked}, {android.R.attr.state_pressed}};
        int colors[] = {primaryColor, getContext().getResources().getColor(R.color.button_disabled), primaryColor, primaryColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        actionButton.setBackgroundTintList(colorStateList);
    }

    /**
     * obj must be non-null since its fields are read directly; a null masterObj is shown as "?"
     * and a null objInputState leaves the lock text empty.
     */
    public void bind(RentData rentData, ClientObjDataExtended obj, ClientObjDataExtended masterObj, ObjInputStateData objInputState, boolean showScooterInfo) {
        this.rentData = rentData;
        objNameText.setText(obj.ObjName);
        masterObjNameText.setText(masterObj != null ? masterObj.ObjName : "?");
        approvalStatusText.setText(ReservationAdapter.ReservationViewHolder.getApprovalText(rentData.ReservationApprovalStatus));
        approvalStatusText.setTextColor(ReservationAdapter.ReservationViewHolder.getApprovalColor(this.getContext(), rentData.ReservationApprovalStatus));
        // INVISIBLE rather than GONE keeps the approval text's space in the layout, so the card
        // does not shift when the status is NotApplicable.
        approvalStatusText.setVisibility(rentData.ReservationApprovalStatus == ReservationData.ApprovalStatuses.NotApplicable.getValue() ? View.INVISIBLE : View.VISIBLE);

        // The reservation type is shown only for objects that support corporate rent; otherwise a
        // fixed not-applicable text is used.
        if (SelneRiaApplication.getInstance().supportsCorporateRentForObj(obj.ObjId)) {
            this.reservationTypeText.setText(rentData.getReservationTypeText(false, true));
        } else {
            this.reservationTypeText.setText(R.string.reservation_type_not_applicable);
        }

        addressText.setText(obj.LastSampleRec != null ? obj.LastSampleRec.getShortAddress() : null);
        // Lock text appears only when showScooterInfo is true and a state is given; LocksOpen
        // picks unlocked or locked, and isScooter picks the scooter or the vehicle wording, giving
        // one of four strings.
        lockStatusText.setText(showScooterInfo && objInputState != null ? getContext().getString(objInputState.LocksOpen ? (obj.isScooter() ? R.string.scooter_unlocked : R.string.vehicle_unlocked) : (obj.isScooter() ? R.string.scooter_locked : R.string.vehicle_locked)) : null);

        // Each line is the lowercased label followed by a space and the formatted day, month and
        // time.
        reservationStartText.setText(getContext().getString(R.string.reservation_from).toLowerCase()  + " " + DateUtils.formatDayMonthShortTime(rentData.ReservationStartDateTime));
        reservationStopText.setText(getContext().getString(R.string.reservation_to).toLowerCase() + " " + DateUtils.formatDayMonthShortTime(rentData.ReservationStopDateTime));

        objImageView.setData(obj);

        // Reads this view's own enabled flag, so setEnabled must be called before bind for it to
        // affect the button; a non-removable rent always disables it.
        actionButton.setEnabled(rentData.IsRemovable && isEnabled());
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

   /**
    * GONE removes the sliding view from layout entirely rather than just hiding it.
    */
   public void setSlidingViewVisible(boolean isVisible) {
        slidingView.setVisibility(isVisible ? VISIBLE : GONE);
   }
}
