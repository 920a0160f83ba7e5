/*
 * Keeps condition states in a map keyed by condition-type id. The map is created lazily on the
 * first set, and readers treat a null map as empty. getCopyWithoutPhotoData builds a new map of
 * new ConditionState objects with Photos set to null, so the source states keep their photos.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Dane statusów pogrupowanych dla obiektów.
 */
public class ObjStateData implements Serializable {

    public HashMap<Integer, ConditionState> ConditionStates;

    /**
     * If the source map is null, the copy's map also stays null rather than becoming empty.
     */
    public static ObjStateData getCopyWithoutPhotoData(ObjStateData objStateData) {

        ObjStateData copy = new ObjStateData();
        if (objStateData.ConditionStates == null)
            return copy;

        copy.ConditionStates = new HashMap<>();
        for (int i : objStateData.ConditionStates.keySet()) {
            ConditionState condition = objStateData.ConditionStates.get(i);
            ConditionState conditionCopy = new ConditionState(condition);
            conditionCopy.Photos = null;
            copy.ConditionStates.put(i, conditionCopy);
        }
        return copy;
    }

    public ConditionState getConditionState(int objConditionsTypeId) {

        if (ConditionStates == null)
            return null;

        // Returns null both when no map exists yet and when the key is absent.
        return ConditionStates.get(objConditionsTypeId);
    }

    public void setConditionState(int objConditionsTypeId, ConditionState conditionState) {

        if (ConditionStates == null)
            ConditionStates = new HashMap<>();

        ConditionStates.remove(objConditionsTypeId);
        ConditionStates.put(objConditionsTypeId, conditionState);
    }

    @Override
    public String toString() {

        // Each entry is written as {key, state} followed by a newline, all wrapped in
        // ObjStateData{ConditionStates=...}.
        String str = "ObjStateData{ConditionStates=";

        if (ConditionStates != null) {
            for (int i: ConditionStates.keySet()) {
                str += "{" + i + ", " + ConditionStates.get(i) + "}\n";
            }
        }

        str += "}";

        return str;
    }
}
