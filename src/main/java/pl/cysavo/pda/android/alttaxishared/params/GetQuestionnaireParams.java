/*
 * Collects shipment, object, found beacons, questionnaire mode, an unconditional-finish flag and
 * culture for a questionnaire request.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

/** Parametry żądania ankiety stanu auta */
public class GetQuestionnaireParams {
    public int ShipmentId;
    public int ObjId;
    public String FoundBeacons;
    /**
     * Holds the int code of a QuestionnaireModes value, not the enum itself.
     */
    public int Mode;
    public boolean FinishUnconditionally;
    public String Culture;

    public GetQuestionnaireParams(int shipmentId, int objId, String foundBeacons,
                                  ObjStateQuestion.QuestionnaireModes mode, boolean finishUnconditionally, String culture) {
        ShipmentId = shipmentId;
        ObjId = objId;
        FoundBeacons = foundBeacons;
        // The enum is reduced to its int value, so mode must not be null or the constructor
        // throws.
        Mode = mode.value;
        FinishUnconditionally = finishUnconditionally;
        Culture = culture;
    }
}
