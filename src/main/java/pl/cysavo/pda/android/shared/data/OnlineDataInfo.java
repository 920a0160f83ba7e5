package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * When a kind of data was last loaded from the server; a screen counts it as online while that
 * is recent enough.
 */
public class OnlineDataInfo implements Serializable {
    /**
     * Stored by ordinal (DataTypesConverter), so new values go at the end.
     */
    public enum DataTypes {
        CurrentRent,
        Reservation,
        MoneyBox,
        PaymentData,
        PaymentStatus,
        PromoDepositDefinition,
        ServiceOrder,
        Parking,
        ObjState,
        Change,
        Event
    }

    public DataTypes DataType;
    public DateTime LastLoadedTime;

    public OnlineDataInfo() {
    }

    public OnlineDataInfo(DataTypes dataType, DateTime lastLoadedTime) {
        this.DataType = dataType;
        this.LastLoadedTime = lastLoadedTime;
    }

    /**
     * True when the data was loaded at most maxAgeMillis ago.
     */
    public boolean isOnline(int maxAgeMillis) {
        return LastLoadedTime != null && System.currentTimeMillis() - LastLoadedTime.getMillis() <= maxAgeMillis;
    }
}
