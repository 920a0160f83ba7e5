/*
 * Keeps two static in-memory caches of history records, each mapping a record to an expiry time in
 * epoch milliseconds. Putting a record first removes any entry with the same object id and day (or
 * the same id, start and stop), found even if expired, then stores the new one. Lookups scan a
 * copy of the keys for a matching record. When showExpired is false, they delete an expired match
 * and treat it as missing. Every method is synchronized on the class, so reads and writes do not
 * interleave.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

public class HistoryCache {

    private static HashMap<HistoryExtendedData, Long> extendedHistoryCache = new HashMap<>();
    private static HashMap<HistoryDayData, Long> dayHistoryCache = new HashMap<>();

    public synchronized static void putDay(HistoryDayData day, long ttl) {
        // The lookup passes showExpired as true, so an expired entry for the same day is also
        // found and replaced rather than left beside the new one.
        HistoryDayData existingDay = getDay(day.ObjId, day.Date, true);
        if(existingDay != null) {
            dayHistoryCache.remove(existingDay);
        }
        // ttl is in seconds; ttl 300 stores now + 300000 ms.
        dayHistoryCache.put(day, System.currentTimeMillis() + (ttl * 1000));
    }

    public synchronized static void putExtended(HistoryExtendedData history, long ttl) {
        HistoryExtendedData existingHistory = getExtended(history.getObj().getObjId(), history.getStartTime(), history.getStopTime(), true);
        if(existingHistory != null) {
            extendedHistoryCache.remove(existingHistory);
        }
        extendedHistoryCache.put(history, System.currentTimeMillis() + (ttl * 1000));
    }

    /**
     * Returns one cached record per day, from startDate up to but not including endDate, or null
     * if any day is missing or expired. If startDate is not before endDate, the loop never runs
     * and the result is null.
     */
    public synchronized static ArrayList<HistoryDayData> getDays(int objId, DateTime startDate, DateTime endDate, boolean
            showExpired) {
        ArrayList<HistoryDayData> result = null;
        boolean success;
        ArrayList<HistoryDayData> cachedDays;
        DateTime day = startDate;

        while(day.isBefore(endDate)) {
            success = false;
            // A fresh copy of the keys each day lets entries be removed from the map inside the
            // loop without a ConcurrentModificationException.
            cachedDays = new ArrayList<>(dayHistoryCache.keySet());
            for(HistoryDayData histDay : cachedDays) {
                // Joda's DateTime.equals also compares chronology and time zone, so the same
                // instant in another zone does not match.
                if(histDay.ObjId == objId && histDay.Date.equals(day)) {
                    if(System.currentTimeMillis() > dayHistoryCache.get(histDay) && !showExpired) {
                        dayHistoryCache.remove(histDay);
                        // After an expired match is deleted, scanning goes on; if nothing else
                        // matches, success stays false and the whole range returns null.
                        continue;
                    }
                    if(result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(histDay);
                    success = true;
                    break;
                }
            }
            if(!success) {
                return null;
            }
            day = day.plusDays(1);
        }

        return result;
    }

    public synchronized static HistoryDayData getDay(int objId, DateTime day, boolean showExpired) {
        ArrayList<HistoryDayData> cachedDays = new ArrayList<>(dayHistoryCache.keySet());
        for(HistoryDayData histDay : cachedDays) {
            if(histDay.ObjId == objId && histDay.Date.equals(day)) {
                // With showExpired true, an expired record is returned unchanged and stays cached.
                if(System.currentTimeMillis() > dayHistoryCache.get(histDay) && !showExpired) {
                    dayHistoryCache.remove(histDay);
                    return null;
                }
                return histDay;
            }
        }
        return null;
    }

    public synchronized static HistoryExtendedData getExtended(int objId, DateTime startTime, DateTime stopTime,
                                                               boolean showExpired) {
        ArrayList<HistoryExtendedData> cachedRecords = new ArrayList<>(extendedHistoryCache.keySet());
        for(HistoryExtendedData record : cachedRecords) {
            // compareTo compares instants only, so unlike the day lookup, the time zone does not
            // affect a match.
            if(record.getObj().getObjId() == objId && record.getStartTime().compareTo(startTime) == 0 &&
                    record.getStopTime().compareTo(stopTime) == 0) {
                if(System.currentTimeMillis() > extendedHistoryCache.get(record) && !showExpired) {
                    extendedHistoryCache.remove(record);
                    return null;
                }
                return record;
            }
        }
        return null;
    }
}
