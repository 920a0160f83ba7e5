/*
 * Reports the outcome of an action on an object: shipment, object, action, result, medium and a
 * millisecond count, all stored as ints. Three nested enums map each int code to a named value and
 * back. Each fromValue scans the values and returns null for an unknown code.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania Końcowej relacji o wykonaniu operacji
 */
public class ObjActionExecutedParams {
    public int ShipmentId;
    public int ObjId;
    public int Action;
    public int Result;
    public int Milis;
    public int Medium;

    /**
     * The constructor takes medium before milis, the reverse of the field order, so arguments must
     * follow this parameter list.
     */
    public ObjActionExecutedParams(int shipmentId, int objId, int action, int result, int medium, int milis) {
        ShipmentId = shipmentId;
        ObjId = objId;
        Action = action;
        Result = result;
        Milis = milis;
        Medium = medium;
    }

    public enum Results {
        Uknown(0),
        Success(1),
        Error(2);

        public final int value;

        Results(int value) {
            this.value = value;
        }

        /**
         * Linear search over the values: 2 gives Error, 5 gives null, so callers must handle null.
         */
        public static Results fromValue(int value) {
            for (Results result : Results.values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return null;
        }
    }

    public enum Mediums {
        Unknown(0),
        BT(1),
        Internet(2);

        public final int value;

        Mediums(int value) {
            this.value = value;
        }

        /**
         * Same lookup as Results: 1 gives BT, and any code outside 0 to 2 gives null.
         */
        public static Mediums fromValue(int value) {
            for (Mediums medium : Mediums.values()) {
                if (medium.value == value) {
                    return medium;
                }
            }
            return null;
        }
    }

    public enum Actions {
        Unknown(0),
        Open(1),
        Close(2),
        OpenLocksAndStarterLock(3),
        OpenStarterLock(4),
        MakeCoffee(5);

        public final int value;

        Actions(int value) {
            this.value = value;
        }

        /**
         * Same lookup: 3 gives OpenLocksAndStarterLock, and 9 gives null.
         */
        public static Actions fromValue(int value) {
            for (Actions action : Actions.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }
    }
}
