/*
 * Shows a card for one object, or an object pair, with a list of condition questions, and collects
 * their answers. bindObjects sets the titles, builds one ConditionQuestionView per
 * ObjStateQuestion and replays states queued by setConditionState before those views existed.
 * setObjStateData supplies the initial states that addQuestions reads while building views. Each
 * question view reports changes through onConditionStateChanged, which revalidates all questions
 * and forwards the result to the ValidationListener. validate, getCurrentObjStateData and
 * findConditionView cast every container child, so the container must hold only
 * ConditionQuestionView instances.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

public class ObjStateView extends FrameLayout implements ConditionQuestionView.ConditionStateListener {
    protected Logger logger = LoggerFactory.getLogger(getClass());
    private TextView nameText;
    private TextView subNameText;
    private MaterialCardView cardView;
    private LinearLayout conditionContainer;
    private KnownDamagesView knownDamagesView;
    /**
     * Starts non-null so addQuestions can look up initial states even if setObjStateData is never
     * called.
     */
    private ObjStateData objStateData = new ObjStateData();
    /**
     * Holds condition states set before bindObjects created a view of their type. bindObjects
     * replays them; those that still have no view of their type stay in the list.
     */
    private ArrayList<ConditionState> pendingConditionStates = new ArrayList<>();

    /**
     * Handed to each question view only when addQuestions creates it, so setListener must come
     * before bindObjects for question views to receive it; onConditionStateChanged reads the
     * current value each time.
     */
    private ValidationListener listener;

    /**
     * Kept so views built later by addQuestions follow the last setSeparatorsVisibleIfAny call.
     */
    private boolean separatorsVisible = true;

    public interface ValidationListener extends ConditionQuestionView.QuestionListener {
        void onValidationChanged(boolean isValid);
    }

    public ObjStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View inflater = FrameLayout.inflate(getContext(), R.layout.viewObjState, null);
        nameText = inflater.findViewById(R.id.objStateName);
        subNameText = inflater.findViewById(R.id.objStateSubName);
        cardView = inflater.findViewById(R.id.objStateCard);
        conditionContainer = inflater.findViewById(R.id.objStateQuestions);
        knownDamagesView = inflater.findViewById(R.id.objStateKnownDamages);

        addView(inflater);
    }

    /**
     * Appends to whatever the container already holds, and registers this view as each question's
     * state listener so answer changes trigger revalidation.
     */
    private void addQuestions(ObjStateData objStateData, ArrayList<ObjStateQuestion> questions) {
        for (ObjStateQuestion question : questions) {
            ConditionQuestionView conditionQuestionView = new ConditionQuestionView(getContext());
            conditionQuestionView.setQuestionListener(listener);
            conditionQuestionView.setConditionStateListener(this);
            // The last question never shows a separator; the check compares by reference with the
            // list's last element, so with questions A, B, C only A and B can show one.
            conditionQuestionView.setSeparatorVisible(separatorsVisible && question != questions.get(questions.size() - 1));
            conditionContainer.addView(conditionQuestionView);

            ConditionState state = null;
            if (objStateData != null) {
                state = objStateData.getConditionState(question.Type);
            }

            conditionQuestionView.bind(question, state);
        }
    }

    @Override
    public void onConditionStateChanged() {
        boolean valid = validate(true, false);
        if (listener != null) {
            logger.info("ObjStateView: validation state changed - " + valid + ", listener - " + listener);
            listener.onValidationChanged(valid);
        }else {
            logger.error("ObjStateView: validation state changed but there was no registered listener!");
        }
    }

    public boolean validate(boolean doUpdateViews, boolean isStrict) {
        boolean ret = true;

        // Uses &= rather than && so every child is validated and its views updated even after an
        // earlier one fails; an empty container yields true.
        for (int i=0; i<conditionContainer.getChildCount(); i++) {
            ConditionQuestionView conditionQuestionView = (ConditionQuestionView) conditionContainer.getChildAt(i);
            ret &= conditionQuestionView.validate(doUpdateViews, isStrict);
        }

        return ret;
    }

    public ObjStateData getCurrentObjStateData() {
        // Builds a fresh map from the views' current states; views sharing a type keep the later
        // one's state, and states still queued in pendingConditionStates are not included.
        ObjStateData objStateData = new ObjStateData();
        objStateData.ConditionStates = new HashMap<>();

        for (int i=0; i<conditionContainer.getChildCount(); i++) {
            ConditionQuestionView questionView = (ConditionQuestionView) conditionContainer.getChildAt(i);
            objStateData.ConditionStates.put(questionView.getType(), questionView.getConditionState());
        }

        return objStateData;
    }

    private void applyConditionStates(ObjStateData objStateData) {
        // Does nothing until bindObjects has created question views; before then the data reaches
        // the views only through addQuestions. States whose type has no view are dropped here,
        // while setConditionState queues them.
        if (objStateData != null && objStateData.ConditionStates != null && conditionContainer != null && conditionContainer.getChildCount() > 0) {
            for (int type:objStateData.ConditionStates.keySet()) {
                ConditionQuestionView conditionQuestionView = findConditionView(type);
                if (conditionQuestionView != null)
                    conditionQuestionView.setConditionState(objStateData.ConditionStates.get(type));
            }
        }
    }

    private ConditionQuestionView findConditionView(int type) {
        for (int i=0; i<conditionContainer.getChildCount(); i++) {
            ConditionQuestionView conditionQuestionView = (ConditionQuestionView) conditionContainer.getChildAt(i);
            if (conditionQuestionView.getType() == type) {
                return conditionQuestionView;
            }
        }

        return null;
    }

    public void flattenCard() {
        // The cast requires the card's parent to be a LinearLayout; margins and corner radius are
        // both zeroed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        cardView.setLayoutParams(params);
        cardView.setRadius(0f);
    }

    public void bindObjects(ClientObjDataExtended objectData, ClientObjDataExtended relatedObjectData, ArrayList<ObjStateQuestion> questions) {
        // With a related object, the vehicle's name is the title and the other name the subtitle:
        // if objectData is a vehicle it supplies the title, otherwise relatedObjectData does.
        // objectData must be non-null on this branch.
        if (relatedObjectData != null) {
            nameText.setText(objectData.isVehicle() ? objectData.ObjName : relatedObjectData.ObjName);
            subNameText.setText(objectData.isVehicle() ? relatedObjectData.ObjName : objectData.ObjName);
        } else {
            // Without a related object the title hides when the name is null or empty, and the
            // subtitle is always hidden.
            nameText.setText(objectData != null ? objectData.ObjName : null);
            nameText.setVisibility(!TextUtils.isEmpty(nameText.getText()) ? VISIBLE : GONE);
            subNameText.setVisibility(GONE);
        }

        addQuestions(objStateData, questions);
        // The queue is copied and cleared first because setConditionState adds still unmatched
        // states back to the same list, which would break iterating over it.
        ArrayList<ConditionState> replayConditionStates = new ArrayList<>(pendingConditionStates);
        pendingConditionStates.clear();
        for (ConditionState conditionState : replayConditionStates) {
            setConditionState(conditionState);
        }
    }

    public void setConditionState(ConditionState conditionState) {
        // A state whose AnswerType has no view yet waits for the next bindObjects call.
        if (findConditionView(conditionState.AnswerType) != null)
            findConditionView(conditionState.AnswerType).setConditionState(conditionState);
        else
            pendingConditionStates.add(conditionState);
    }

    public void setKnownDamages(KnownDamageList knownDamages) {
        this.knownDamagesView.setKnownDamages(knownDamages);
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
        logger.info("setQuestionListener: " + (listener != null ? listener.toString() : null));
    }

    public void setObjStateData(ObjStateData objStateData) {
        this.objStateData = objStateData;
        // Also pushes the states into any existing question views, so it takes effect whether
        // called before or after bindObjects.
        applyConditionStates(objStateData);
    }

    public void setSeparatorsVisibleIfAny(boolean separatorsVisible) {
        this.separatorsVisible = separatorsVisible;

        if (conditionContainer != null) {
            // Stops before the last child so the final question keeps its separator hidden.
            for (int i=0; i<conditionContainer.getChildCount()-1; i++) {
                ((ConditionQuestionView) conditionContainer.getChildAt(i)).setSeparatorVisible(separatorsVisible);
            }
        }
    }
}
