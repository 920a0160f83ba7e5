/*
 * The finish-rent panel: a reservation line plus a primary finish button, with optional
 * estimated-cost and service-order buttons. Callers feed it rent data, a service order, a colour
 * and estimated-cost visibility. Each visibility change triggers updateButtonLayout, which
 * switches the button row between horizontal and vertical. Button taps go to a single
 * RentActionListener, with the current rentData and clientServiceOrder fields as arguments. Until
 * setRentData is called, the primary button stays disabled.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DateUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import com.google.android.material.button.MaterialButton;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class FinishRentView extends FrameLayout {
  /**
   * Callbacks for the three buttons. Each one fires only while a listener is set.
   */
  public interface RentActionListener {
    void onPrimaryClicked(RentData rentData, ClientServiceOrder clientServiceOrder);
    void onEstimatedCostClicked();
    void onServiceOrderSelected(ClientServiceOrder clientServiceOrder);
  }

  private TextView reservationText;
  private LinearLayout buttonsLayout;
  private MaterialButton primaryButton;
  private MaterialButton estimatedCostButton;
  private MaterialButton serviceOrderButton;

  private RentData rentData;
  private ClientServiceOrder clientServiceOrder;
  private RentActionListener listener;

  public FinishRentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_finish_rent, null);

    reservationText = itemView.findViewById(R.id.reservation_text);
    buttonsLayout = itemView.findViewById(R.id.buttons_layout);

    primaryButton = itemView.findViewById(R.id.finish_rent_button);
    primaryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Passes the fields as they are at tap time, so clientServiceOrder may be null if
        // setClientServiceOrder was never called.
        if (listener != null)
          listener.onPrimaryClicked(rentData, clientServiceOrder);
      }
    });
    // Disabled until setRentData gives it non-null rent data.
    primaryButton.setEnabled(false);

    estimatedCostButton = itemView.findViewById(R.id.estimated_cost_button);
    estimatedCostButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.onEstimatedCostClicked();
      }
    });

    serviceOrderButton = itemView.findViewById(R.id.service_order_button);
    serviceOrderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.onServiceOrderSelected(clientServiceOrder);
      }
    });
    // clientServiceOrder is still null here, so this always starts disabled until
    // setClientServiceOrder supplies an order.
    serviceOrderButton.setEnabled(clientServiceOrder != null);

    addView(itemView);
  }

  /**
   * When either secondary button is visible, the primary shares a horizontal row at weight 1 (2 for
   * a mixed private/corporate rent) with a left gap. Otherwise it sits alone, centred at its own
   * width in a vertical layout. Call this
   * after any visibility change.
   */
  private void updateButtonLayout() {
    // This cast only works while the primary button's layout params are LinearLayout.LayoutParams,
    // that is, while its parent is a LinearLayout.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryButton.getLayoutParams();

    if (estimatedCostButton.getVisibility() == View.VISIBLE || serviceOrderButton.getVisibility() == View.VISIBLE) {
      buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
      layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.button_spacing);
      // A width of zero lets the weight share out the row. Primary weight 2 against a secondary
      // button of weight 1 would give the primary two thirds, if that button has weight 1.
      layoutParams.width = 0;
      layoutParams.weight = rentData != null && rentData.isPrivateCorporateMixed() ? 2 : 1;
      layoutParams.gravity = Gravity.CENTER_VERTICAL;
    } else {
      buttonsLayout.setOrientation(LinearLayout.VERTICAL);
      layoutParams.leftMargin = 0;
      layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      layoutParams.weight = 0;
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }
    primaryButton.setLayoutParams(layoutParams);
  }

  public void setRentData(ClientObjDataExtended objData, RentData rentData) {
    this.rentData = rentData;

    // Reads isEnabled() only at this moment. Enabling or disabling the whole view later does not
    // update the button until setRentData runs again.
    primaryButton.setEnabled(rentData != null && isEnabled());

    // Text is null when there is no rent data or no stop time. Otherwise it is the reservation
    // label, the lowercased until label, then the formatted date.
    reservationText.setText(rentData == null || rentData.ReservationStopDateTime == null ? null : (
            getContext().getString(R.string.reservation_label) + " " + getContext().getString(R.string.reservation_until_label).toLowerCase() +
                    " " + DateUtils.formatDayMonthTime(rentData.ReservationStopDateTime)));
    // Visibility depends only on objData.isBaseItem(), not on whether a reservation text exists.
    reservationText.setVisibility(objData != null && objData.isBaseItem() ? View.VISIBLE : View.GONE);

    // Mixed private/corporate rents get the combined label. updateButtonLayout below sets the
    // weight again, keeping 2 or 1 in a horizontal row and 0 when vertical.
    if (rentData != null && rentData.isPrivateCorporateMixed()) {
      primaryButton.setText(getContext().getString(R.string.finish_rent) + "/" + getContext().getString(R.string.finish_rent_mixed));
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryButton.getLayoutParams();
      layoutParams.weight = 2;
      primaryButton.setLayoutParams(layoutParams);
    } else {
      primaryButton.setText(getContext().getString(R.string.finish_rent));
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryButton.getLayoutParams();
      layoutParams.weight = 1;
      primaryButton.setLayoutParams(layoutParams);
    }

    // Set before updateButtonLayout so that the layout decision sees the new visibility.
    serviceOrderButton.setVisibility(rentData != null && rentData.isServiceOrder() ? View.VISIBLE : View.GONE);

    updateButtonLayout();
  }

  /**
   * Only changes the enabled state, so no relayout is needed. A null order disables the
   * service-order button.
   */
  public void setClientServiceOrder(ClientServiceOrder serviceOrder) {
    clientServiceOrder = serviceOrder;
    serviceOrderButton.setEnabled(serviceOrder != null);
  }

  public void setColor(int color) {
    // The same colour is given for all four state entries. Whichever entry matches, enabled or
    // disabled, the buttons keep one colour.
    int[][] checkedStates = new int[][] {
            new int[] { android.R.attr.state_enabled },
            new int[] { -android.R.attr.state_enabled },
            new int[] { -android.R.attr.state_checked },
            new int[] { android.R.attr.state_pressed }
    };

    int[] colors = new int[] { color, color, color, color };

    ColorStateList colorStateList = new ColorStateList(checkedStates, colors);

    reservationText.setTextColor(color);

    estimatedCostButton.setStrokeColor(colorStateList);
    estimatedCostButton.setTextColor(color);

    serviceOrderButton.setStrokeColor(colorStateList);
    serviceOrderButton.setTextColor(color);

    // The primary button gets a fill tint, while the secondary buttons get stroke and text colour.
    primaryButton.setBackgroundTintList(colorStateList);
  }

  public void setEstimatedCostButtonVisible(boolean visible) {
    estimatedCostButton.setVisibility(visible ? VISIBLE : GONE);
    // For example, showing this button for a mixed rent switches the row to horizontal with the
    // primary at weight 2 and a left margin.
    updateButtonLayout();
  }

  public void setListener(RentActionListener listener) {
    this.listener = listener;
  }
}
