/*
 * Serializable summary of a client's driving style over a date range, with distance, time and
 * gained amount totals.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

public class ClientDrivingStyleSummary implements Serializable {
    public int DrivingStyle;
    public int TotalUserDistance;
    public int TotalUserDrivingTime;
    public double TotalGainedAmount;
    public Date DateFrom;
    public Date DateTo;

    public double getNote() {
        // Divides in double arithmetic so no fraction is lost, e.g. DrivingStyle 85 gives 4.25 and
        // 100 gives 5.0.
        return DrivingStyle / 20d;
    }
}
