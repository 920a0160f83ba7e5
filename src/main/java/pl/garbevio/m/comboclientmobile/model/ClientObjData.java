/*
 * Carries one object's server data, mostly as plain public fields, and answers questions about it
 * by reading three kinds of value: the bit masks ObjSharingAttributeMask, ObjLockingModeMask and
 * ObjAttributeMask, the ObjSharingType code and the ObjType code. RangeWithoutRefuel derives a
 * distance from the tank and consumption fields. updateBy fills GroupName and BrandCompanyName
 * from lookup lists keyed by GroupId and CompanyId. Nothing is cached, so every answer reflects
 * the field values at the moment of the call and changes as soon as a field is reassigned.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * An object (car, scooter, base, hotel or office item, coffee machine) as the server sends it.
 * Field names are the server's JSON names and the ClientObjDataExtended table's columns.
 * Costs are in pennies, durations in minutes, coordinates elsewhere in millionths of a degree.
 */
public class ClientObjData implements Serializable {
    public int ObjId;
    /**
     * Preferred display name; getName falls back to ObjRegistrationNumber when this is null or
     * empty.
     */
    public String ObjName;
    /**
     * Key that updateBy looks up in the group list to refresh GroupName.
     */
    public int GroupId;
    public String GroupName;
    /**
     * Compared with VehicleType values by isScooter, isElectric, isCarOrSimilar and the lock and
     * device checks.
     */
    public int ObjType;
    public String ObjInputData;
    public boolean IsConfigEditable;
    public String Sensors;
    public int SN;
    public boolean IsTagEnabled;
    public int ObjHardware;
    public String ObjPhone;
    public String Version;
    public boolean IsTagOrSensorEnabled;
    public boolean IsGsmCommand;
    public boolean IsGpsAccuracyCircleEnabled;
    public boolean IsFuelVehicle;
    public boolean IsSensorRota;
    public boolean IsSIMCard;
    public boolean HasCanTotalOdometer;
    public boolean HasMaxAcceleration;
    public boolean HasSensorAcc;
    public boolean HasCanTotalFuel;
    public boolean IsInternalTemperature;
    public boolean IsTempFirstSensor;
    public boolean IsTempSecondSensor;
    public boolean IsTempThirdSensor;
    public boolean IsTempFourthSensor;
    public String InternalTempInputName;
    public String InternalTempUnit;
    public String Temp1InputName;
    public String Temp1Unit;
    public String Temp2InputName;
    public String Temp2Unit;
    public String Temp3InputName;
    public String Temp3Unit;
    public String Temp4InputName;
    public String Temp4Unit;
    /**
     * Divided by the consumption in RangeWithoutRefuel; a value of 0 or below makes the range 0.
     */
    public double FuelTank;
    public boolean HasBattery;
    public String ObjExtName;
    public double ObjFuelUseCity;
    /**
     * Used by RangeWithoutRefuel only when MonthlyAvgFuelPerDistance is 0 or negative.
     */
    public double ObjFuelUseHighway;
    public double ObjFuelUseMixed;
    public double MonthlyAvgFuelPerDistance;
    public String ObjLimitData;
    public int HighRotaValue;
    public String AdminDesc;
    public double UsageCostPerHour;
    public double UsageCostPerKilometer;
    public double UsageCostPerUse;
    public double GroupUsageCostPerHour;
    public double GroupUsageCostPerKilometer;
    public double GroupMinCostOfUsage;
    public double GroupParkingCostPerHour;
    public double GroupMaxDailyTimeCost;
    public double GroupUsageCostPerHourWithFuel;
    public double GroupMaxDailyTimeCostWithFuel;
    public double GroupParkingCostPerHourWithFuel;
    public String VehicleClass;
    public int ObjBasePointId;
    public String ObjBasePointName;
    /**
     * Compared with ObjSharingType enum values by isCarSharing, isBase and the other kind checks
     * below.
     */
    public int ObjSharingType;
    public String NFC1;
    public String NFC2;
    public String NFC1Label;
    public String NFC2Label;
    public String UUID;
    public String OwnerContactPhone;
    public String IntercomCode;
    public String ObjNote;
    public String ObjRegistrationNumber;
    public String ObjMake;
    public String ObjModel;
    /**
     * Key that updateBy looks up in the company list to refresh BrandCompanyName.
     */
    public int CompanyId;
    public String BrandCompanyName;
    /**
     * Bit mask of which only LOCKING_BY_APPLICATION is read, by canBeLockedUsingApplication.
     */
    public int ObjLockingModeMask;
    public int MinPersons;
    public int MaxPersons;
    public ClientCostData ClientCostData;
    public String CustomIconBase64Hash;
    public String CustomMapIconBase64Hash;
    /**
     * IsAnyParkingBeaconDefined treats this as empty when nothing but | and ; characters and
     * surrounding whitespace is in it.
     */
    public String ParkingNMSOrUUIDS;
    public String FuelCardPIN;
    /**
     * Bit mask tested by the sharing methods below against the SHARING_ constants; several bits
     * may be set at once.
     */
    public int ObjSharingAttributeMask;
    /**
     * Both this and OpeningHoursTo must be non-null for reservationExtendToOpeningHours to return
     * true.
     */
    public DateTime OpeningHoursFrom;
    public DateTime OpeningHoursTo;
    /**
     * Read through ObjAttributeMask.isPresent by isForSale, isFreeOfCharge, isMasterObj and the
     * other attribute tests.
     */
    public int ObjAttributeMask;
    public int Priority;
    public Double CatalogPrice;
    public Double AskingPrice;
    public String Damages;
    public int ObjProductionYear;
    public double Odometer;
    public int ChangeId;
    // Fare fields of the object's group (not kept in the Room table)
    public double GroupHourlyTimeCost;
    public double GroupHourlyCostPerKilometer;
    public double GroupReducedHourlyTimeCost;
    public int GroupReducedHourlyTimeCostAfter;
    public double GroupReturnDelayHourlyCost;
    public double GroupReturnDelayCostPerHour;
    public double GroupFuelCostUnit;
    public double GroupDailyTimeCostWithFuelFee;
    public double GroupDailyCostPerKilometer;
    public double GroupMinDailyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInDailyCost;
    public int GroupDistanceIncludedInHourlyCost;
    public double GroupWeekDailyTimeCostWithFuelFee;
    public double GroupWeekDailyCostPerKilometer;
    public double GroupMinWeekDailyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInWeekDailyCost;
    public double GroupWeeklyTimeCostWithFuelFee;
    public double GroupWeeklyCostPerKilometer;
    public double GroupMinWeeklyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInWeeklyCost;
    public double GroupMonthDailyTimeCostWithFuelFee;
    public double GroupMonthDailyCostPerKilometer;
    public double GroupMinMonthDailyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInMonthDailyCost;
    public double GroupMonthlyTimeCostWithFuelFee;
    public double GroupMonthlyCostPerKilometer;
    public double GroupMinMonthlyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInMonthlyCost;
    public int GroupDrivingStyleDepositDiscount;
    public int GroupMinDrivingStyleForDiscount;
    public DateTime GroupCheckIn;
    public DateTime GroupCheckOut;
    public int ReservationMinDuration;
    public int ReservationMaxDuration;
    public int ReservationMinStartDate;
    public int ReservationMaxStopDate;
    public ObjStateQuestionList SelneRiaQuestionnaire;

    // Bits of ObjSharingAttributeMask
    public static final int SHARING_PRIVATE_RENT = 0x01;
    /**
     * Each SHARING_ constant is one distinct bit, so a mask of 0x88 means SHARING_FOR_MINUTES plus
     * SHARING_FUTURE_RESERVATION.
     */
    public static final int SHARING_CORPORATE_RENT = 0x02;
    public static final int SHARING_PAYMENT_TYPE_SELECTION_BEFORE_OBJ = 0x04;
    public static final int SHARING_FOR_MINUTES = 0x08;
    public static final int SHARING_FOR_QUARTERS_ONLY = 0x10;
    public static final int SHARING_FOR_MULTIPLE_HOURS_ONLY = 0x20;
    public static final int SHARING_FOR_24_HOURS_ONLY = 0x40;
    public static final int SHARING_FUTURE_RESERVATION = 0x80;

    // Bits of ObjLockingModeMask
    public static final int LOCKING_BY_APPLICATION = 0x01;

    public ClientObjData() {
    }

    /**
     * True when the given bit is set in ObjSharingAttributeMask; with mask 0x09,
     * SHARING_PRIVATE_RENT and SHARING_FOR_MINUTES test true while SHARING_CORPORATE_RENT tests
     * false because 0x09 & 0x02 is 0.
     */
    private boolean hasSharingAttribute(int bit) {
        return (ObjSharingAttributeMask & bit) > 0;
    }

    public boolean supportsPrivateRent() {
        return hasSharingAttribute(SHARING_PRIVATE_RENT);
    }

    public boolean supportsCorporateRent() {
        return hasSharingAttribute(SHARING_CORPORATE_RENT);
    }

    public boolean supportsPaymentTypeSelectionBeforeObj() {
        return hasSharingAttribute(SHARING_PAYMENT_TYPE_SELECTION_BEFORE_OBJ);
    }

    public boolean supportsSharingForMinutes() {
        return hasSharingAttribute(SHARING_FOR_MINUTES);
    }

    public boolean sharingForQuartersOnly() {
        return hasSharingAttribute(SHARING_FOR_QUARTERS_ONLY);
    }

    public boolean sharingForMultipleHoursOnly() {
        return hasSharingAttribute(SHARING_FOR_MULTIPLE_HOURS_ONLY);
    }

    public boolean sharingFor24HoursOnly() {
        return hasSharingAttribute(SHARING_FOR_24_HOURS_ONLY);
    }

    /**
     * True when any of the three duration-limit bits 0x10, 0x20 or 0x40 is set; mask 0x21 gives
     * true through the multiple-hours bit.
     */
    public boolean hasSharingTimeRestrictions() {
        return sharingForQuartersOnly() || sharingForMultipleHoursOnly() || sharingFor24HoursOnly();
    }

    public boolean supportsFutureReservation() {
        return hasSharingAttribute(SHARING_FUTURE_RESERVATION);
    }

    /**
     * Reads ObjLockingModeMask, not the sharing mask; a mask of 0x01 or any odd value gives true.
     */
    public boolean canBeLockedUsingApplication() {
        return (ObjLockingModeMask & LOCKING_BY_APPLICATION) > 0;
    }

    public boolean isForSale() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.ForSale);
    }

    public boolean isInactiveForService() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.InactiveForService);
    }

    public boolean isFreeOfCharge() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.FreeOfCharge);
    }

    /**
     * Needs both the attribute and known opening hours, so a set attribute with OpeningHoursTo
     * null still gives false.
     */
    public boolean reservationExtendToOpeningHours() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.ReservationExtendToOpeningHours)
                && OpeningHoursFrom != null && OpeningHoursTo != null;
    }

    public boolean supportsMultiImages() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.MultiImages);
    }

    /**
     * The object has several price lists to choose from.
     */
    public boolean supportsMultiPriceList() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.MultiPriceList);
    }

        public boolean isMasterObj() {
        return pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.isPresent(this.ObjAttributeMask, pl.garbevio.m.comboclientmobile.model.ObjAttributeMask.MasterObj);
    }

    public int getObjId() {
        return ObjId;
    }

    /**
     * Each kind test compares ObjSharingType with one enum value's number, so it follows whatever
     * code the server sent.
     */
    public boolean isCarSharing() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.CarSharing.getValue();
    }

    public boolean isBase() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.Base.getValue();
    }

    public boolean isBaseItem() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.BaseItem.getValue();
    }

    public boolean isHotel() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.Hotel.getValue();
    }

    public boolean isHotelItem() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.HotelItem.getValue();
    }

    public boolean isOffice() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.Office.getValue();
    }

    public boolean isOfficeItem() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.OfficeItem.getValue();
    }

    public boolean isCoffeeMachine() {
        return ObjSharingType == pl.garbevio.m.comboclientmobile.model.ObjSharingType.CoffeeMachine.getValue();
    }

    /**
     * A bookable item of a base, hotel or office.
     */
    public boolean isAnyItem() {
        // Groups the three item kinds; bases, hotels and offices themselves give false.
        return isBaseItem() || isHotelItem() || isOfficeItem();
    }

    public boolean isScooter() {
        return ObjType == VehicleType.Scooter.getValue();
    }

    public boolean isKickScooter() {
        return ObjType == VehicleType.KickScooter.getValue();
    }

    /**
     * Scooters and kick scooters count as electric alongside ElectricCar.
     */
    public boolean isElectric() {
        return ObjType == VehicleType.ElectricCar.getValue() || isScooter() || isKickScooter();
    }

    public boolean isIOT() {
        return ObjType == VehicleType.Iot.getValue();
    }

    public boolean isTTLock() {
        return ObjType == VehicleType.TTLock.getValue();
    }

    public boolean isBeaconRelay() {
        return ObjType == VehicleType.BeaconRelay.getValue();
    }

    public boolean isGateItem() {
        return ObjType == VehicleType.Gate.getValue();
    }

    /**
     * Cars and what is driven like them: the object types that are not items, locks or devices.
     */
    public boolean isCarOrSimilar() {
        // Covers Car, ElectricCar, Bike, Scooter and KickScooter; the Iot, TTLock, BeaconRelay and
        // Gate types give false.
        return ObjType == VehicleType.Car.getValue() || ObjType == VehicleType.ElectricCar.getValue()
                || ObjType == VehicleType.Bike.getValue() || isScooter() || isKickScooter();
    }

    /**
     * A car-sharing vehicle (not a base, item, lock or coffee machine).
     */
    public boolean isVehicle() {
        // Needs the car-sharing kind and rejects the four device ObjType values, so a car-sharing
        // object whose ObjType is TTLock is not a vehicle.
        return isCarSharing() && !isIOT() && !isTTLock() && !isBeaconRelay() && !isGateItem();
    }

    /**
     * Falls back to the registration number when ObjName is null or empty, so the result is null
     * when both are missing.
     */
    public String getName(android.content.Context context) {
        return ObjName != null && ObjName.length() > 0 ? ObjName : ObjRegistrationNumber;
    }

    /**
     * Kilometres left in the tank (or battery) at the average consumption, rounded down; 0 when
     * the consumption or tank is unknown. Without a current fuel level (or with full false) the
     * whole tank counts.
     */
    public int RangeWithoutRefuel(boolean full) {
        // Prefers the monthly average and falls back to the mixed figure only when the average is
        // 0 or negative.
        double use = MonthlyAvgFuelPerDistance > 0 ? MonthlyAvgFuelPerDistance : ObjFuelUseMixed;
        if (use <= 0 || FuelTank <= 0) {
            return 0;
        }
        // FuelTank 50 with use 6.5 gives 50 / 6.5 * 100 = 769.2, which the int cast turns into
        // 769.
        return (int) (FuelTank / use * 100);
    }

    public String getBluetoothID() {
        return UUID;
    }

    /**
     * Only TTLock objects count as locks here.
     */
    public boolean isLock() {
        return isTTLock();
    }

    public boolean IsAnyParkingBeaconDefined() {
        // Removes every | and ; and then trims whitespace, so "|;" or " ; " give false while "A|"
        // gives true.
        return ParkingNMSOrUUIDS != null && ParkingNMSOrUUIDS.replace("|", "").replace(";", "").trim().length() > 0;
    }

    /**
     * Takes the group's name and the company's brand from the given lists; either may be null.
     */
    public void updateBy(ClientSimpleCompanyDataList companies, ClientSimpleGroupDataList groups) {
        // Each list is optional and a missing entry leaves the current name in place, so a call
        // with two nulls changes nothing.
        if (companies != null) {
            ClientSimpleCompanyData company = companies.getCompanyData(CompanyId);
            if (company != null) {
                BrandCompanyName = company.BrandName;
            }
        }
        if (groups != null) {
            ClientSimpleGroupData group = groups.getGroupData(GroupId);
            if (group != null) {
                GroupName = group.GroupName;
            }
        }
    }
}
