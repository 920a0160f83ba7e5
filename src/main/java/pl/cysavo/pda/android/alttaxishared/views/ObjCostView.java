/*
 * Shows a vehicle group's price list: per-kilometre, per-minute driving and per-minute parking
 * rates, a maximum daily cost and a minimum cost. Each line reads one field of
 * ClientObjDataExtended and is hidden when that field is not positive.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class ObjCostView extends FrameLayout {
  private TextView kilometerCostText;
  private TextView hourCostText;
  private TextView parkingCostText;
  private TextView minCostText;
  private TextView dailyCostText;
  private ViewGroup kilometerCostRow;
  private ViewGroup hourCostRow;
  private ViewGroup parkingCostRow;

  public ObjCostView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  /**
   * A static wrapper around PriceFormatter, so other classes can format costs the same way.
   */
  public static String formatCost(Context context, double value, int unitRes) {
    return PriceFormatter.formatPriceWithUnitRes(context, value, unitRes);
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_obj_cost, null);

    kilometerCostRow = itemView.findViewById(R.id.kilometer_cost_row);
    hourCostRow = itemView.findViewById(R.id.hour_cost_row);
    parkingCostRow = itemView.findViewById(R.id.parking_cost_row);

    kilometerCostText = itemView.findViewById(R.id.kilometer_cost_text);
    hourCostText = itemView.findViewById(R.id.hour_cost_text);
    parkingCostText = itemView.findViewById(R.id.parking_cost_text);
    minCostText = itemView.findViewById(R.id.min_cost_text);
    dailyCostText = itemView.findViewById(R.id.daily_cost_text);
    addView(itemView);
  }

  /**
   * objData must be non-null, since there is no null check before its fields are read.
   */
  public void setObjData(ClientObjDataExtended objData) {
    kilometerCostText.setText(formatCost(getContext(), objData.GroupUsageCostPerKilometer,
            R.string.per_kilometer_unit).toLowerCase());
    // A zero or negative rate hides the row, but its text is still set.
    kilometerCostRow.setVisibility(objData.GroupUsageCostPerKilometer > 0 ? VISIBLE : GONE);

    // The hourly rate is divided by 60 so that it shows as a per-minute price.
    hourCostText.setText(formatCost(getContext(), objData.GroupUsageCostPerHour / 60,
            R.string.per_minute_unit).toLowerCase());
    hourCostRow.setVisibility(objData.GroupUsageCostPerHour > 0 ? VISIBLE : GONE);

    parkingCostText.setText(formatCost(getContext(), objData.GroupParkingCostPerHour / 60,
            R.string.per_minute_unit).toLowerCase());
    parkingCostRow.setVisibility(objData.GroupParkingCostPerHour > 0 ? VISIBLE : GONE);

    // The trailing comma is added only when the minimum cost is shown, so the daily and minimum
    // texts read as one list.
    dailyCostText.setText(getContext().getString(R.string.max_daily_cost_label).toLowerCase() + " " +
            formatCost(getContext(), objData.GroupMaxDailyTimeCost, 0) +
            (objData.GroupMinCostOfUsage > 0 ? ", " : ""));
    dailyCostText.setVisibility(objData.GroupMaxDailyTimeCost > 0 ? VISIBLE : GONE);

    // Unit resource 0 is passed, unlike the rates above, and the whole formatted sentence is
    // lowercased.
    minCostText.setText(getContext().getString(R.string.min_cost_format,
            formatCost(getContext(), objData.GroupMinCostOfUsage, 0)).toLowerCase());
    minCostText.setVisibility(objData.GroupMinCostOfUsage > 0 ? VISIBLE : GONE);
  }
}
