package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Remaining reservation time in whole minutes, rounded up (14.2 shows as 15); time that has run
 * out shows as 0.
 */
public class ReservationTimeView extends AppCompatTextView {

    public ReservationTimeView(Context context) {
        super(context);
    }

    public ReservationTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(double remainingMinutes) {
        int minutes = (int) Math.max(0, Math.ceil(remainingMinutes));
        setText(getContext().getString(R.string.reservation_time_left, minutes));
    }
}
