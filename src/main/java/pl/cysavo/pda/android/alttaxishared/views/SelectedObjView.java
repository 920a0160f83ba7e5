/*
 * Shows a selected object as a card with its cost rows, a service panel and a row of up to five
 * action buttons, and forwards button and card clicks to a SelectedObjActionListener. The
 * constructor inflates the layout and wires every click handler, and bind then fills the card and
 * cost rows from the object, its rent and its input state. bind also recomputes whether estimating
 * and servicing are available and stores both. The visibility setters keep their own flags and
 * rebuild the button row from all stored flags, so their effect combines with the availability
 * worked out by the last bind.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import app.ui.list2.UndoableListAdapter.ItemCallback;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import app.dashboard.viewmodel.AppContext;
import app.util.DelayedCalls;
import app.util.PriceFormatter;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.session.AppSession;
import app.ui.list.ObjectListAdapter.ObjectViewHolder;
import app.client.mobile.base.main.session.ClientSession;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.joda.time.Period;
import org.joda.time.PeriodType;

import pl.cysavo.pda.android.alttaxishared.activities.ObjToBuyActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;

/**
 * Shows details and action buttons for the selected object.
 */
public class SelectedObjView extends FrameLayout {
    /**
     * Card helper that draws the object and owns the current item; the image click handler and
     * setColors both go through it.
     */
    private ObjectViewHolder imageCardHelper;
    private ObjImageView objImageView;
    private MaterialButton estimateButton;
    private MaterialButton reserveButton;
    private MaterialButton cancelButton;
    private MaterialButton customButton;
    private MaterialButton serviceButton;
    private TextView inactivityNoteView;
    private LinearLayout buttonsPanel;
    private SelectedObjActionListener actionListener;
    /**
     * Requested visibilities of the buttons; each setter stores its flag and passes all of them to
     * updateButtons, so changing one never loses the others.
     */
    private boolean reserveButtonVisible = true;
    private boolean estimateButtonVisible = true;
    /**
     * Result of the last bind's check of session setting, object kind and serviceman role; it
     * starts true, so before the first bind only estimateButtonVisible decides the estimate
     * button.
     */
    private boolean estimateAvailable = true;
    private boolean cancelButtonVisible = false;
    private boolean customButtonVisible = false;
    /**
     * Written only by bind, so the setters reuse the service decision from the last bound object.
     */
    private boolean serviceButtonVisible = false;

    private LinearLayout shortCostLayout;
    private LinearLayout serviceLayout;
    private TextView groupUsageCostView;
    private TextView groupUsageCostPerHourView;
    private TextView groupParkingCostView;
    private TextView groupMinCostView;
    /**
     * Requested visibility of the short cost block; bind also hides the block while the service
     * panel is shown.
     */
    private boolean shortCostVisible = false;
    /**
     * When true and a rent is bound, the card's address line shows reservation or status text
     * instead of being cleared.
     */
    private boolean useReservationState = false;

    private View slidingView;

    public interface SelectedObjActionListener {
        void onReserveClicked();
        void onCustomClicked();
        void onCancelClicked();
        void onEstimatedCostClicked();
        void onServiceClicked();
        void onDetailsRequested();
    }

    public SelectedObjView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns the time left until the reservation stops, rounded up to the next whole minute,
     * followed by the minute unit and a trailing space. The minutes period drops leftover seconds,
     * so 4 min 30 s gives 4, which is shown as 5. Whole minutes of zero or less, for example 45 s
     * left or a stop already passed, give an empty string.
     */
    private String buildRentDurationText(RentData rentData) {
        StringBuilder builder = new StringBuilder();
        Period delta = new Period(rentData.CurrentDateTime, rentData.ReservationStopDateTime, PeriodType.minutes());
        if(delta.getMinutes()>0) {
            builder.append(delta.getMinutes() + 1);
            builder.append(" ");
            builder.append(getContext().getString(R.string.minuteUnit));
            builder.append(" ");
        }
        return builder.toString();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added as the only child of this frame.
        View root = FrameLayout.inflate(getContext(), R.layout.selectedObjView, null);
        addView(root);

        imageCardHelper = new ObjectViewHolder(getContext(), root, 100, true, new ItemCallback<ClientObjDataExtended>() {
            @Override
            public void onItemClick(UndoableViewHolder holder, ClientObjDataExtended item, int clickedButton) {
                // Only a click on button 1 of the card asks for details; other clicks are ignored.
                if(actionListener != null && clickedButton == 1)
                    actionListener.onDetailsRequested();
            }

            @Override
            public void onItemSelected(UndoableViewHolder holder, ClientObjDataExtended item) {
                // Selecting the card is passed on as a click on this whole view, so the listener
                // set with setOnClickListener receives it.
                callOnClick();
            }
        });

        objImageView = (ObjImageView)root.findViewById(R.id.objImage);
        objImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item for sale opens the buy screen; otherwise an item with several images
                // opens a grid of its cover photos; any other item does nothing on click.
                if(imageCardHelper.getItem().isForSale())
                    ObjToBuyActivity.startObjToBuy((Activity)getContext(), imageCardHelper.getItem());
                else if(imageCardHelper.getItem().supportsMultiImages()) {
                    StaggeredGridActivity.launch((Activity) getContext(), imageCardHelper.getItem().ObjName, imageCardHelper.getItem().ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, 2);
                }
            }
        });

        shortCostLayout = (LinearLayout)root.findViewById(R.id.shortCostLayout);
        serviceLayout = (LinearLayout)root.findViewById(R.id.serviceLayout);
        groupUsageCostView = (TextView)root.findViewById(R.id.groupUsageCost);
        groupUsageCostPerHourView = (TextView)root.findViewById(R.id.groupUsageCostPerMinute);
        groupParkingCostView = (TextView)root.findViewById(R.id.groupParkingCost);
        groupMinCostView = (TextView)root.findViewById(R.id.groupMinCost);
        inactivityNoteView = (TextView)root.findViewById(R.id.inactivityNote);

        // Applies the initial flag, so the short cost block starts hidden unless
        // setShortCostVisible ran earlier.
        shortCostLayout.setVisibility(shortCostVisible ? View.VISIBLE : View.GONE);

        buttonsPanel = (LinearLayout)root.findViewById(R.id.buttonsPanel);

        serviceButton = (MaterialButton)root.findViewById(R.id.serviceButton);
        serviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener!=null) {
                    actionListener.onServiceClicked();
                }
            }
        });

        estimateButton = (MaterialButton)root.findViewById(R.id.estimateButton);
        estimateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener!=null)
                    actionListener.onEstimatedCostClicked();
            }
        });
        reserveButton = (MaterialButton)root.findViewById(R.id.reserveButton);
        reserveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener!=null)
                    actionListener.onReserveClicked();
            }
        });
        cancelButton = (MaterialButton)root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener!=null)
                    actionListener.onCancelClicked();
            }
        });
        customButton = (MaterialButton)root.findViewById(R.id.customButton);
        customButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener!=null)
                    actionListener.onCustomClicked();
            }
        });
        slidingView = root.findViewById(R.id.slidingView);
    }

    /**
     * Shows the requested buttons, hides the rest and lays out the visible ones. Buttons are
     * collected in the order service, estimate, reserve, cancel, custom, which is the order in
     * which margins are given out. With two or more, the panel goes horizontal and each button
     * gets width 0 and weight 1 so they share the width equally. With exactly one, the panel goes
     * vertical and the button wraps its content and is centred. With none, only the visibilities
     * change.
     */
    private void updateButtons(boolean reserve, boolean estimate, boolean cancel, boolean custom, boolean service) {
        ArrayList<Button> activeButtons = new ArrayList<>();
        if(service)
            activeButtons.add(serviceButton);
        if(estimate)
            activeButtons.add(estimateButton);
        if(reserve)
            activeButtons.add(reserveButton);
        if(cancel)
            activeButtons.add(cancelButton);
        if(custom)
            activeButtons.add(customButton);
        reserveButton.setVisibility(reserve ? View.VISIBLE : View.GONE);
        estimateButton.setVisibility(estimate ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(cancel ? View.VISIBLE : View.GONE);
        customButton.setVisibility(custom ? View.VISIBLE : View.GONE);
        serviceButton.setVisibility(service ? View.VISIBLE : View.GONE);
        if(activeButtons.size()>1) {
            buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
            for(int j = 0; j< activeButtons.size(); j++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (activeButtons.get(j)).getLayoutParams();
                // Spacing goes only between buttons: for estimate, reserve and cancel, estimate
                // gets right spacing only, reserve gets both, and cancel gets left spacing only.
                lp.leftMargin = (j == 0) ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.buttonSpacingStart);
                lp.rightMargin = (j == activeButtons.size() - 1) ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.buttonSpacingEnd);
                lp.width = 0;
                lp.weight = 1;
                lp.gravity = Gravity.CENTER_VERTICAL;
                activeButtons.get(j).setLayoutParams(lp);
            }
        }
        else if(activeButtons.size()>0) {
            buttonsPanel.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (activeButtons.get(0)).getLayoutParams();
            lp.leftMargin = 0;
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            activeButtons.get(0).setLayoutParams(lp);
        }
    }

    /**
     * Tints the estimate button's outline and text and fills the reserve, cancel and custom
     * buttons with tintColor; tintColor2 only goes to the card helper. The service button is not
     * tinted here.
     */
    public void setColors(int tintColor, int tintColor2) {
      final int[][] states = new int[][] {
              new int[]{android.R.attr.state_enabled}, // enabled
              new int[]{-android.R.attr.state_enabled}, // disabled
              new int[]{-android.R.attr.state_checked}, // unchecked
              new int[]{android.R.attr.state_pressed}  // pressed
      };
      // Every state maps to the same tintColor, so the buttons keep that colour whatever state
      // they are in, including disabled.
      final int[] colors = new int[] {
            tintColor,
            tintColor,
            tintColor,
            tintColor
      };
      imageCardHelper.setTintColors(tintColor, tintColor2);

        ColorStateList ls = new ColorStateList(states, colors);
        estimateButton.setStrokeColor(ls);
        estimateButton.setTextColor(tintColor);

        reserveButton.setBackgroundTintList(ls);
        cancelButton.setBackgroundTintList(ls);
        customButton.setBackgroundTintList(ls);
    }

    public void setCustomDistance(String value, int color) {
        imageCardHelper.setCustomDistance(value,color);
    }

    public String getCustomDistanceString() {
        return imageCardHelper.getCustomDistance();
    }

    /**
     * Shows tipString under the object image in a tooltip after a delay of 300 through
     * DelayedCalls. It closes on a touch inside or outside, or on its own after 7000 ms.
     */
    public void showTooltip(final String tipString) {
        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
            @Override
            public void delayedMethodToCall() {
                final Context context = getContext();
                Tooltip.Builder builder;
                builder = new Tooltip.Builder(103);
                builder.anchor(objImageView, Tooltip.Gravity.BOTTOM);
                Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
                config.insidePolicy(true, false);
                config.outsidePolicy(true, false);
                builder.closePolicy(config,7000);
                builder.text(tipString);
                builder.withCallback(new Tooltip.Callback() {
                    @Override
                    public void onTooltipClose(Tooltip.TooltipView toolTipView, boolean fromUser, boolean containsTouch) {
                        // Only a user touch inside the tooltip opens the current user's
                        // vehicles-for-sale page; a timeout or an outside touch just closes it.
                        if(fromUser && containsTouch) {
                            WebViewActivity.launch((Activity) getContext(), ClientSession.getCurrentUser().VehiclesSaleURL, getResources().getString(R.string.vehiclesForSaleTitle));
                        }
                    }

                    @Override
                    public void onTooltipFailed(Tooltip.TooltipView toolTipView) {

                    }

                    @Override
                    public void onTooltipShown(Tooltip.TooltipView toolTipView) {

                    }

                    @Override
                    public void onTooltipHidden(Tooltip.TooltipView toolTipView) {

                    }
                });
                builder.withArrow(true);
                builder.withOverlay(false);
                builder.withStyleId(UiConstants.tooltipStyle);
                builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
                builder.build();
                Tooltip.TooltipView tip = Tooltip.make(context, builder);
                tip.show();
            }
        },300);
    }

    /**
     * Fills the card from obj, rent and objState and recomputes button availability. rent and
     * objState may be null. The card status is bound even for a null obj, but the buttons, cost
     * rows and panels are only updated when obj is non-null, so a null obj leaves them as the
     * previous bind set them.
     */
    public void bind(ClientObjDataExtended obj, RentData rent, ObjInputStateData objState) {
        if(useReservationState && rent!=null) {
            // A rent in active use or with its reservation used up shows the object status text; a
            // pending reservation shows the label, the rented object's name and the rounded-up
            // minutes left.
            if(rent.isActiveUsage() || rent.isReservationConsumed())
                imageCardHelper.setCustomAddress(ResourceUtils.getObjectString(getContext(), R.string.objStatusLabel, obj));
            else {
                final String rentDuration = buildRentDurationText(rent);

                imageCardHelper.setCustomAddress(getContext().getString(R.string.reservationLabel)+" "+rent.ObjName+": "+rentDuration);
            }
        }
        else {
            // Clearing the custom address lets the card show its default text for the object.
            imageCardHelper.setCustomAddress(null);
        }

        imageCardHelper.bindStatus(obj, rent, objState);
        if(obj!=null) {
            // The card's own button appears only for a kick scooter whose rent is by mask.
            imageCardHelper.setButtonVisible(obj.isKickScooter() && rent != null && rent.isRentByMask());
            final boolean reserve = reserveButtonVisible;
            // Estimating needs the session setting, a vehicle or base object and a user who is not
            // a serviceman; the result is kept for the later visibility setters.
            estimateAvailable = AppSession.getInstance().isEstimatedCostEnabled() && (obj.isVehicle() || obj.isBase()) && !AppContext.getInstance().getClientData().IsSelneRiaServiceman;
            final boolean estimate = estimateAvailable && estimateButtonVisible;
            final boolean cancel = cancelButtonVisible;
            final boolean custom = customButtonVisible;
            // Servicing is offered only to servicemen, only for objects that are not a base, hotel
            // or office, and only when there is no rent. It is stored and passed straight to
            // updateButtons, ignoring any earlier requested visibility.
            final boolean serviceAvailable = !obj.isBase() && !obj.isHotel() && !obj.isOffice() && AppContext.getInstance().getClientData().IsSelneRiaServiceman && rent==null;
            serviceButtonVisible = serviceAvailable;
            updateButtons(reserve, estimate, cancel, custom, serviceAvailable);

            reserveButton.setText(obj.isCarSharing() ? R.string.reserveCarSharing : R.string.reserve);
            // The service button's text depends on whether the object is already inactive for
            // service.
            serviceButton.setText(obj.isInactiveForService() ? R.string.serviceInactiveAction : R.string.serviceActiveAction);

            groupUsageCostView.setText(PriceFormatter.formatAmountOrGrams(getContext(), obj.GroupUsageCostPerKilometer, R.string.kilometerUnit));
            ((ViewGroup)groupUsageCostView.getParent()).setVisibility(obj.GroupUsageCostPerKilometer>0 ? View.VISIBLE : View.GONE);

            // Hourly rates are shown per minute: 30 per hour is shown as 0.5 per minute. A rate of
            // zero or less hides the row.
            groupUsageCostPerHourView.setText(PriceFormatter.formatAmountOrGrams(getContext(), obj.GroupUsageCostPerHour/60.0, R.string.minuteUnit));
            ((ViewGroup)groupUsageCostPerHourView.getParent()).setVisibility(obj.GroupUsageCostPerHour>0 ? View.VISIBLE : View.GONE);

            groupParkingCostView.setText(PriceFormatter.formatAmountOrGrams(getContext(), obj.GroupParkingCostPerHour/60.0, R.string.minuteUnit));
            ((ViewGroup)groupParkingCostView.getParent()).setVisibility(obj.GroupParkingCostPerHour>0 ? View.VISIBLE : View.GONE);

            groupMinCostView.setText(PriceFormatter.formatPrice(obj.GroupMinCostOfUsage)+" "+getContext().getString(R.string.minCostSuffix).toLowerCase());
            // Unlike the other cost rows, only the text view is hidden here, not its parent.
            groupMinCostView.setVisibility(obj.GroupMinCostOfUsage > 0 ? View.VISIBLE : View.GONE);

            // The service panel needs the session's service info setting, a serviceman, an object
            // inactive for service and no rent; all four must hold.
            serviceLayout.setVisibility(AppSession.getInstance().isServiceInfoEnabled() && AppContext.getInstance().getClientData().IsSelneRiaServiceman && obj.isInactiveForService() && rent==null ? View.VISIBLE : View.GONE);
            // The note text is always set, with an empty note when the object is not inactive, so
            // an earlier object's note is replaced.
            inactivityNoteView.setText(getContext().getString(R.string.inactivityNoteFormat, (obj.isInactiveForService() ? obj.LastSampleRec.ATRec.ObjInactivityNote : "")));

            // The short cost block is shown only if requested and the service panel is hidden, so
            // after a bind both are never shown together.
            shortCostLayout.setVisibility(shortCostVisible && serviceLayout.getVisibility()!=View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionTextVisible(boolean visible) {
        imageCardHelper.setShowExtras(visible);
    }
    public void setButtonsPanelVisible(boolean visible) {
        buttonsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void setCancelButtonEnable(boolean enable) {
        // The cancel button can be enabled only while this view itself is enabled.
        cancelButton.setEnabled(enable && isEnabled());
    }
    public void setCancelButtonVisible(boolean visible) {
        cancelButtonVisible = visible;
        // Rebuilds the button row with the new cancel flag; the estimate button still depends on
        // the availability from the last bind.
        updateButtons(reserveButtonVisible, estimateButtonVisible && estimateAvailable, visible, customButtonVisible, serviceButtonVisible);
    }
    public void setCustomButtonText(String s) {
        customButton.setText(s);
    }
    public void setCustomButtonVisible(boolean visible) {
        customButtonVisible = visible;
        updateButtons(reserveButtonVisible, estimateButtonVisible && estimateAvailable, cancelButtonVisible, visible, serviceButtonVisible);
    }
    public void setEstimatedCostButtonVisible(boolean visible) {
        estimateButtonVisible = visible;
        updateButtons(reserveButtonVisible, visible && estimateAvailable, cancelButtonVisible, customButtonVisible, serviceButtonVisible);
    }
    public void setOnSelectedObjActionListener(SelectedObjActionListener listener) {
        actionListener = listener;
    }
    public void setReserveButtonEnabled(boolean enabled) {
        // The reserve button can be enabled only while this view itself is enabled.
        reserveButton.setEnabled(enabled && isEnabled());
    }
    public void setReserveButtonVisible(boolean visible) {
        reserveButtonVisible = visible;
        updateButtons(visible, estimateButtonVisible && estimateAvailable, cancelButtonVisible, customButtonVisible, serviceButtonVisible);
    }
    /**
     * Unlike bind, this setter does not check the service panel, so it can show the short cost
     * block next to it.
     */
    public void setShortCostVisible(boolean visible) {
        shortCostVisible = visible;
        if(shortCostLayout!=null)
            shortCostLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void setSlidingViewVisible(boolean visible) {
        slidingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Takes effect on the next bind, which decides the card's address text.
     */
    public void setUseReservationStateInsteadOfObjName(boolean useReservation) {
        useReservationState = useReservation;
    }
}
