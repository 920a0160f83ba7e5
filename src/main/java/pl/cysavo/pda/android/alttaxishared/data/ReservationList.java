/*
 * Answers "does any reservation match" questions over a list of reservations by scanning until the
 * first hit. isObjReservedState combines those scans: any active or consumed reservation rules the
 * object out.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ReservationList extends ArrayList<ReservationData>
{

    public boolean isReservationConsumed()
    {
        for(ReservationData reservation : this)
        {
            if(reservation.isReservationConsumed())
            {
                return true;
            }
        }

        return false;
    }

    public ReservationList(Collection<ReservationData> collection)
    {
        super(collection);
    }

    public boolean isActiveUsage()
    {
        for(ReservationData reservationData : this)
        {
            if(reservationData.isActiveUsage())
            {
                return true;
            }
        }

        return false;
    }

    public boolean isActiveCorporateUsage()
    {
        for(ReservationData reservationData : this)
        {
            if(reservationData.isActiveUsage() && reservationData.isCorporate())
            {
                return true;
            }
        }

        return false;
    }

    public boolean isCorporateReservationConsumed()
    {
        for(ReservationData reservationData : this)
        {
            if(reservationData.isCorporateReservationConsumed())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Example with checkForNearFuture true: one reservation, neither active nor consumed, with
     * CurrentDateTime 10:05 and StartTime 10:00, gives true. If CurrentDateTime were 09:55 the
     * result would be false. With checkForNearFuture false, an empty list passes both scans and
     * returns true.
     */
    public boolean isObjReservedState(boolean checkForNearFuture)
    {
        if(isActiveUsage() || isReservationConsumed())
        {
            return false;
        }

        if(!checkForNearFuture)
        {
            return true;
        }

        // only reservations that are neither in use nor consumed and whose start time has been reached count
        for(ReservationData rd : this)
        {
            // The same strict test as isReservationInTime, so an unset CurrentDateTime never
            // counts.
            if(!rd.isActiveUsage() && !rd.isReservationConsumed() && (rd.CurrentDateTime != null && rd.CurrentDateTime.isAfter(rd.StartTime)))
            {
                return true;
            }
        }

        return false;
    }

    public ReservationList()
    {
    }
}
