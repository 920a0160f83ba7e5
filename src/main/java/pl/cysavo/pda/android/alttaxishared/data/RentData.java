/*
 * Holds one rental's state as public fields filled from outside, and derives status flags and
 * display text from them. The methods only read these fields. They combine the inherited TypeMask,
 * usage times and consumption flags with this class's reservation times and its payment and
 * openability codes. Text for the user is built from Android string resources through a Context
 * the caller passes in. serialize and deserialize turn a whole instance, including its nested
 * lists, into Java serialization wrapped in Base64 text and back, and each returns null on any
 * failure.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.util.PriceFormatter;
import app.core.FilterableItem;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class RentData extends RentReservationBase implements Serializable, FilterableItem {
    /**
     * Set to the device clock when the object is built. It is separate from the inherited
     * CurrentDateTime, which shouldBeStartedNow and canBeExtended compare against.
     */
    public DateTime CurrentDateTimeLocal;
    public String UsageStartLocation;
    public String UsageStopLocation;
    public int UserTimeInMin;
    public DateTime UserStartTime; //time when user wants to start reservation
    public DateTime UserStopTime; //time when user wants to stop reservation
    public DateTime ReservationStartDateTime;
    public DateTime ReservationStopDateTime;
    public DateTime ReservationCancelDateTime;
    public ClientObjData ClientObjData;
    public ClientObjData MasterClientObjData;
    public long UsageTimeInSec;

    public long UsageDistance; //in meters
    public long UsageFuel;
    public long UsageCost;
    public long UsageCostWithoutDiscount;
    public long FuelCostUnit; //in pennies
    public long FuelMaintenanceCostUnit; //in pennies
    public long FuelSaved;
    public long CO2Saved;
    public long OverlimitUsageDistance;
    public int DrivingStyleSummaryDescriptionCode;
    /**
     * Boxed so that a missing note can be told apart from zero; getDrivingStyleNote maps null to
     * -1.
     */
    public Integer DrivingStyleSummaryNote;
    public long MoneyBoxPayment;
    public long DrivingStyleMoneyBoxDepositDiscount;
    /**
     * Holds a PaymentStatuses value; isPaidOrNotApplicable compares it.
     */
    public int PaymentStatus;
    /**
     * Holds a RentOpenabilityStatuses value; canBeOpened compares it.
     */
    public int OpenabilityStatus;

    public int UserDrivingTimeInMin;
    public int UserParkingTimeInMin;
    public DateTime ReservationConsumedDateTime;
    public DateTime TimeToLeave;
    public DateTime PaymentStartDateTime;
    public DateTime NextReservationExtensionPossibleDateTime;
    public String EncryptionKey;
    public ArrayList<BTCarControlServiceData> BTData;
    /**
     * When positive, getPaidDistanceString shows this value instead of deriving kilometres from
     * UsageDistance.
     */
    public int UserDistanceInKm;
    public ArrayList<RentData> CombinedRents;
    public ObjInputMapData ObjInputMap;
    public ClientShipmentDynamicFare DynamicFare;

    public RentData() {
        CurrentDateTimeLocal = DateTime.now();
    }

    /**
     * A rent with neither a usage stop nor a cancellation stays unfinished, even after its
     * reservation stop time has passed.
     */
    public boolean isFinished() {
        if (UsageStopDateTime != null) {
            return true;
        }

        if (ReservationCancelDateTime != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isObjReserved() {
        // Reserved means a reservation start exists while the rent is neither in active usage nor
        // consumed. The base class's getColor relies on this implementation.
        return !isActiveUsage() && ReservationStartDateTime != null && !isReservationConsumed();
    }

    public boolean isWeeklyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.WeeklyWithFuelFee.getValue();
    }

    public boolean isWeekDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.WeekDailyWithFuelFee.getValue();
    }

    public boolean isDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.DailyWithFuelFee.getValue();
    }

    public boolean isMonthlyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.MonthlyWithFuelFee.getValue();
    }

    public boolean isMonthDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.MonthDailyWithFuelFee.getValue();
    }

    /**
     * Returns one line per entry, each ending in a newline. An empty list gives an empty string
     * and a null list gives null.
     */
    public String getBTDataString() {
        if (BTData == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (BTCarControlServiceData data : BTData) {
            result.append(data.toString() + "\n");
        }

        return result.toString();
    }

    public String getTimeDescription(Context context, boolean isShort) {
        // A rent in use or consumed shows only its stop time, as IN_USE followed by the lowercased
        // UNTIL text.
        if (isActiveUsage() || isReservationConsumed()) {
            return context.getString(R.string.IN_USE) + " " + context.getString(R.string.UNTIL).toLowerCase() + " "
                    + DateUtils.formatDayMonthShortTime(ReservationStopDateTime);
        }

        // Only the two local times are shown, without dates, when start and stop fall on the same date
        // and the start falls on today's date.
        if (DateUtils.isSameDate(ReservationStartDateTime, ReservationStopDateTime)) {
            if (DateUtils.isSameDate(ReservationStartDateTime, DateTime.now())) {
                return DateUtils.formatLocalTime(context, ReservationStartDateTime) + " - " +
                        DateUtils.formatLocalTime(context, ReservationStopDateTime);
            }
        }

        // In every other case both ends are shown. The short form uses day, month and short time,
        // and the long form uses the local date pattern followed by the local time.
        return (isShort ? DateUtils.formatDayMonthShortTime(ReservationStartDateTime) :
                DateUtils.formatLocalDatePattern(context, ReservationStartDateTime) + " "
                        + DateUtils.formatLocalTime(context, ReservationStartDateTime))
                + " - " +
                (isShort ? DateUtils.formatDayMonthShortTime(ReservationStopDateTime) :
                DateUtils.formatLocalDatePattern(context, ReservationStopDateTime) + " "
                        + DateUtils.formatLocalTime(context, ReservationStopDateTime));
    }

    public long getFinalPayment() {
        // Cost less what the money box already paid, e.g. 5000 - 1200 = 3800. The result is
        // negative when MoneyBoxPayment exceeds UsageCost.
        long result = UsageCost - MoneyBoxPayment;
        return result;
    }

    @Override
    public String toString() {
        // Appends the base class's "ShipmentId: n" after the two user times.
        return "RentData{" +
                "UserStartTime=" + UserStartTime +
                ", UserStopTime=" + UserStopTime +
                "} " + super.toString();
    }

    public double getFuelCostUnit() {
        // Adds the two per-unit costs in pennies and divides by 100 as a double, e.g. 450 + 50
        // gives 5.0.
        return (FuelCostUnit + FuelMaintenanceCostUnit) / 100.;
    }

    /**
     * Returns a string resource id, not text. Private wins over the mixed label, and the mixed
     * label is used only when isHeader is true.
     */
    public int getReservationTypeText(boolean isShort, boolean isHeader) {
        if (isShort) {
            if (isPrivate()) {
                return R.string.RENT_PRIVATE_SHORT;
            } else {
                if ((isPrivateCorporateMixed() && isHeader)) {
                    return R.string.RENT_PRIVATE_CORPORATE_SHORT;
                } else {
                    return R.string.RENT_SHORT;
                }
            }
        } else {
            if (isPrivate()) {
                return R.string.RENT_PRIVATE;
            } else {
                if ((isPrivateCorporateMixed() && isHeader)) {
                    return R.string.RENT_PRIVATE_CORPORATE;
                } else {
                    return R.string.RENT;
                }
            }
        }
    }

    public String getUserTimeString(Context context) {
        // Under an hour only minutes are shown, with the resource text not lowercased, e.g. 45
        // gives "45 <MINUTES>".
        if (UserTimeInMin < 60) {
            return UserTimeInMin + " " + context.getString(R.string.MINUTES);
        }

        // 1565 minutes gives days = 1, hours = (1565 - 1440) / 60 = 2 and minutes = 5. The days
        // part is left out when zero, but hours and minutes always appear, so 60 gives "1 hours 0
        // minutes".
        long days = UserTimeInMin / 1440;
        long hours = (UserTimeInMin - (days * 1440)) / 60;
        long minutes = UserTimeInMin % 60;
        return ((days > 0) ? days + " " + context.getString(R.string.DAYS).toLowerCase() + " " : "") + hours + " " +
                context.getString(R.string.HOURS).toLowerCase() + " " + minutes + " " +
                context.getString(R.string.MINUTES).toLowerCase();
    }

    public enum PaymentStatuses {
        NotApplicable(0),
        NotPaid(1),
        Paid(2);

        private int value;

        PaymentStatuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public float getDrivingStyleNote() {
        // Divides the note by 20 as a float, e.g. 80 gives 4.0. A null note returns -1.
        return DrivingStyleSummaryNote != null ? DrivingStyleSummaryNote / 20.f : -1;
    }

    public enum DrivingStyleSummaryDescriptionCodes {
        None(0),
        GreatMoneyBoxWasTopped(1),
        GreatMoneyBoxWasNotToppedDueToPoorDrivingStyleInThePast(2),
        ImproveDrivingStyleAccountMayBeLocked(101),
        ImproveDrivingStyleMoneyBoxWillBeTopped(102);

        private int value;

        DrivingStyleSummaryDescriptionCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only CanBeOpened (1) makes canBeOpened true; Unknown and every negative code give false.
     */
    public enum RentOpenabilityStatuses {
        CannotBeOpenedNotPaid(-7),
        CannotBeOpenedReservationNotApproved(-6),
        CannotBeOpenedReservationNotStartedYet(-5),
        CannotBeOpenedOther(-4),
        CannotBeOpenedUsingApplication(-3),
        CannotBeOpenedFutureReservationTooEarly(-2),
        CannotBeOpenedFutureReservationNotConvertedIntoRent(-1),
        Unknown(0),
        CanBeOpened(1);

        private int value;

        RentOpenabilityStatuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String getPaidDistanceString() {
        if (UserDistanceInKm > 0) {
            return Integer.toString(UserDistanceInKm);
        }

        // Rounds metres up to whole kilometres, e.g. 12345 m gives 12.345 and then 13. Zero metres
        // gives 0.
        double km = Math.ceil(UsageDistance / 1000.);
        return PriceFormatter.wholeNumberFormat.format(km);
    }

    public boolean isPaidOrNotApplicable() {
        // NotPaid and any code not listed in PaymentStatuses give false.
        return PaymentStatus == PaymentStatuses.Paid.getValue() ||
                PaymentStatus == PaymentStatuses.NotApplicable.getValue();
    }

    /**
     * The rental must be a future-reservation shipment without the Rent bit, with approval either
     * not applicable or approved, and CurrentDateTime.isAfter(UserStartTime) must hold.
     */
    public boolean shouldBeStartedNow() {
        return isFromFutureReservation() && !isRentByMask() && CurrentDateTime.isAfter(UserStartTime) &&
                (ReservationApprovalStatus == ReservationData.ApprovalStatuses.NotApplicable.getValue() ||
                        ReservationApprovalStatus == ReservationData.ApprovalStatuses.Approved.getValue());
    }

    public boolean hasNoBeaconDevices() {
        // BTData must be non-null here, since it is iterated without a check. The loop stops at
        // the first entry with no beacon, and an empty list gives false.
        boolean hasNoBeaconDevice = false;

        for (BTCarControlServiceData currentBTData : BTData) {
            if (currentBTData.isNoBeacon()) {
                hasNoBeaconDevice = true;
                break;
            }
        }

        return hasNoBeaconDevice;
    }

    public boolean isCancelledReservation() {
        return ReservationCancelDateTime != null;
    }

    public boolean canBeExtended() {
        // A null time means no extension. Otherwise extension is allowed once that time is
        // strictly before CurrentDateTime.
        return NextReservationExtensionPossibleDateTime != null && NextReservationExtensionPossibleDateTime.isBefore(CurrentDateTime);
    }

    public boolean canBeOpened() {
        return OpenabilityStatus == RentOpenabilityStatuses.CanBeOpened.getValue();
    }

    public static RentData deserialize(String input) {
        try {
            // Uses the same flag as serialize, so its output decodes here.
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(data));
            Object object = ois.readObject();
            ois.close();
            // Any decode, stream, class or cast failure is printed and turned into null, so
            // callers must handle null.
            return (RentData) object;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    public static String serialize(RentData input) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(input);
            // The stream is closed before toByteArray so that its buffered bytes are flushed into
            // baos.
            oos.close();
            // Base64.DEFAULT wraps lines, so the returned text may contain line breaks.
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
}
