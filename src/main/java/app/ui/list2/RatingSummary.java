/*
 * Shows a numeric rating next to a five-star bar. The constructor sets up the bar and tints its
 * layers once, and setSummary updates both the label and the stars on every bind.
 */
package app.ui.list2;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.PriceFormatter;

public class RatingSummary {
  private View view;

  private TextView ratingLabel;
  private RatingBar ratingBar;

  public RatingSummary(View view) {
    this.view = view;

    ratingLabel = (TextView)view.findViewById(R.id.ratingValue);
    ratingBar = (RatingBar)this.view.findViewById(R.id.ratingBar);
    ratingBar.setStepSize(0.1f);
    ratingBar.setNumStars(5);
    ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // The cast requires the progress drawable to be a LayerDrawable. Layers 2 and 1 (progress and
    // secondary progress) get the star colour, and layer 0 (background) gets the empty colour.
    LayerDrawable stars = (LayerDrawable)ratingBar.getProgressDrawable();
    stars.getDrawable(2)
        .setColorFilter(this.view.getResources().getColor(R.color.ratingStar), PorterDuff.Mode.SRC_ATOP);
    stars.getDrawable(1)
        .setColorFilter(this.view.getResources().getColor(R.color.ratingStar), PorterDuff.Mode.SRC_ATOP);
    stars.getDrawable(0)
        .setColorFilter(this.view.getResources().getColor(R.color.ratingStarEmpty), PorterDuff.Mode.SRC_ATOP);
  }

  public void setSummary(double distance, double rating) {
    // A distance of zero or less shows three dashes in the empty colour, but the stars are still
    // set from the rating below.
    if (distance > 0) {
      ratingLabel.setText(PriceFormatter.oneDecimalZeroFormat.format(rating));
      ratingLabel.setTextColor(view.getResources().getColor(R.color.ratingText));
    } else {
      ratingLabel.setText("---");
      ratingLabel.setTextColor(view.getResources().getColor(R.color.ratingTextEmpty));
    }

    ratingBar.setRating((float)rating);
  }
}
