/*
 * Holds a cost value, an optional weekend-fare flag and holiday date ranges.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.DateRange;

public class CostData {
    public int Cost;
    public Boolean IsWeekendFare;
    public List<DateRange> HolidayDateRanges;
}
