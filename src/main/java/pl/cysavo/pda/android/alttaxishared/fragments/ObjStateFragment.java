/*
 * Shows an object's condition questions in an ObjStateView and submits the answers. bindQuestions
 * keeps the object and questions and gives the view copies in which the incorrect-parking photo
 * option is turned off. The photo is instead demanded in submitForm, which opens DescribeActivity
 * for it and holds back the submit until a photo exists. setData may run before or after
 * initViews, which rebinds whatever was stored. The view's validation results switch the submit
 * button on and off. applyConditionState feeds back an edited state and can trigger a submit.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.text.TextUtils;
import android.view.View;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine.SuccessCallback;
import app.util.DelayedCalls;

import pl.cysavo.pda.android.alttaxishared.activities.DescribeActivity;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.views.ObjStateView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.ShipmentActionTypes;

public class ObjStateFragment extends AsyncDialogFragment implements ObjStateView.ValidationListener {

    public static ObjStateFragment newInstance() {
        return new ObjStateFragment();
    }

    /**
     * Object being described; its ObjName is the subject passed to DescribeActivity.
     */
    private ClientObjDataExtended objData;
    /**
     * Questions as the caller passed them, with SupportsPhoto unchanged; submitForm checks these,
     * not the copies given to the view.
     */
    private ObjStateQuestionList questions;
    private ObjStateView objStateView;

    @Override
    public void onDescriptionRequested(ObjStateQuestion question) {
        // Starts DescribeActivity for one question, using that question's current condition state
        // from the view.
        ConditionState state = getCurrentObjStateData().getConditionState(question.Type);

        String hint = "";

        // The hint is built from the add-photo and add-comment strings for whichever the question
        // supports.
        if (question.SupportsPhoto) {
            hint += getString(R.string.add_photo);
        }

        if (question.SupportsComment) {
            // With both supported, the comment part is joined with a space, the lower-cased
            // conjunction and the lower-cased add-comment text. With comment only, add-comment is
            // used unchanged.
            hint += (TextUtils.isEmpty(hint) ? getString(R.string.add_comment) : " " + getString(R.string.conjunction).toLowerCase() + " " + getString(R.string.add_comment).toLowerCase());
        }

        DescribeActivity.LaunchParams params = new DescribeActivity.LaunchParams(state, question);
        // The describe screen is asked to take a single photo.
        params.singlePhoto = true;

        // The button uses AddDescriptionButtonText when the state has no comment and no photos
        // (null or empty list), else EditDescriptionButtonText.
        DescribeActivity.start(
                getActivity(),
                702,
                state.Comment == null &&
                (state.PhotoPaths == null || state.PhotoPaths.size() <= 0)
                        ? question.AddDescriptionButtonText
                        : question.EditDescriptionButtonText,
                objData.ObjName,
                hint,
                params);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_obj_state;
    }

    @Override
    protected int getToolbarResId() {
        return R.string.back;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.obj_state_submit;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.obj_state_title);
    }

    // An incorrect-parking question that supports photos needs one before the form is submitted.
    @Override
    protected void submitForm() {
        boolean hasCriticalUnansweredQuestionWithoutPhoto = false;

        // A null question list loops over an empty one, so the form is submitted directly.
        for(ObjStateQuestion question : questions != null ? questions : new ObjStateQuestionList()) {
            // Only the first incorrect-parking question with photo support and no stored photo
            // opens the describe screen; the loop then breaks.
            if (question.Type == ShipmentActionTypes.ParkedIncorrectly.getValue()
                    && question.SupportsPhoto
                    && (getCurrentObjStateData()
                    .getConditionState(ShipmentActionTypes.ParkedIncorrectly.getValue()).PhotoPaths == null
                    || getCurrentObjStateData()
                    .getConditionState(ShipmentActionTypes.ParkedIncorrectly.getValue()).PhotoPaths.size() == 0)) {
                onDescriptionRequested(question);
                hasCriticalUnansweredQuestionWithoutPhoto = true;
                break;
            }
        }

        if (!hasCriticalUnansweredQuestionWithoutPhoto) {
            // Reached only when no incorrect-parking photo is missing.
            super.submitForm();
        }
    }

    @Override
    protected void initViews(View view) {
        objStateView = (ObjStateView) view.findViewById(R.id.obj_state_view);
        objStateView.flattenCard();
        objStateView.setListener(this);
        objStateView.setSeparatorsVisibleIfAny(false);

        // Rebinds data stored by setData before the view was created.
        bindQuestions(objData, questions);
    }

    @Override
    public void onValidationChanged(boolean isValid) {
        // The view reports validity after changes, so the submit button follows it.
        submitButton.setEnabled(isValid);
    }

    public ObjStateData getCurrentObjStateData() {
        return objStateView.getCurrentObjStateData();
    }

    /**
     * Puts a condition state returned from outside into the view. When check is true and the view
     * validates, a submit is scheduled through DelayedCalls with zero delay rather than called
     * directly.
     */
    public void applyConditionState(ConditionState state, boolean check) {
        objStateView.setConditionState(state);

        if (check && objStateView.validate(true, false)) {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    ObjStateFragment.this.submitForm();
                }
            }, 0L);
        }
    }

    public void setData(ClientObjDataExtended data, ObjStateQuestionList questions) {
        bindQuestions(data, questions);
    }

    /**
     * Stores the raw data and questions, then passes the view a list where incorrect-parking photo
     * questions are copies with SupportsPhoto off.
     */
    private void bindQuestions(ClientObjDataExtended data, ObjStateQuestionList questions) {
        this.objData = data;
        this.questions = questions;

        ObjStateQuestionList avoidedPhotoQuestions = new ObjStateQuestionList();

        if (questions != null) {
            for (ObjStateQuestion q : questions) {
                // The photo for incorrect parking is asked for on submit, not inline.
                if (q.Type == ShipmentActionTypes.ParkedIncorrectly.getValue() && q.SupportsPhoto) {
                    // Copying leaves the caller's question untouched, so this.questions still
                    // reports photo support for submitForm.
                    q = new ObjStateQuestion(q);
                    q.SupportsPhoto = false;
                }

                avoidedPhotoQuestions.add(q);
            }
        }

        // Before initViews the view is null; binding then happens in initViews from the stored
        // fields.
        if (objStateView != null) {
            objStateView.bindObjects(null, null, avoidedPhotoQuestions);
        }
    }

    @Override
    public DeletableImageView getDeletableImage() {
        return null;
    }

    @Override
    public View getPreviewContainer() {
        return null;
    }

    /**
     * Confirmation requests are not handled; the callback is never called here.
     */
    @Override
    public void requestConfirmation(int requestCode, SuccessCallback<Boolean> callback) {

    }
}
