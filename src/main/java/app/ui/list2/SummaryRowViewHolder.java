/*
 * Binds a SummaryRow to a row that shows distance and working time, plus average fuel and fuel
 * fillings for fuel vehicles. It reports NoUndo and returns null for the primary and transition
 * views. bindNoUndo therefore skips its visibility and transition-name steps, and only bindContent
 * changes the row. Numbers go through PriceFormatter.priceFormat followed by a localized unit
 * string.
 */
package app.ui.list2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter.ItemCallback;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import app.util.PriceFormatter;
import app.util.TimeFormatter;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

@Deprecated
public class SummaryRowViewHolder extends UndoableViewHolder<SummaryRow>{
    
	private TextView distanceView;
	private TextView workingTimeView;
	private TextView avgFuelView;
	private TextView fuelFillingsView;

	private TextView avgFuelTitleView;
	private TextView fuelTitleView;

	private TextView fuelLabelView;

	private TextView fuelFillingsLabelView;

	public SummaryRowViewHolder(final Context context,View itemView,boolean canUndo,long undoDelay,boolean createCharts,String owners,
	    ItemCallback<SummaryRow> callback)
	{
		super(context,itemView,canUndo, undoDelay,callback);

		// Each of these lookups assumes that the row layout contains the matching id. A missing
		// view would fail later in bindContent.
		fuelTitleView = (TextView) itemView.findViewById(R.id.fuelTitle);
		distanceView = (TextView) itemView.findViewById(R.id.distance);
		workingTimeView = (TextView) itemView.findViewById(R.id.workingTime);
		avgFuelTitleView = (TextView) itemView.findViewById(R.id.avgFuelTitle);
		avgFuelView = (TextView) itemView.findViewById(R.id.avgFuel);
		fuelLabelView = (TextView) itemView.findViewById(R.id.fuelLabel);
		fuelFillingsView = (TextView) itemView.findViewById(R.id.fuelFillings);
		fuelFillingsLabelView = (TextView) itemView.findViewById(R.id.fuelFillingsLabel);
	}

	@Override
	public UndoType getUndoType()
	{
	    return UndoType.NoUndo;
	}

	@Override
	public View getPrimaryView()
	{
	    return null;
	}

	@Override
	public View getTransitionView()
	{
	    return null;
	}

	@Override
	protected String getTransitionKey(SummaryRow item)
	{
	    return null;
	}

	@Override
	protected void bindContent(final SummaryRow rowData)
	{
		// A null row leaves every view as it was last bound.
		if (rowData!=null)
		{
			// Distance is shown as the formatted number, a space and the distance unit string.
			distanceView.setText(PriceFormatter.priceFormat.format(rowData.Distance) +" "+context.getString(R.string.distanceUnit));
			// TotalMilliseconds is cast to long, which drops any fraction of a millisecond before
			// formatting.
			workingTimeView.setText(TimeFormatter.formatDuration((long)rowData.getWorkingTime().TotalMilliseconds, false));

			// Fuel views are shown or hidden together according to the vehicle's fuel flag, so a
			// recycled row never keeps the visibility from its previous row.
			if (rowData.clientObjData.IsFuelVehicle)
			{
				fuelTitleView.setVisibility(View.VISIBLE);
				avgFuelTitleView.setVisibility(View.VISIBLE);
				avgFuelView.setVisibility(View.VISIBLE);
				fuelLabelView.setVisibility(View.VISIBLE);
				fuelFillingsView.setVisibility(View.VISIBLE);

				// A non-positive average shows "---" in place of a number. For example, an average
				// of 0 gives "---", and the fillings label below becomes visible.
				avgFuelView.setText(rowData.getFinalAvgFuel()>0?PriceFormatter.priceFormat.format(rowData.getFinalAvgFuel())+" "+context.getString(R.string.fuelUnit):"---");
				
				// The fillings label appears exactly when no positive average exists, which is the
				// same test as the "---" case above.
				fuelFillingsLabelView.setVisibility(rowData.getFinalAvgFuel()<=0?View.VISIBLE:View.GONE);
				
				fuelFillingsView.setText(PriceFormatter.priceFormat.format(rowData.FuelFillings) +" "+context.getString(R.string.fuelFillingsUnit));
			}
			else
			{
				// Non-fuel rows also hide the fillings label, which the fuel branch sets
				// separately.
				fuelTitleView.setVisibility(View.GONE);
				avgFuelTitleView.setVisibility(View.GONE);
				avgFuelView.setVisibility(View.GONE);
				fuelLabelView.setVisibility(View.GONE);
				fuelFillingsView.setVisibility(View.GONE);
				fuelFillingsLabelView.setVisibility(View.GONE);
			}
		}	
	}
}
