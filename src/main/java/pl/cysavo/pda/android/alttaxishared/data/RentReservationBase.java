/*
 * Holds the fields shared by rents and reservations and derives status from them. The shipment
 * kind comes from bits in TypeMask tested against SimpleShipment.ShipmentTypes, usage state from
 * the usage start and stop times, and consumption from two boolean flags. getColor ranks these
 * states and leaves the reserved test to the subclass's isObjReserved. The filter and id methods
 * of the interface use ObjName and ShipmentId.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import java.io.Serializable;

import org.joda.time.DateTime;

import app.util.ColorUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.core.FilterableItem;

import pl.garbevio.m.comboclientmobile.model.SimpleShipment;

public abstract class RentReservationBase implements Serializable, FilterableItem {
    public DateTime CurrentDateTime;
    public long ServiceOrderId;
    public String ObjName;
    public int ObjId;
    public int CompanyId;
    public int ReservationApprovalStatus;
    public int ShipmentId;
    public int TypeMask;
    public int FareKind;
    public DateTime UsageStartDateTime;
    public DateTime UsageStopDateTime;
    public int PaymentKind;
    public int PaymentType;
    public String MasterObjName;
    public int MasterObjId;
    public boolean CanSwitchBetweenPrivateAndCorporate;
    public boolean IsReservationConsumed;
    public boolean IsRemovable;
    @Deprecated
    public boolean IsConsumed;

    public int getColor(Context context){
        // Corporate checks come first because a corporate active usage also satisfies
        // isActiveUsage.
        if(isActiveCorporateUsage() || isCorporateReservationConsumed()) {
            return ColorUtils.getColor(context, R.color.COLOR_CORPORATE_IN_USE);
        } else if (isActiveUsage() || isReservationConsumed()) {
            return ColorUtils.getColor(context, R.color.COLOR_IN_USE);
        } else if(isObjReserved()) {
            return ColorUtils.getColor(context, R.color.COLOR_RESERVED);
        } else {
            return ColorUtils.getColor(context, R.color.COLOR_FREE);
        }
    }


    @Override
    public boolean meetsCondition(CharSequence criteria) {
        // Case-sensitive substring match on ObjName.
        return ObjName.contains(criteria);
    }

    @Override
    public long getId() {
        return ShipmentId;
    }

    @Override
    public String toString() {
        return "ShipmentId: " + ShipmentId;
    }

    public boolean isActiveUsage() {
        // Requires the Rent bit, a usage start and no usage stop. Once a stop time is set,
        // isFinishedUsage returns true instead.
        return (TypeMask & SimpleShipment.ShipmentTypes.Rent.getValue()) > 0 &&
                UsageStartDateTime != null && UsageStopDateTime == null;
    }

    public boolean isServiceByMask() {
        return (TypeMask & SimpleShipment.ShipmentTypes.AltFleet_Service.getValue()) > 0;
    }

    public boolean isFinishedUsage() {
        return UsageStopDateTime != null;
    }

    public boolean isReservationConsumed() {
        return IsReservationConsumed || IsConsumed;
    }

    public boolean isReservationConsumedOnly() {
        return !isActiveUsage() && isReservationConsumed();
    }

    public abstract boolean isObjReserved();

    public boolean isCorporate() {
        // Tests PaymentKind, whereas isPrivate and isCompany test PaymentType, so these checks are
        // independent.
        return PaymentKind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue();
    }

    public boolean isPrivate() {
        return PaymentType == ClientPaymentData.Types.PersonalCreditCard.getValue();
    }

    public boolean isCompany() {
        return PaymentType == ClientPaymentData.Types.CompanyCreditCard.getValue();
    }

    public boolean isPrivateCorporateMixed() {
        return CanSwitchBetweenPrivateAndCorporate;
    }

    public boolean isFromFutureReservation() {
        return (TypeMask & SimpleShipment.ShipmentTypes.AltFleet_Reservation.getValue()) > 0;
    }

    public boolean isActiveCorporateUsage() {
        return isActiveUsage() && isCorporate();
    }

    public boolean isCorporateReservationConsumed() {
        return isReservationConsumed() && isCorporate();
    }

    public boolean isRentByMask() {
        return (TypeMask & SimpleShipment.ShipmentTypes.Rent.getValue()) > 0;
    }

    public boolean isServiceOrder() {
        // Any positive id counts as a service order, and zero or a negative id does not.
        return ServiceOrderId > 0;
    }
}
