/*
 * Carries shipment, object, an event code and free text for a rent info log entry, with the Events
 * enum mapping codes to names.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry wysyłki informacji do logu
 */
public class SendRentInfoLogParams {
    public int ShipmentId;
    public int ObjId;
    public int Event;
    public String Data;

    public SendRentInfoLogParams(int shipmentId, int objId, Events event, String data) {
        ShipmentId = shipmentId;
        ObjId = objId;
        // Stores the event's int value, for example 4 for Command_sent_via_GPRS; a null event
        // throws here.
        Event = event.value;
        Data = data;
    }

    public enum Events {
        Unknown(0),
        Obj_reached_by_GPS_but_BT_not_ranging(1),
        BT_ranging_but_not_connected(2),
        BT_Connected_But_Trash_Data(3),
        Command_sent_via_GPRS(4);

        Events(int value) {
            this.value = value;
        }

        public final int value;

        /**
         * Scans all values and returns null for a code with no match, such as 9.
         */
        public static Events fromValue(int value) {
            for (Events srcType : Events.values()) {
                if (srcType.value == value) {
                    return srcType;
                }
            }
            return null;
        }
    }
}
