/*
 * Lists rentals with the rentListItem layout on top of UndoableListAdapter. The adapter supplies
 * the layout and builds a RentViewHolder per row. bindContent reads each RentData with its object
 * and optional master object, then fills in names, the private or corporate mode, the time range,
 * the final price and the distance. Whether corporate rent applies to the object comes from
 * SelneRiaApplication. That answer decides whether the mode label appears and, together with the
 * rent's own mode, whether the price is shown.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.List;

import org.joda.time.DateTime;

import app.ui.list2.UndoableListAdapter;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class RentAdapter extends UndoableListAdapter<RentData>
{
    private @LayoutRes int layoutRes = R.layout.rentListItem;

    public RentAdapter(Context context, List<RentData> data, UndoableListAdapter.ItemListener itemListener)
    {
        super(context, data, false, itemListener);
    }

    @Override
    @LayoutRes
    protected int getLayoutId(int viewType)
    {
        return this.layoutRes;
    }

    @Override
    protected UndoableViewHolder<RentData> createViewHolder(Context layoutContext, View v, ItemCallback<RentData> callback, int viewType)
    {
        return new RentViewHolder(layoutContext, v, 100, callback);
    }

    public static class RentViewHolder extends UndoableViewHolder<RentData>
    {
        private LinearLayout container;
        private ObjImageView objImage;
        private TextView nameView;
        private TextView availabilityView;
        private TextView ownerNameView;
        private TextView timeView;
        private TextView distanceView;
        private TextView priceView;

        public RentViewHolder(Context layoutContext, View v, long undoTimeout, ItemCallback<RentData> callback)
        {
            super(layoutContext, v, false, undoTimeout, callback);

            this.container = (LinearLayout)v.findViewById(R.id.container);
            LinearLayout ovc = (LinearLayout)v.findViewById(R.id.objContainer);
            this.objImage = (ObjImageView)v.findViewById(R.id.objImage);
            this.nameView = (TextView)v.findViewById(R.id.objName);
            this.availabilityView = (TextView)v.findViewById(R.id.availability);
            this.ownerNameView = (TextView)v.findViewById(R.id.ownerName);
            this.timeView = (TextView)v.findViewById(R.id.time);
            this.distanceView = (TextView)v.findViewById(R.id.distance);
            this.priceView = (TextView)v.findViewById(R.id.price);
        }

        @Override
        public View getPrimaryView()
        {
            return container;
        }

        @Override
        public View getTransitionView()
        {
            return container;
        }

        @Override
        public UndoType getUndoType()
        {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(RentData item)
        {
            // The long id becomes the key text; a null item yields a null key.
            return (item != null) ? Long.toString(item.getId()) : null;
        }

        @Override
        protected void bindContent(RentData rd)
        {
            if (rd == null)
                return;

            // Object icon
            ClientObjDataExtended objData = (ClientObjDataExtended) rd.ClientObjData;
            // Both casts require these fields to hold ClientObjDataExtended instances or null; any
            // other type would throw ClassCastException.
            ClientObjDataExtended masterObjData = (ClientObjDataExtended) rd.MasterClientObjData;
            this.objImage.setData(objData);

            // Object name(s)
            if (masterObjData != null)
            {
                // Object has a master object
                this.nameView.setText(masterObjData.ObjName);
                // With a master object, the main line shows the master's name and the second line
                // the sub-object's name, falling back to the rent's ObjName and then to the
                // missing-name text.
                this.ownerNameView.setText((objData != null) ? objData.ObjName : rd.ObjName != null ? rd.ObjName : context.getString(R.string.subObjNameMissing));
                this.ownerNameView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Object name
                this.nameView.setText((rd.ObjId > 0) && (rd.ObjName != null && rd.ObjName.length() > 0) ? rd.ObjName :
                        (rd.ObjId > 0) ? context.getString(R.string.objNameMissing)
                                : context.getString(R.string.noObj));
                // Without a master object the second line is hidden; the name above shows ObjName
                // when ObjId is above 0 and the name is non-empty, objNameMissing when ObjId is
                // above 0 but the name is null or empty, and noObj otherwise.
                this.ownerNameView.setVisibility(View.GONE);
            }

            // The mode label appears only for objects that support corporate rent; its text
            // prefers the switchable state, then private, falling back to corporate.
            this.availabilityView.setVisibility(SelneRiaApplication.getInstance().supportsCorporateRentForObj(rd.ObjId) ? View.VISIBLE : View.GONE);
            this.availabilityView.setText(rd.CanSwitchBetweenPrivateAndCorporate ? R.string.rentSwitchable :
                    rd.isPrivate() ? R.string.rentPrivate :
                            R.string.rentCorporate);

            // RentData time (UserTimes)
            DateTime userStart = rd.UserStartTime;
            DateTime userStop = rd.UserStopTime;
            // When start and stop fall on the same day only hours and minutes are shown;
            // otherwise both ends also carry the day and month.
            boolean sameDay = DateUtils.isSameDate(userStart, userStop);
            // When start and stop share a date both ends use the hour-and-minute format from
            // DateUtils; otherwise both use the day-month format with time.
            String startString = (sameDay) ? DateUtils.formatHourMinute(userStart) : DateUtils.formatDayMonthShortTime(userStart);
            String stopString = (sameDay) ? DateUtils.formatHourMinute(userStop) : DateUtils.formatDayMonthShortTime(userStop);

            // Vehicle objects also get the rent's user time string in parentheses after the range;
            // other objects and a missing object get the range alone.
            this.timeView.setText(startString + " - " + stopString +
                    ((objData != null && objData.isVehicle()) ? " (" + rd.getUserTimeString(context) + ")" : ""));

            // Price
            this.priceView.setText(PriceFormatter.priceFormat.format((double)rd.getFinalPayment() / 100.0) + " " + context.getString(R.string.currencyUnit));
            // The final payment is divided by 100 before formatting, so 4599 is formatted from
            // 45.99, and it is colored paid when the rent is paid or payment does not apply,
            // unpaid otherwise.
            this.priceView.setTextColor(ColorUtils.getColor(this.context, rd.isPaidOrNotApplicable()  ? R.color.paid : R.color.unpaid));
            // The price is hidden only for a rent that is neither private nor mixed, on an object
            // that supports corporate rent.
            this.priceView.setVisibility((rd.isPrivate() || rd.isPrivateCorporateMixed() || !SelneRiaApplication.getInstance().supportsCorporateRentForObj(rd.ObjId)) ? View.VISIBLE : View.GONE);

            // Distance
            this.distanceView.setText(rd.getPaidDistanceString() + " " + context.getString(R.string.distanceUnit));
            // The distance text is set on every bind but shown only when UserDistanceInKm is above
            // zero.
            this.distanceView.setVisibility((rd.UserDistanceInKm > 0) ? View.VISIBLE : View.GONE);
        }

        @Override
        protected int getUndoMessageId()
        {
            return -1;
        }
    }
}
