// Stand-in for Android-Week-View (OnMonthChangeListener): supplies the events of a month-long range.
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

public interface OnMonthChangeListener<T> {
    List<? extends T> onMonthChange(Calendar startDate, Calendar endDate);
}
