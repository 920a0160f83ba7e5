/*
 * Models a single reservation on top of RentReservationBase. It carries numeric codes for fare
 * kind, reservation type and approval status, along with start place and time, cost rates, payment
 * references and extra services, plus helpers for display and timing. A new instance gets its fare
 * kind from the enum, defaulting to Standard, or copies its fields from another instance through
 * ObjectCopyHelper. The time helpers use the current time in place of a missing StopTime, and the
 * timing check compares the inherited CurrentDateTime with StartTime.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.model.Identifiable;

import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class ReservationData extends RentReservationBase implements Serializable, Identifiable
{
    /**
     * Each constant carries the int code that is stored in the inherited FareKind field.
     */
    public enum FareKinds
    {
        Standard(0),
        DailyWithFuelFee(1),
        TimeAndFuel(2),
        Hourly(3),
        WeeklyWithFuelFee(4),
        MonthlyWithFuelFee(5),
        WeekDailyWithFuelFee(6),
        MonthDailyWithFuelFee(7)
        ;
        private int value;

        FareKinds(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Reverses getValue for codes 0 to 7. Any other code, such as 8 or -1, falls out of the
         * switch and returns null, so callers must handle that case.
         */
        public static FareKinds fromInteger(int x)
        {
            switch(x)
            {
                case 0:
                    return Standard;
                case 1:
                    return DailyWithFuelFee;
                case 2:
                    return TimeAndFuel;
                case 3:
                    return Hourly;
                case 4:
                    return WeeklyWithFuelFee;
                case 5:
                    return MonthlyWithFuelFee;
                case 6:
                    return WeekDailyWithFuelFee;
                case 7:
                    return MonthDailyWithFuelFee;
            }
            return null;
        }
    }

    /**
     * Each constant carries an int code. There is no reverse lookup here, so converting a code
     * back to a constant must be done by the caller.
     */
    public enum ReservationTypes
    {
        NotSupported(0),
        FromBase(1),
        WithRelocation(2),
        ;
        private int value;

        ReservationTypes(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Denied uses -1, so these codes are not array indexes. NotApplicable (0) sits between the
     * refusal and the pending states.
     */
    public enum ApprovalStatuses
    {
        Denied(-1)
        ,NotApplicable(0),
        Pending(1),
        Approved(2)
        ;

        private int value;

        ApprovalStatuses(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    public String ObjType;

    public long DynamicFareId;

    public String Description;

    public String StartLocation;
    public int StartLatitude;
    public int StartLongitude;

    public DateTime StartTime;
    public DateTime StopTime;

    public int ReservationTimeCost;
    public double CostPerDrivingMinute;
    public double CostPerStopMinute;
    public double CostPerKm;

    public String Code;

    public int PersonCount;
    public int PaymentId;
    public long MoneyBoxId;

    public String Notes;

    public ArrayList<ReservationDataAdditionalService> AdditionalServices;

    public String InvoicePayerDescriptorId;

    public ReservationData()
    {
    }

    /**
     * A null kind is stored as Standard, so FareKind always receives a code from 0 to 7.
     */
    public ReservationData(FareKinds fareKind)
    {
        if(fareKind == null)
        {
            fareKind = FareKinds.Standard;
        }

        FareKind = fareKind.getValue();
    }

    /**
     * Starts from the fare-kind constructor, so a null kind still becomes Standard. The single
     * isConsumed flag is written to both IsConsumed and IsReservationConsumed, which keeps the two
     * fields equal for objects built here.
     */
    public ReservationData(FareKinds kind, int objId, int shipmentId, int paymentId, long moneyBoxId, String invoicePayerDescriptorId, boolean isConsumed, ArrayList<ReservationDataAdditionalService> additionalServices, String code)
    {
        this(kind);

        ObjId = objId;
        ShipmentId = shipmentId;
        PaymentId = paymentId;
        MoneyBoxId = moneyBoxId;
        InvoicePayerDescriptorId = invoicePayerDescriptorId;
        IsConsumed = isConsumed;
        IsReservationConsumed = isConsumed;
        AdditionalServices = additionalServices;
        Code = code;
    }

    /**
     * Field copying is left entirely to ObjectCopyHelper, restricted to ReservationData.
     * ReservationDataExtended relies on this to start from an existing reservation.
     */
    public ReservationData(ReservationData copy)
    {
        ObjectCopyHelper.copyFields(copy, this, ReservationData.class);
    }

    public DateTime getLogicalStopTime()
    {
        // A missing StopTime gives a fresh DateTime instance on every call, never null, so callers can
        // chain getDayOfYear() on it.
        return StopTime == null?new DateTime():StopTime;
    }

    /**
     * Returns a string resource id, not text. Private wins over everything else. The mixed label
     * needs both a mixed reservation and isSysAdmin, so a mixed reservation seen by a non-admin
     * gets the corporate label. The flag picks the very short or the full variant of the same
     * three labels.
     */
    public int getReservationTypeText(boolean showVeryShortDescription, boolean isSysAdmin)
    {
        if(showVeryShortDescription)
        {
            return isPrivate()?R.string.short_reservation_type_private:isPrivateCorporateMixed() && isSysAdmin?R.string.short_reservation_type_mixed:R.string.short_reservation_type_corporate;
        }

        return isPrivate()?R.string.reservation_type_private:isPrivateCorporateMixed() && isSysAdmin?R.string.reservation_type_mixed:R.string.reservation_type_corporate;
    }

    /**
     * StartTime must not be null. With equal calendar dates for start and stop, the date is omitted
     * only when that date also matches a fresh DateTime. Otherwise the date goes on its own line. When the
     * dates differ, each end gets its own date.
     */
    public String getTimeDescription(Context ctx)
    {
        if(StartTime.toLocalDate().equals(getLogicalStopTime().toLocalDate()))
        {
            if(StartTime.toLocalDate().equals(new DateTime().toLocalDate()))
            {
                // If StopTime is null, the logical stop is the current time, so an open
                // reservation that started today reads as start time to now.
                return DateUtils.formatLocalTime(ctx, StartTime) + " - " + DateUtils.formatLocalTime(ctx, getLogicalStopTime());
            }

            return DateUtils.formatLocalDatePattern(ctx, StartTime) + "\n" + DateUtils.formatLocalTime(ctx, StartTime) + " - " + DateUtils.formatLocalTime(ctx, getLogicalStopTime());
        }

        return DateUtils.formatLocalDatePattern(ctx, StartTime) + " " + DateUtils.formatLocalTime(ctx, StartTime) + " - " + DateUtils.formatLocalDatePattern(ctx, getLogicalStopTime()) + " " + DateUtils.formatLocalTime(ctx, getLogicalStopTime());
    }

    /**
     * Only positive coordinate values count. With 0 and 0, or with both values negative, the
     * reservation reports no location.
     */
    public boolean hasLocation()
    {
        return StartLatitude > 0 || StartLongitude > 0;
    }

    /**
     * False while CurrentDateTime is unset. Otherwise true only once CurrentDateTime is strictly
     * after StartTime, so equal instants give false.
     */
    public boolean isReservationInTime()
    {
        return CurrentDateTime != null && CurrentDateTime.isAfter(StartTime);
    }

    @Override
    public boolean meetsCondition(CharSequence keyWord)
    {
        // A case-sensitive substring test on StartLocation only.
        return StartLocation.contains(keyWord);
    }

    @Override
    public boolean isObjReserved()
    {
        return true;
    }
}
