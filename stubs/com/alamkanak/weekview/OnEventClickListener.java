// Stand-in for Android-Week-View (OnEventClickListener): hears a tap on an event, with the event and its rectangle.
package com.alamkanak.weekview;

import android.graphics.RectF;

public interface OnEventClickListener<T> {
    void onEventClick(T event, RectF eventRect);
}
