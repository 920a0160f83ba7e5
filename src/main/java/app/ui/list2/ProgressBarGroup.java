/*
 * Shows three scores as percentage bars. The constructor finds the safety, economy and suspension
 * bars and gives each the same progress drawable resource. setValues then writes one score to each
 * bar with a maximum of 100.
 */
package app.ui.list2;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import pl.cysavo.pda.android.easysharebusiness.R;

public class ProgressBarGroup {
  private Context context;
  private View rootView;
  private ProgressBar speedBar;
  private ProgressBar brakingBar;
  private ProgressBar sideBar;

  public ProgressBarGroup(Context context, View rootView) {
    this.context = context;
    this.rootView = rootView;

    speedBar = (ProgressBar)rootView.findViewById(R.id.safetyProgress);
    styleBar(speedBar);
    brakingBar = (ProgressBar)this.rootView.findViewById(R.id.economyProgress);
    styleBar(brakingBar);
    sideBar = (ProgressBar)this.rootView.findViewById(R.id.suspensionProgress);
    styleBar(sideBar);
  }

  protected void styleBar(ProgressBar progressBar) {
    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.drivingStyleProgress));
  }

  /**
   * Max is set before progress so the value is measured against the new range; ProgressBar clamps,
   * so 130 shows as full and -5 as empty.
   */
  protected void setBarValue(ProgressBar progressBar, int value, int max) {
    progressBar.setMax(max);
    progressBar.setProgress(value);
  }

  public void setValues(int safety, int economy, int suspension) {
    setBarValue(speedBar, safety, 100);
    setBarValue(brakingBar, economy, 100);
    setBarValue(sideBar, suspension, 100);
  }
}
