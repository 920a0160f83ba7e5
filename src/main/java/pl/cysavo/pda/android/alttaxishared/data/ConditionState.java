/*
 * Serializable answer state for one checked condition: the checked flag, comment, photos, numeric
 * answer type and result, and how any problem found is classified and routed.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class ConditionState implements Serializable {
    public boolean Checked;
    public String Comment;
    public ArrayList<String> Photos;
    public ArrayList<String> PhotoPaths;
    public int AnswerType;
    public Integer Result;
    public boolean ProblemDoesNotExist;
    public boolean RedirectProblemToFleetManager;
    public ServiceProblem.ServiceProblemType ProblemType;
    public KnownDamage.VehicleElementTypes VehicleElementType;

    public ConditionState() {
    }

    /**
     * Sets only the answer type; the other fields keep Java defaults, so booleans are false,
     * Result is null and the lists are null.
     */
    public ConditionState(int answerType) {
        this.AnswerType = answerType;
    }

    public ConditionState(ConditionState otherConditionState) {
        // Field copying is handed to ObjectCopyHelper.copyFields, so whether the Photos and
        // PhotoPaths lists end up shared or copied depends on that helper.
        ObjectCopyHelper.copyFields(otherConditionState, this, ConditionState.class);
    }

    @Override
    public String toString() {
        return "ConditionState{" +
                "Checked=" + Checked +
                ", Comment='" + Comment + '\'' +
                ", Photos=" + Photos +
                ", PhotoPaths=" + PhotoPaths +
                ", AnswerType=" + AnswerType +
                ", Result=" + Result +
                ", ProblemDoesNotExist=" + ProblemDoesNotExist +
                ", RedirectProblemToFleetManager=" + RedirectProblemToFleetManager +
                ", ProblemType=" + ProblemType +
                ", VehicleElementType=" + VehicleElementType +
                '}';
    }
}
