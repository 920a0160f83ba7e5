// Stand-in for Android-Week-View (WeekViewDisplayable): anything that can be shown as a WeekViewEvent.
package com.alamkanak.weekview;

public interface WeekViewDisplayable<T> {
    WeekViewEvent<T> toWeekViewEvent();
}
