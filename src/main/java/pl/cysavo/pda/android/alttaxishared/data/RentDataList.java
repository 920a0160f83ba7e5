/*
 * A list of rents with queries over the whole set or over the rents tied to one object id. A rent
 * is tied to an object when its own ObjId matches, or when any of its BTData entries carries that
 * ObjId. The per-object state methods get their rents through getDataForObj, which applies this
 * rule. The aggregate checks return true as soon as any element's RentData status method does, and
 * the earliest and latest lookups compare UserStartTime.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

public class RentDataList extends ArrayList<RentData> {
    /**
     * Returns the first match in list order, so among duplicate ids the earlier element wins.
     * Returns null when nothing matches.
     */
    public RentData getByShipmentId(int shipmentId) {
        for (RentData rent : this) {
            if (rent.ShipmentId == shipmentId) {
                return rent;
            }
        }

        return null;
    }

    public BTCarControlServiceData getBTDataByNFCUUID(String uuid) {
        if (uuid != null) {
            for (RentData rent : this) {
                if (rent != null && rent.BTData != null) {
                    for (BTCarControlServiceData btData : rent.BTData) {
                        // The uuid is compared case-insensitively against either NFC slot. The
                        // first matching entry across all rents is returned, and a null uuid or no
                        // match gives null.
                        if ((btData.NFC1 != null && btData.NFC1.toLowerCase().equals(uuid.toLowerCase()))
                                || (btData.NFC2 != null && btData.NFC2.toLowerCase().equals(uuid.toLowerCase()))) {
                            return btData;
                        }
                    }
                }
            }
        }

        return null;
    }

    public RentDataList(List<RentData> list) {
        super(list);
    }

    public RentDataList() {
    }

    public boolean isReservationConsumed() {
        for (RentData singleRent : this) {
            if (singleRent.isReservationConsumed()) {
                return true;
            }
        }

        return false;
    }

    public boolean isCorporateReservationConsumed() {
        for (RentData singleRent : this) {
            if (singleRent.isCorporateReservationConsumed()) {
                return true;
            }
        }

        return false;
    }

    public boolean isObjReserved(boolean checkDateOfReservation) {
        // Any active or consumed rent anywhere in the list means nothing counts as reserved.
        if (isActiveUsage() || isReservationConsumed()) {
            return false;
        }

        // Without the date check, a list with no active or consumed rent counts as reserved,
        // including an empty list.
        if (!checkDateOfReservation) {
            return true;
        }

        // With the date check, a rent qualifies only if its reservation start is at or before its
        // own CurrentDateTime.
        for (RentData singleRent : this) {
            if (!singleRent.isActiveUsage() && !singleRent.isReservationConsumed() &&
                    !singleRent.CurrentDateTime.isBefore(singleRent.ReservationStartDateTime)) {
                return true;
            }
        }

        return false;
    }

    public boolean isActiveUsage() {
        for (RentData singleRent : this) {
            if (singleRent.isActiveUsage()) {
                return true;
            }
        }

        return false;
    }

    public boolean isActiveCorporateUsage() {
        for (RentData singleRent : this) {
            if (singleRent.isActiveCorporateUsage()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Among active or consumed rents, keeps the one with the latest UserStartTime. On a tie the
     * earlier element in the list stays.
     */
    public RentData getLastActiveRent() {
        RentData r = null;
        for (RentData singleRent : this) {
            if (singleRent.isActiveUsage() || singleRent.isReservationConsumed()) {
                if (r == null) {
                    r = singleRent;
                } else {
                    if (singleRent.UserStartTime.isAfter(r.UserStartTime)) {
                        r = singleRent;
                    }
                }
            }
        }

        return r;
    }

    /**
     * Builds a new list in the original order. A rent is added once even when several of its BT
     * entries match.
     */
    public RentDataList getDataForObj(int objId) {
        RentDataList list = new RentDataList();
        for (RentData singleRent : this) {
            boolean includeRent = singleRent.ObjId == objId;
            if (singleRent.BTData != null) {
                for (BTCarControlServiceData singleBTData : singleRent.BTData) {
                    if (singleBTData.ObjId == objId) {
                        includeRent = true;
                        break;
                    }
                }
            }

            if (includeRent) {
                list.add(singleRent);
            }
        }

        return list;
    }

    /**
     * Uses the same matching as getDataForObj but keeps the earliest UserStartTime, and the first
     * element wins on a tie.
     */
    public RentData getFirstRentFor(int objId) {
        RentData res = null;
        for (RentData singleRent : this) {
            boolean includeRent = singleRent.ObjId == objId;
            if (singleRent.BTData != null) {
                for (BTCarControlServiceData singleBTData : singleRent.BTData) {
                    if (singleBTData.ObjId == objId) {
                        includeRent = true;
                        break;
                    }
                }
            }

            if (includeRent) {
                if (res == null) {
                    res = singleRent;
                } else {
                    if (singleRent.UserStartTime.isBefore(res.UserStartTime)) {
                        res = singleRent;
                    }
                }
            }
        }

        return res;
    }

    public boolean isNoRentState(int objId) {
        return getFirstRentFor(objId) == null;
    }

    public boolean isObjReservedState(int objId) {
        // Active usage and consumption take precedence. Otherwise any tied rent with a reservation
        // start counts, so together with isReservationConsumedState at most one of the three state
        // checks is true.
        if (isActiveUsageState(objId) || isReservationConsumedState(objId)) {
            return false;
        }

        for (RentData singleRent : getDataForObj(objId)) {
            if (singleRent.ReservationStartDateTime != null) {
                return true;
            }
        }

        return false;
    }

    public boolean isActiveUsageState(int objId) {
        for (RentData singleRent : getDataForObj(objId)) {
            if (singleRent.isActiveUsage()) {
                return true;
            }
        }

        return false;
    }

    public boolean isReservationConsumedState(int objId) {
        // Active usage overrides consumption, which keeps this state apart from
        // isActiveUsageState.
        if (isActiveUsageState(objId)) {
            return false;
        }

        for (RentData singleRent : getDataForObj(objId)) {
            if (singleRent.isReservationConsumed()) {
                return true;
            }
        }

        return false;
    }

    public RentData getFirstRentFor(VehicleType type) {
        if (type == null) {
            return null;
        }

        for (RentData singleRent : this) {
            // Resolves each rent's object through the app-wide AppContext singleton and matches on
            // ObjType. The first match in list order is returned, not the earliest by time.
            ClientObjData data = AppContext.getInstance().getClientObjData(singleRent.ObjId);
            if (data != null && data.ObjType == type.getValue()) {
                return singleRent;
            }
        }
        return null;
    }

    public RentData getFirstRentBefore(Date time) {
        RentData res = null;
        for (RentData singleRent : this) {
            // Compares epoch milliseconds strictly. Among the rents that start before the given
            // time, the one with the earliest UserStartTime is returned.
            if (singleRent.UserStartTime.toDate().getTime() < time.getTime()) {
                if (res == null) {
                    res = singleRent;
                } else {
                    if (singleRent.UserStartTime.isBefore(res.UserStartTime)) {
                        res = singleRent;
                    }
                }
            }
        }

        return res;
    }

    public boolean isAnythingAtLeastReserved() {
        for (RentData singleRent : this) {
            // A rent with the Rent bit in TypeMask counts whether or not it has started.
            if (singleRent.isObjReserved() || singleRent.isRentByMask()) {
                return true;
            }
        }

        return false;
    }

    public RentData getExtendableRent() {
        // Returns the first extendable rent in list order.
        for (RentData singleRent : this) {
            if (singleRent.canBeExtended()) {
                return singleRent;
            }
        }

        return null;
    }
}
