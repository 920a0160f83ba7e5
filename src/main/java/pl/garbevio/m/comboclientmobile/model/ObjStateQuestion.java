/*
 * One questionnaire question, plus two nested enums that give int codes. The class stores those
 * codes as plain ints, not as enum values, so code reading them compares against each constant's
 * value. The copy constructor duplicates a question field by field.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * A question of the condition questionnaire shown when a rent starts, stops or a problem is
 * reported. Type is a ShipmentActionTypes value; AnswerType an AnswerTypes value.
 */
public class ObjStateQuestion implements Serializable {
    /**
     * Codes stored in the AnswerType field. No lookup from int back to the enum exists here.
     */
    public enum AnswerTypes {
        Bool(0),
        FiveFaces(1);

        public final int value;

        AnswerTypes(int value) {
            this.value = value;
        }
    }

    /**
     * Codes 0 to 4 for the questionnaire's situation. No field here has this type; instead, the
     * three Is*Questionnaire flags mark which questionnaires a question belongs to.
     */
    public enum QuestionnaireModes {
        StartUsage(0),
        StopUsage(1),
        StopStartUsage(2),
        Cancel(3),
        ReportProblem(4);

        public final int value;

        QuestionnaireModes(int value) {
            this.value = value;
        }
    }

    public int IndexId;
    public int Type;
    public int AnswerType;
    public String FirstLine;
    public String ExtendedDescription;
    public String AdditionalInfo;
    public String AddDescriptionButtonText;
    public String EditDescriptionButtonText;
    public String PhotoBase64String;
    /**
     * RequiredToProceed and RequiredToResign are independent flags, so a question can need an
     * answer on either path, both or neither.
     */
    public boolean RequiredToProceed;
    public boolean RequiredToResign;
    public boolean IsDescriptionCheckedExclusive;
    public boolean SupportsComment;
    public boolean SupportsPhoto;
    public boolean CheckedByDefault;
    public boolean IsRentStartQuestionnaire;
    public boolean IsRentStopQuestionnaire;
    public boolean IsRentStopStartQuestionnaire;

    public ObjStateQuestion() {
    }

    /**
     * Copies every field one by one. A field added to the class must also be added here, or copies
     * silently lose it. q must not be null.
     */
    public ObjStateQuestion(ObjStateQuestion q) {
        IndexId = q.IndexId;
        Type = q.Type;
        AnswerType = q.AnswerType;
        FirstLine = q.FirstLine;
        ExtendedDescription = q.ExtendedDescription;
        AdditionalInfo = q.AdditionalInfo;
        AddDescriptionButtonText = q.AddDescriptionButtonText;
        EditDescriptionButtonText = q.EditDescriptionButtonText;
        PhotoBase64String = q.PhotoBase64String;
        RequiredToProceed = q.RequiredToProceed;
        RequiredToResign = q.RequiredToResign;
        IsDescriptionCheckedExclusive = q.IsDescriptionCheckedExclusive;
        SupportsComment = q.SupportsComment;
        SupportsPhoto = q.SupportsPhoto;
        CheckedByDefault = q.CheckedByDefault;
        IsRentStartQuestionnaire = q.IsRentStartQuestionnaire;
        IsRentStopQuestionnaire = q.IsRentStopQuestionnaire;
        IsRentStopStartQuestionnaire = q.IsRentStopStartQuestionnaire;
    }
}
