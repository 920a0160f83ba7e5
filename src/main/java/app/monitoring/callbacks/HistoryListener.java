/*
 * Callback that receives extended and per-day history data and reports the start and end calendar
 * days it covers.
 */
package app.monitoring.callbacks;

import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

import lib.calendar.CalendarDay;

public interface HistoryListener {
    void onHistoryExtended(HistoryExtendedData historyExtendedData);

    void onHistoryDay(HistoryDayData historyDayData);

    CalendarDay getStartTime();

    CalendarDay getEndTime();

}
