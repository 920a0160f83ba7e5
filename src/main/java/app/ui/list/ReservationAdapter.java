/*
 * Shows reservations as list cards with the reserved object's thumbnail, its name (plus the master
 * object name when there is one), the reservation type, the approval status and the time.
 * ReservationAdapter supplies one layout and builds a ReservationViewHolder for each view. The
 * base adapter then calls bindContent with each reservation. The two static helpers map an
 * approval status code to a string resource and to a color, and bindContent uses them for
 * corporate reservations.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class ReservationAdapter extends UndoableListAdapter<ReservationDataExtended> {

    /**
     * Assigned once in the constructor and returned for every position.
     */
    private int layoutId;

    public ReservationAdapter(Context context, List<ReservationDataExtended> items, UndoableListAdapter.ItemListener itemListener) {
        super(context, items, false, itemListener);
        layoutId = R.layout.reservationItem;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected UndoableListAdapter.UndoableViewHolder<ReservationDataExtended> createViewHolder(Context ctx, View v, UndoableListAdapter.ItemCallback<ReservationDataExtended> callback, int viewType) {
        // Holders get 100 as their undo time, but getUndoType reports NoUndo.
        return new ReservationViewHolder(ctx, v, 100, callback);
    }

    public static class ReservationViewHolder extends UndoableListAdapter.UndoableViewHolder<ReservationDataExtended> {

        protected LinearLayout rootLayout;
        protected ObjImageView thumbnail;
        protected TextView nameText;
        protected TextView objNameText;
        protected TextView typeText;
        protected TextView statusText;
        protected TextView timeText;

        public ReservationViewHolder(Context context, View itemView, long undoTimeMs, ItemCallback callback) {
            super(context, itemView, false, undoTimeMs, callback);

            FrameLayout frameLayout = ((FrameLayout)itemView.findViewById(R.id.reservationFrame));
            MaterialCardView cardView = ((MaterialCardView)itemView.findViewById(R.id.reservationCard));

            rootLayout = (LinearLayout)itemView.findViewById(R.id.itemContainer);

            thumbnail = ((ObjImageView)itemView.findViewById(R.id.thumbnail));
            nameText = ((TextView) itemView.findViewById(R.id.nameText));
            objNameText = ((TextView) itemView.findViewById(R.id.objNameText));
            typeText = ((TextView) itemView.findViewById(R.id.typeText));
            statusText = ((TextView) itemView.findViewById(R.id.statusView));
            timeText = ((TextView) itemView.findViewById(R.id.timeText));

        }

        @Override
        protected String getTransitionKey(ReservationDataExtended item) {
            // Keyed by the reserved object's id rather than by any reservation id; a null item
            // gives a null key.
            return item != null ? Integer.toString(item.ObjId) : null;
        }

        @Override
        public View getPrimaryView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected int getUndoMessageId() {
            return R.string.undoMessage;
        }

        /**
         * Returns a string resource id for an approval status code. Any code other than the four
         * listed falls back to approvalStatusDefault.
         */
        public static int getApprovalText(int status) {
            if(status == ReservationData.ApprovalStatuses.Denied.getValue())
                return R.string.approvalDenied;
            if(status == ReservationData.ApprovalStatuses.NotApplicable.getValue())
                return R.string.approvalNotApplicable;
            if(status == ReservationData.ApprovalStatuses.Pending.getValue())
                return R.string.approvalPending;
            if(status == ReservationData.ApprovalStatuses.Approved.getValue())
                return R.string.approvalApproved;
            return R.string.approvalStatusDefault;
        }

        /**
         * Returns a resolved color value, not a resource id. Denied, NotApplicable and unknown
         * codes all get colorNeutral; only Pending and Approved have their own colors.
         */
        public static int getApprovalColor(Context context, int status) {
            if(status == ReservationData.ApprovalStatuses.Denied.getValue())
                return context.getResources().getColor(R.color.colorNeutral);
            if(status == ReservationData.ApprovalStatuses.NotApplicable.getValue())
                return context.getResources().getColor(R.color.colorNeutral);
            if(status == ReservationData.ApprovalStatuses.Pending.getValue())
                return context.getResources().getColor(R.color.colorPending);
            if(status == ReservationData.ApprovalStatuses.Approved.getValue())
                return context.getResources().getColor(R.color.colorApproved);
            return context.getResources().getColor(R.color.colorNeutral);
        }

        @Override
        protected void bindContent(ReservationDataExtended reservationDataExtended) {
            if(reservationDataExtended == null)
                return;

            // One color per reservation tints both the name line and the time line.
            int color = reservationDataExtended.getColor(context);

            // The thumbnail is drawn from the reserved object, not from the reservation itself.
            thumbnail.setData(reservationDataExtended.getObj());
            nameText.setTextColor(color);

            // With a master object name, the master name takes nameText and the object name goes
            // below. Otherwise the object name takes nameText and objNameText is cleared.
            if(!TextUtils.isEmpty(reservationDataExtended.MasterObjName)) {
                nameText.setText(reservationDataExtended.MasterObjName);
                objNameText.setText(reservationDataExtended.ObjName);
            } else {
                nameText.setText(reservationDataExtended.ObjName);
                objNameText.setText("");
            }
            // Visibility depends on whether the application supports corporate rent for this
            // object id. The type text itself is set in every case.
            typeText.setVisibility(SelneRiaApplication.getInstance().supportsCorporateRentForObj(reservationDataExtended.ObjId) ? View.VISIBLE : View.GONE);
            typeText.setText(reservationDataExtended.getReservationTypeText(true, true));
            // Status text and color are taken from the approval status only for corporate
            // reservations.
            if(reservationDataExtended.isCorporate()) {
                statusText.setText(getApprovalText(reservationDataExtended.ReservationApprovalStatus));
                statusText.setTextColor(getApprovalColor(context, reservationDataExtended.ReservationApprovalStatus));
            }
            // Visibility is chosen from the status code alone: NotApplicable hides statusText, and
            // any other code shows it.
            statusText.setVisibility(reservationDataExtended.ReservationApprovalStatus == ReservationData.ApprovalStatuses.NotApplicable.getValue() ? View.GONE : View.VISIBLE);
            timeText.setText(reservationDataExtended.getTimeDescription(context));
            timeText.setTextColor(color);
        }
    }
}
