/*
 * A plain serializable record of one event rule's settings, with no logic of its own. Its fields
 * cover the rule's scope (object, group, company), kind and action, a point and speed or distance
 * limits, a validity window, the message texts for each channel, and links to neighbouring rules.
 * ClientSimpleEventData carries one of these in its transient dbEventData field, so it is attached
 * on the client and not sent along with the event.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * An event rule as stored on the server (table DbEventData).
 */
public class DbEventData implements Serializable {
    public int EventId;
    public int EventObjId;
    public int EventGroupId;
    public int EventCompanyId;
    public int EventObjHardware;
    public int EventType;
    public int EventAction;
    public String EventName;
    public String ComplementaryEventName;
    public String EventNote;
    public int EventLongitude;
    public int EventLatitude;
    public String EventIdent;
    public int EventSpeed;
    public int EventSpeedRelation;
    public double EventDist;
    public String EventSensorBin;
    public int EventState;
    /**
     * The validity window is split across several fields: dates as DateTime, days of week, times,
     * geo area and sensors as strings, and a mode number. Each must be read with the others.
     */
    public DateTime EventValidityFromDate;
    public DateTime EventValidityToDate;
    public String EventValidityInDaysOfWeek;
    public String EventValidityInGeoArea;
    public String EventValidityFromTime;
    public String EventValidityToTime;
    public int EventValidityTimeMode;
    public DateTime EventInsertTime;
    public int EventComboPointId;
    public int EventComboPointGroupId;
    public int EventUserId;
    public int EventInterval;
    public int EventOwner;
    public int EventExecutionPriority;
    public int EventIdlePeriod;
    public int SignalTypeId;
    public int EventPriority;
    public int EventUpDownContinue;
    public String MessageText;
    public String CreatedBy;
    public String SmsMessageText;
    public String ComplSmsMessageText;
    public String EmailMessageText;
    public String ComplEMailMessageText;
    public int EventAnalysisHistoryPeriod;
    public String EventValiditySensors;
    public int EventCreationSource;
    public int EventIdlePeriodEventRecMode;
    public int EventAutoEndPeriod;
    public int EventAnalogStopTolerance;
    public int EventSensorBinOperator;
    public int EventAnalysisHistoryPeriodType;
    public int EventSensorBinInputMaskOperationMode;
    public int EventGenerationModeMask;
    public String EventValidityScript;
    /**
     * This flag sits beside EventValidityScript, and nothing in the class keeps the two in step.
     * Change them together.
     */
    public boolean IsEventValidityScriptValid;
    public String EventExternalName;
    public boolean PreventTypeMessageProcessing;
    public int SuccessorEventId;
    public int PredecessorEventId;
    public int EventRecPriority;
    public int EventValidityScriptExecutionMode;
    public int EventNavServerType;

    public DbEventData() {
    }
}
