/*
 * Turns a list of ClientObjDataExtended items into list rows with standard undo. bindContent fills
 * each ObjectViewHolder with image, name, address, fuel or battery level, range, distance and
 * travel time. bindStatus first rebinds through bindNoUndo, then lays rental and lock state on
 * top: lock text, status text and which containers are visible. setCustomDistance and
 * setCustomAddress store per-holder overrides and rebind the current item so the override appears
 * at once. setTintColors and setShowExtras change the colouring and the visibility of the extras
 * afterwards.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.selneria.application.SelneRiaApplication;
import app.util.ColorUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;
import app.util.PriceFormatter;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class ObjectListAdapter extends UndoableListAdapter<ClientObjDataExtended> {
    /**
     * getLayoutId ignores viewType and returns this one layout for every row.
     */
    private int layoutResId = R.layout.objectListItem;

    public ObjectListAdapter(final FragmentActivity context, List<ClientObjDataExtended> items, ItemListener listener) {
        super(context, items, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    protected UndoableViewHolder<ClientObjDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientObjDataExtended> callback, int viewType) {
        // Adapter rows are built with primaryFrame false, so the constructor's extra top margins
        // are not applied to them.
        return new ObjectViewHolder(context, view, 100, false, callback);
    }

    public static class ObjectViewHolder extends UndoableViewHolder<ClientObjDataExtended> {
        /**
         * customDistance and customAddress stay null until their setters run. While null, the
         * normal distance and name text is shown.
         */
        private String customDistance = null;
        private String customAddress = null;
        private int colorRes = R.color.customDistanceDefault;

        protected LinearLayout rootLayout;
        protected ViewGroup topContainer, usageContainer, lockContainer;
        protected Button actionButton;
        protected ObjImageView image;
        protected TextView nameText, addressText, statusText, distanceText, customText, extraDistanceText, rangeText, fuelText, lockText, imageText;
        protected ImageView statusIcon, fuelIcon;
        /**
         * A value of 0 means no override: bindContent then falls back to the distanceDefault
         * colour. setTintColors replaces it.
         */
        protected int distanceColor = 0;
        /**
         * buttonVisible is false while the constructor runs, so the action button always starts
         * out GONE.
         */
        protected boolean showExtras = true, buttonVisible = false;

        public String getCustomDistance() {
            return customDistance;
        }

        public ObjectViewHolder(Context context, View view, long undoTimeout, boolean primaryFrame, ItemCallback<ClientObjDataExtended> callback) {
            super(context, view, false, undoTimeout, callback);
            rootLayout = view.findViewById(R.id.root);
            lockContainer = view.findViewById(R.id.lockContainer);
            topContainer = view.findViewById(R.id.topContainer);
            // A primary frame gets a 12dp top margin on topContainer and a dimension-based top
            // margin on the name. Both casts assume the views sit in a LinearLayout.
            if (topContainer != null && primaryFrame) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
                layoutParams.topMargin = (int) DisplayUtils.dpToPx(12f, context);
                topContainer.setLayoutParams(layoutParams);
            }
            usageContainer = view.findViewById(R.id.usageContainer);
            image = view.findViewById(R.id.objImage);
            imageText = view.findViewById(R.id.imageText);
            statusIcon = view.findViewById(R.id.statusIcon);
            fuelIcon = view.findViewById(R.id.fuelIcon);
            nameText = view.findViewById(R.id.name);
            if (primaryFrame) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameText.getLayoutParams();
                layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.nameTopMargin);
                nameText.setLayoutParams(layoutParams);
            }
            addressText = view.findViewById(R.id.address);
            statusText = view.findViewById(R.id.status);
            distanceText = view.findViewById(R.id.distance);
            customText = view.findViewById(R.id.customDistance);
            extraDistanceText = view.findViewById(R.id.extraDistance);
            fuelText = view.findViewById(R.id.fuel);
            rangeText = view.findViewById(R.id.range);
            lockText = view.findViewById(R.id.lock);
            actionButton = view.findViewById(R.id.actionButton);

            if (actionButton != null) {
                actionButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is reported with action id 1 and whatever item is bound to the
                        // holder at click time.
                        ItemCallback callback1;
                        if ((callback1 = callback) != null)
                            callback1.onItemClick(ObjectViewHolder.this, item, 1);
                    }
                });
            }
        }

        /**
         * Distances under 1000 are shown as whole metres, and larger ones as kilometres with one
         * decimal. With valid data, 850.4 gives "~850 m" and 1234 gives "~1.2 km". The decimal
         * separator follows the default locale, because String.format is used without a locale.
         */
        public static String formatDistance(double distance, boolean hasValidData) {
            return (hasValidData ? "~" : "") + (distance < 1000
                    ? String.format("%.0f", distance) + " m"
                    : String.format("%.1f", distance / 1000.0) + " km");
        }

        /**
         * Items that are neither vehicles nor bases get a duration computed from the distance.
         * Vehicles and bases use timeInMinutes instead; for example, a vehicle 45 minutes away
         * with brackets becomes "(" + the formatted 45 minutes + ")".
         */
        public static String formatTravelTime(Context context, ClientObjDataExtended item, boolean hasBrackets) {
            // Vehicles and base items more than an hour away get no travel info
            return (item.isVehicle() || item.isBaseItem()) && item.timeInMinutes > 60
                    ? ""
                    : (hasBrackets ? "(" : "")
                    + (!item.isVehicle() && !item.isBase() ? PriceFormatter.formatDuration(context, item.distance, 1) : PriceFormatter.formatDurationMinutes(context, item.timeInMinutes, 1))
                    + (hasBrackets ? ")" : "");
        }

        @Override
        protected void bindContent(ClientObjDataExtended data) {
            if (data == null)
                return;

            image.setData(data);

            if (imageText != null) {
                if (data.getImageTextResId() > 0) {
                    imageText.setText(data.getImageTextResId());
                    imageText.setVisibility(View.VISIBLE);
                } else {
                    imageText.setVisibility(View.INVISIBLE);
                }
            }

            // A custom address replaces the name line, not the address line.
            nameText.setText(customAddress == null ? data.getName(context) : customAddress);

            // Every detail field depends on the client record. Without it, the else branch below
            // hides or clears them.
            if (data.getClientRecData() != null) {
                int fuelRounded = 0;

                if (addressText != null) {
                    // When the item is inactive for service and the application does not ignore
                    // that, the inactivity note replaces the address, and the text colour is left
                    // as it was.
                    if (data.isInactiveForService() && !SelneRiaApplication.getInstance().ignoresServiceInactivity()) {
                        addressText.setText(context.getString(R.string.inactiveForServiceFormat, data.getInactivityNote()));
                    } else {
                        String addrString = data.getClientRecData().getShortAddress();
                        if (addrString != null && addrString.length() > 0)
                            addressText.setText(addrString);
                        else
                            addressText.setText(context.getString(R.string.noAddress));

                        // The address colour turns addressNoPosition only when the item has no
                        // valid position but supports dynamic map actions.
                        addressText.setTextColor(ColorUtils.getColor(context, !data.hasValidPosition() && data.supportsDynamicMapActions() ? R.color.addressNoPosition : R.color.addressDefault));
                    }

                    addressText.setVisibility(View.VISIBLE);
                }

                if (fuelText != null) {
                    // For kick scooters, the battery string is parsed up to its "%" sign; for
                    // example, "87.6%" gives 87.6, and the int cast makes it 87. A missing or
                    // empty battery string gives 0, and other items use the standardised sensor
                    // fuel value.
                    fuelRounded = (int) (data.isKickScooter() ? data.LastSampleRec != null && !TextUtils.isEmpty(data.LastSampleRec.BatteryLevel)
                            ? Double.parseDouble(data.LastSampleRec.BatteryLevel.substring(0, data.LastSampleRec.BatteryLevel.indexOf("%")))
                            : 0
                            : data.getStandarizedSensorFuel());
                    // Electric items show a "%" suffix and the rest show the fuelUnit string. The
                    // text is hidden when the rounded value is 0 or less.
                    fuelText.setText(fuelRounded + ((data.isElectric() ? "%" : context.getString(R.string.fuelUnit))));
                    fuelText.setVisibility(fuelRounded > 0 ? View.VISIBLE : View.GONE);
                }

                // fuelRounded stays 0 when there is no fuelText view, so in that layout the fuel
                // icon is always hidden.
                if (fuelIcon != null) {
                    fuelIcon.setVisibility(fuelRounded > 0 ? View.VISIBLE : View.GONE);
                    fuelIcon.setImageResource(data.getFuelImageResId(context));
                }

                // Range is shown when it is positive, for any scooter, or for a kick scooter that
                // reports a battery level. A scooter with a range of 0 therefore still shows it.
                boolean isRange = data.RangeWithoutRefuel(true) > 0 || data.isScooter()
                        || data.isKickScooter() && data.LastSampleRec != null && !TextUtils.isEmpty(data.LastSampleRec.BatteryLevel);

                if (rangeText != null) {
                    // The range is bracketed only when a fuel value is shown next to it, for
                    // example "(120 " + rangeUnit + ")".
                    rangeText.setText((fuelRounded > 0 ? "(" : "") + data.RangeWithoutRefuel(true) + " " + context.getString(R.string.rangeUnit) + (fuelRounded > 0 ? ")" : ""));
                    rangeText.setVisibility(isRange ? View.VISIBLE : View.GONE);
                }

                if (customText != null) {
                    customText.setText(customDistance);
                    customText.setTextColor(ColorUtils.getColor(context, colorRes));
                }

                // Distance and travel time are shown only when both the position and the distance
                // are valid. A colour set through setTintColors overrides the default.
                if (data.hasValidPosition() && data.isDistanceValid) {
                    distanceText.setText(formatDistance(data.distance, true));
                    distanceText.setTextColor(distanceColor == 0 ? ColorUtils.getColor(context, R.color.distanceDefault) : distanceColor);
                    extraDistanceText.setText(formatTravelTime(context, data, true));
                    if (statusIcon != null)
                        statusIcon.setVisibility(View.VISIBLE);
                } else {
                    distanceText.setText(null);
                    extraDistanceText.setText(null);
                    if (statusIcon != null)
                        statusIcon.setVisibility(View.GONE);
                }
            } else {
                if (addressText != null) {
                    addressText.setText(null);
                    addressText.setVisibility(View.GONE);
                }
                if (fuelText != null)
                    fuelText.setVisibility(View.GONE);
                if (fuelIcon != null)
                    fuelIcon.setVisibility(View.GONE);
                if (customText != null) {
                    customText.setText(customDistance);
                    customText.setTextColor(ColorUtils.getColor(context, colorRes));
                }
                // Without a record, the distance is cleared only when no custom distance is set.
                // Otherwise the earlier distance text stays in place.
                if (customDistance == null)
                    distanceText.setText(null);
                extraDistanceText.setText(null);
                if (rangeText != null) {
                    // Without a record, the range line stays visible and shows notAvailable rather
                    // than being hidden.
                    rangeText.setText(context.getString(R.string.notAvailable));
                    rangeText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View getPrimaryView() {
            return rootLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.Standard;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        protected int getUndoMessageId() {
            return R.string.objectUndoMessage;
        }

        private static int[] tintColors = new int[]{0xF44336, 0xF44336, 0xF44336, 0xF44336};
        /**
         * These four states are reused by setTintColors. It maps every state to the same colour,
         * so the tint does not change on enable, check or press.
         */
        private static int[][] stateList = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };
        private static ColorStateList tintList = new ColorStateList(stateList, tintColors);

        @Override
        protected String getTransitionKey(ClientObjDataExtended item) {
            // The object id is the transition key; a null item gives a null key.
            return item != null ? Integer.toString(item.ObjId) : null;
        }

        /**
         * showExtras is also read by bindStatus, which hides the lock text when it is false.
         */
        public void setShowExtras(boolean showExtras) {
            this.showExtras = showExtras;
            lockText.setVisibility(showExtras ? View.VISIBLE : View.GONE);
        }

        /**
         * textColor is also stored in distanceColor so that later calls to bindContent keep it.
         * lockTextColor applies only to the lock line, and every view is assumed to be present in
         * the layout.
         */
        public void setTintColors(int textColor, int lockTextColor) {
            distanceColor = textColor;
            int[] tintColors = new int[]{textColor, textColor, textColor, textColor};
            ColorStateList tintList = new ColorStateList(stateList, tintColors);

            statusText.setTextColor(textColor);
            lockText.setTextColor(lockTextColor);
            distanceText.setTextColor(textColor);
            extraDistanceText.setTextColor(textColor);
            statusIcon.setImageTintList(tintList);
            rangeText.setTextColor(textColor);
            fuelText.setTextColor(textColor);
            fuelIcon.setImageTintList(tintList);
        }

        /**
         * Logs the new value, then rebinds the current item through bindNoUndo so the custom text
         * and colour show at once.
         */
        public void setCustomDistance(String value, int colorRes) {
            Log.i("CustomDistanceString", value != null ? value : "null");
            customDistance = value;
            this.colorRes = colorRes;
            bindNoUndo(item);
        }

        /**
         * The current item is rebound through bindContent directly, so the name line picks up the
         * new address.
         */
        public void setCustomAddress(String value) {
            customAddress = value;
            bindContent(item);
        }

        /**
         * The flag is stored as well as applied, so a missing button only means the flag is
         * remembered.
         */
        public void setButtonVisible(boolean visible) {
            buttonVisible = visible;
            if (actionButton != null)
                actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void bindStatus(ClientObjDataExtended item, RentData rentData, ObjInputStateData inputStateData) {
            // The base binding runs first, so the status fields below overwrite what bindContent
            // set.
            bindNoUndo(item);

            if (statusIcon != null && item != null)
                statusIcon.setImageResource(!item.isVehicle() && !item.isBase() ? R.drawable.statusIconOther : R.drawable.statusIconVehicle);

            // The lock text is null unless input state, item and rent data are all present and the
            // item can be locked from the application. Closed locks give locksClosed. Open locks
            // give locksOpenRestricted when the starter lock is on or the object is reserved or
            // only its reservation is consumed; otherwise they give locksOpen.
            String locksTxt = inputStateData == null || item == null || rentData == null || !item.canBeLockedUsingApplication() ? null : !inputStateData.LocksOpen
                    ? ResourceUtils.getObjectString(context, R.string.locksClosed, item)
                    : ResourceUtils.getObjectString(context, inputStateData.StarterLock || rentData.isObjReserved() || rentData.isReservationConsumedOnly() ? R.string.locksOpenRestricted : R.string.locksOpen, item);

            // Status text is requested only once the reservation has been consumed; in every other
            // case it is null.
            String state = rentData == null || !rentData.isReservationConsumed() ? null : SelneRiaApplication.getInstance().getLockStateText(context, item, rentData, inputStateData);

            // The address is hidden during active usage.
            addressText.setVisibility(rentData == null || !rentData.isActiveUsage() ? View.VISIBLE : View.GONE);
            lockText.setText(locksTxt);
            lockText.setVisibility(showExtras && !TextUtils.isEmpty(locksTxt) ? View.VISIBLE : View.GONE);
            // lockContainer is visible exactly when there is no lock text, which is the reverse of
            // lockText's visibility.
            if (lockContainer != null)
                lockContainer.setVisibility(TextUtils.isEmpty(locksTxt) ? View.VISIBLE : View.GONE);
            // A null state sets defaultStatus as text, but the next line hides the view whenever
            // state is empty, so that default text is not seen.
            statusText.setText(state != null ? state : context.getString(R.string.defaultStatus));
            statusText.setVisibility(!TextUtils.isEmpty(state) ? View.VISIBLE : View.GONE);
            // The usage block shows only with no custom distance and no active usage. The status
            // icon shows when the usage block is visible or a custom distance is set.
            usageContainer.setVisibility(TextUtils.isEmpty(customDistance) && (rentData == null || !rentData.isActiveUsage()) ? View.VISIBLE : View.GONE);
            statusIcon.setVisibility(!TextUtils.isEmpty(customDistance) || usageContainer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            // During active usage with low fuel, the fuel icon is tinted lowFuel. Otherwise it
            // copies the status icon's current tint.
            fuelIcon.setImageTintList(inputStateData != null && inputStateData.IsLowFuel && rentData != null && rentData.isActiveUsage() ? ColorStateList.valueOf(context.getColor(R.color.lowFuel)) : statusIcon.getImageTintList());
        }
    }
}
