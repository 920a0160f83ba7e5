/*
 * Each constant carries a fixed integer code from 1 to 4, which getValue returns. It differs from
 * ordinal(), which starts at 0.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Condition-questionnaire question types (ObjStateQuestion.Type, ConditionState keys).
 */
public enum ShipmentActionTypes {
    ObjDirty(1),
    ObjDamaged(2),
    ParkedIncorrectly(3),
    StopUsageInPaidDumpZone(4);

    private final int value;

    ShipmentActionTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
