// Stand-in for Android-Week-View (OnEmptyViewClickListener): hears a tap on a time with no event.
package com.alamkanak.weekview;

import java.util.Calendar;

public interface OnEmptyViewClickListener {
    void onEmptyViewClicked(Calendar time);
}
