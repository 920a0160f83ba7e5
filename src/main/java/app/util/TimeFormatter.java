/*
 * Formats millisecond durations as days, hours, minutes and optionally seconds, and gives the
 * current time as pattern-formatted text or as Unix seconds.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    public static String formatDuration(long ms, boolean seconds) {
        // Integer division drops leftover milliseconds. For example, 90061000 ms is 90061 s, which
        // gives 1 d 1 h 1 min 1 s.
        long totalSecs = ms / 1000;
        long[] duration = {0, 0, 0, 0};
        duration[3] = totalSecs >= 60 ? totalSecs % 60 : totalSecs;
        long totalM = totalSecs / 60;
        duration[2] = totalM >= 60 ? totalM % 60 : totalM;
        long totalH = totalM / 60;
        duration[1] = totalH >= 24 ? totalH % 24 : totalH;
        duration[0] = totalH / 24;
        if(seconds) {
            return String.format("%d d %d h %d min %d s", duration[0], duration[1], duration[2], duration[3]);
        } else {
            // Without seconds, leading zero units are dropped: 3720000 ms gives "1 h 2 min", and
            // 59000 ms gives "0 min".
            if(duration[0] > 0) {
                return String.format("%d d %d h %d min", duration[0], duration[1], duration[2]);
            } else {
                if(duration[1] > 0) {
                    return String.format("%d h %d min", duration[1], duration[2]);
                } else {
                    return String.format("%d min", duration[2]);
                }
            }
        }
    }

    public static String formatCurrentDate(String format) {
        // The pattern is parsed on each call using the default locale; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static long currentUnixTime() {
        // Milliseconds since the epoch, divided by 1000 and truncated.
        return new Date().getTime() / 1000;
    }
}
