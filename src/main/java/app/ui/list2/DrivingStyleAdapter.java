/*
 * Binds one driving-statistics row: the adapter supplies a single layout and builds holders that
 * never offer undo, and each holder fills overload counts, a rotation count, a summary of the two
 * largest overload kinds, a star rating and three percentage bars. The rating and bars are handled
 * by RatingSummary and ProgressBarGroup, which find their own views in the same row. Whether the
 * detail label shows is fixed by the expanded flag given to the adapter's constructor.
 */
package app.ui.list2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.res.ColorIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import app.util.PriceFormatter;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.shared.data.DrivingStyleData;

public class DrivingStyleAdapter
    extends UndoableListAdapter<DrivingStyleData> {
  /**
   * Passed to every holder when it is created; it is only assigned in the constructor.
   */
  private boolean expanded;

  public DrivingStyleAdapter(Context context, List<DrivingStyleData> data,
                             boolean expanded,
                             ItemListener<DrivingStyleData> listener) {
    super(context, data, false, listener);

    this.expanded = expanded;
  }

  @Override
  protected int getLayoutId(int viewType) {
    return R.layout.drivingStyleItem;
  }

  @Override
  protected UndoableViewHolder<DrivingStyleData> createViewHolder(Context context, View view, ItemCallback<DrivingStyleData> callback, int viewType) {
    // Holders get undoSupport false, which hides the item label, and an undo timeout of 100, while
    // getUndoType still reports NoUndo.
    return new DrivingStyleHolder(context, view, expanded, false, 100, callback);
  }

  public static class DrivingStyleHolder extends UndoableViewHolder<DrivingStyleData> {
    private TextView labelView;
    private ProgressBarGroup progressBars;
    private RatingSummary ratingSummary;
    private TextView speedText;
    private TextView accelerationText;
    private TextView brakingText;
    private TextView sideText;
    private TextView bumpsText;
    private TextView rotaText;
    private TextView summaryText;
    private ImageView rotaIcon;
    private TextView detailLabel;
    private TextView summaryLabel;

    public DrivingStyleHolder(Context context, View view, boolean expanded,
                              boolean undoSupport, long undoTimeout,
                              ItemCallback<DrivingStyleData> callback) {
      // The base always receives false for undo; undoSupport here only decides the label's
      // visibility.
      super(context, view, false, undoTimeout, callback);

      this.labelView = (TextView)view.findViewById(R.id.itemLabel);
      // The null check allows layouts without an itemLabel view, but setLabelVisible has no such
      // check, so call it only when that view exists.
      if (labelView != null) {
        labelView.setVisibility(undoSupport ? View.VISIBLE : View.GONE);
      }
      this.progressBars = new ProgressBarGroup(context, view);
      this.ratingSummary = new RatingSummary(view);
      this.speedText = (TextView)view.findViewById(R.id.speedExceedsValue);
      this.accelerationText = (TextView)view.findViewById(R.id.accelerationValue);
      this.brakingText = (TextView)view.findViewById(R.id.brakingValue);
      this.sideText = (TextView)view.findViewById(R.id.sideValue);
      this.bumpsText = (TextView)view.findViewById(R.id.bumpsValue);
      this.rotaText = (TextView)view.findViewById(R.id.rotaValue);
      this.detailLabel = (TextView)view.findViewById(R.id.detailLabel);
      // Visibility is set once here; bindContent only changes this label's text.
      detailLabel.setVisibility(expanded ? View.VISIBLE : View.GONE);
      this.summaryText = (TextView)view.findViewById(R.id.summaryValue);
      this.summaryLabel = (TextView)view.findViewById(R.id.summaryLabel);
      this.rotaIcon = (ImageView)view.findViewById(R.id.rotaIcon);
    }

    @Override
    public UndoType getUndoType() {
      return UndoType.NoUndo;
    }

    public void setLabelVisible(boolean visible) {
      labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns up to two overload names, the larger share first and on separate lines. It returns
     * an empty string if no kind reaches its threshold, or if none of the speed, acceleration,
     * braking, side or bumps counts is positive, so rotation overloads alone never produce a
     * summary.
     */
    private String buildSummary(DrivingStyleData data) {
      String summary = "";

      if (data.getAccelerationOverloads() > 0 || data.getBrakingOverloads() > 0 || data.getSideOverloads() > 0 || data.getBumpsOverloads() > 0 || data.getSpeedExceeds() > 0) {
        // Collect the overload kinds whose share of records reaches their percent threshold
        Map<String, Double> overloadMap = new HashMap<>();
        // Each share is count divided by recCount, tested as a percentage against a per-kind
        // threshold: speed 4, rotation 5, acceleration and braking 2, side and bumps 1. Example: 3
        // braking overloads in 100 records give 0.03, which is 3 percent, so 0.03 is stored.
        if (data.getSpeedExceeds() / data.getRecCount() * 100 >= 4) {
          overloadMap.put(context.getString(R.string.speedExceeds), data.getSpeedExceeds() / data.getRecCount());
        }
        if (data.getRotaOverloads() / data.getRecCount() * 100 >= 5) {
          overloadMap.put(context.getString(R.string.rotaOverloads), data.getRotaOverloads() / data.getRecCount());
        }
        if (data.getAccelerationOverloads() / data.getRecCount() * 100 >= 2) {
          overloadMap.put(context.getString(R.string.accelerationOverloads), data.getAccelerationOverloads() / data.getRecCount());
        }
        if (data.getBrakingOverloads() / data.getRecCount() * 100 >= 2) {
          overloadMap.put(context.getString(R.string.brakingOverloads), data.getBrakingOverloads() / data.getRecCount());
        }
        if (data.getSideOverloads() / data.getRecCount() * 100 >= 1) {
          overloadMap.put(context.getString(R.string.sideOverloads), data.getSideOverloads() / data.getRecCount());
        }
        if (data.getBumpsOverloads() / data.getRecCount() * 100 >= 1) {
          overloadMap.put(context.getString(R.string.bumpsOverloads), data.getBumpsOverloads() / data.getRecCount());
        }

        // Sorted ascending, so the two largest shares are at the end
        List<Map.Entry<String, Double>> overloads = sortedOverloads(overloadMap);
        if (overloads.size() > 0) {
          // The map size equals the list size, so this picks the last entry, which has the largest
          // share.
          summary = overloads.get(overloadMap.size() - 1).getKey();
        }
        if (overloads.size() > 1) {
          // %n inserts the platform line separator, so the second-largest kind goes on its own
          // line.
          summary += String.format("%n") + overloads.get(overloadMap.size() - 2).getKey();
        }
      }

      return summary;
    }

    /**
     * Copies the entries and sorts them ascending by share. The sort is stable, so equal shares
     * keep HashMap iteration order, which is unspecified.
     */
    private static List<Map.Entry<String, Double>> sortedOverloads(Map<String, Double> overloads) {
      List<Map.Entry<String, Double>> list = new LinkedList<>(overloads.entrySet());
      Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
        @Override
        public int compare(Map.Entry<String, Double> lhs, Map.Entry<String, Double> rhs) {
          return lhs.getValue().compareTo(rhs.getValue());
        }
      });

      return list;
    }

    /**
     * Positive values get the theme accent colour; zero or negative values get the neutral colour.
     */
    private int colorFor(double value) {
      return value > 0 ? ResourceUtils.getThemeData(context, ColorIds.accentColorId)
            : ColorUtils.getColor(context, R.color.neutralValue);
    }

    @Override
    protected void bindContent(DrivingStyleData data) {
      // A null item clears the five overload texts and the summary only; rotation text, colours,
      // visibilities, rating and bars keep what the recycled row last showed.
      if (data == null) {
        speedText.setText(null);
        accelerationText.setText(null);
        brakingText.setText(null);
        sideText.setText(null);
        bumpsText.setText(null);
        summaryText.setText(null);
      } else {
        // The counts are shown only if HasMaxAcceleration is set or an acceleration, braking, side
        // or bumps count is positive; otherwise each shows three dashes. Speed exceeds are not
        // part of this test.
        boolean hasOverloads = data.getObjData().HasMaxAcceleration || data.getAccelerationOverloads() > 0 ||  data.getBrakingOverloads() > 0 ||  data.getSideOverloads() > 0 ||  data.getBumpsOverloads() > 0;

        speedText.setText(hasOverloads ? PriceFormatter.priceFormat.format(data.getSpeedExceeds()) : "---");
        // Colours follow the raw values even when the text shows dashes.
        speedText.setTextColor(colorFor(data.getSpeedExceeds()));
        accelerationText.setText(hasOverloads ? PriceFormatter.priceFormat.format(data.getAccelerationOverloads()) : "---");
        accelerationText.setTextColor(colorFor(data.getAccelerationOverloads()));
        brakingText.setText(hasOverloads ? PriceFormatter.priceFormat.format(data.getBrakingOverloads()) : "---");
        brakingText.setTextColor(colorFor(data.getBrakingOverloads()));
        sideText.setText(hasOverloads ? PriceFormatter.priceFormat.format(data.getSideOverloads()) : "---");
        sideText.setTextColor(colorFor(data.getSideOverloads()));
        bumpsText.setText(hasOverloads ? PriceFormatter.priceFormat.format(data.getBumpsOverloads()) : "---");
        bumpsText.setTextColor(colorFor(data.getBumpsOverloads()));
        // The rotation count ignores hasOverloads and is truncated by the int cast, so 2.9 shows
        // as 2.
        rotaText.setText(Integer.toString((int)data.getRotaOverloads()));
        rotaText.setTextColor(colorFor(data.getRotaOverloads()));

        // Both rotation views appear only when HighRotaValue is positive.
        rotaText.setVisibility(data.getObjData().HighRotaValue > 0 ? View.VISIBLE : View.GONE);
        rotaIcon.setVisibility(data.getObjData().HighRotaValue > 0 ? View.VISIBLE : View.GONE);

        String summary = buildSummary(data);
          summaryText.setText(summary);
        if (!TextUtils.isEmpty(summary)) {
          summaryText.setVisibility(View.VISIBLE);
          summaryLabel.setVisibility(View.VISIBLE);
        } else {
          summaryText.setVisibility(View.GONE);
          summaryLabel.setVisibility(View.GONE);
        }

        detailLabel.setText(context.getString(R.string.detailsLabel));

        // Distance decides whether the rating reads as a number or as dashes.
        ratingSummary.setSummary(data.getDistance(), data.getAvgSummaryNote());
        progressBars.setValues(data.getSafety(), data.getEconomy(), data.getSuspension());
      }
    }

    /**
     * The holder provides no primary or transition view; all three hooks return null.
     */
    @Override
    public View getPrimaryView() {
      return null;
    }

    @Override
    protected String getTransitionKey(DrivingStyleData object) {
      return null;
    }

    @Override
    public View getTransitionView() {
      return null;
    }
  }
}
