package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One event (alarm or warning) of an object raised by a rule. Lat/Lon are millionths of a degree.
 */
public class ClientSimpleEventData implements Serializable {
    // RuleType values
    public static final int RULE_TYPE_SPEEDING = 1;
    public static final int RULE_TYPE_EXCEED = 2;

    public int ObjId;
    public DateTime StartTime;
    public DateTime StopTime;
    public String EventName;
    public String DisplayedEventName;
    public int Action;
    public boolean HasRuleAreas;
    public boolean IsChecked;
    public int StartRecId;
    public int StopRecId;
    public int RuleId;
    public int Lon;
    public int Lat;
    public int ChangeId;
    public long NewEventRecId;
    public String EventExternalName;
    public DateTime LastChange;
    public DateTime LastCheckTime;
    public String LastCheckUserName;
    public int RuleType;
    public int AnalogConditionValueRelation;
    public int RoadSpeedLimit;
    public int EventSpeed;
    public int GpsSpeed;
    public boolean IsArchived;
    public boolean IsCorridorInside;
    public int Owner;
    public int UserId;
    public String ObjName;
    public boolean IsSelected;
    public String StartRec;
    public String StopRec;
    public String PosName;
    public String EventTypes;
    public int StartSensorRota;
    /**
     * The rule that raised the event, joined in on the client (not stored, not sent).
     */
    public transient DbEventData dbEventData;

    public ClientSimpleEventData() {
    }

    /**
     * An event of several exceeded limits at once (EventTypes lists them).
     */
    public boolean isExceed() {
        return RuleType == RULE_TYPE_EXCEED;
    }

    public boolean isSpeedingEvent() {
        return RuleType == RULE_TYPE_SPEEDING;
    }
}
