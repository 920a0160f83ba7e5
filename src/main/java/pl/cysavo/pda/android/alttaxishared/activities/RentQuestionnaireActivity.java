/*
 * Runs the rent start or stop questionnaire screen. launch() packs rent data and flags into an
 * Intent, and setupContent reads the flags back and wires the views. onSelneRiaDataReady requests
 * known damages and the questionnaire, and showQuestions sorts the questions and binds them into
 * ObjStateView; an offline, non-retryable failure makes filterQuestionnaire build the list from
 * the object's embedded questions instead. Confirm validates and hands the collected ObjStateData
 * to the subclass's submitQuestionnaire, while cancel, back and toolbar navigation end in
 * finishWithResult. The three flags survive recreation through onSaveInstanceState and
 * restoreState.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.ObjStateView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.ShipmentActionTypes;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

/**
 * Subclasses supply the title, button labels, start or stop mode, object description and the
 * actual submission; this class keeps the shared flow and lifecycle.
 */
public abstract class RentQuestionnaireActivity extends BaseOrderActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, ObjStateView.ValidationListener, NetworkMonitor.NetworkListener
{
    /**
     * Returned by getDeletableImage; onBackPressed checks its visibility before treating back as
     * cancel.
     */
    protected DeletableImageView photoView;

    private TextView headerText;

    private ObjStateView objStateView;

    private MaterialButton confirmButton;
    private MaterialButton cancelButton;

    /**
     * Its listener only relabels the confirm button; the questionnaire mode and the value passed
     * to submitQuestionnaire come from the stopStart field.
     */
    private Switch stopStartSwitch;

    /**
     * These three flags are read from the launch Intent in setupContent and overwritten by
     * restoreState; lowFuelLevel drives shouldBindService, stopStart picks the stop questionnaire
     * mode, and forceFinishDespiteGpsError is sent with the questionnaire request.
     */
    protected boolean lowFuelLevel;
    protected boolean stopStart;
    protected boolean forceFinishDespiteGpsError;

    /**
     * Called from the questionnaire request's onError; the local fallback needs offline mode, a
     * non-retryable code and an embedded questionnaire all at once.
     */
    private void filterQuestionnaire(int errorCode)
    {
        // Fall back to the questionnaire delivered with the object data
        if (SelneRiaApplication.getInstance().isOfflineModeEnabled() && !ErrorCodeHelper.isRetryableCode(errorCode) && objData.SelneRiaQuestionnaire != null)
        {
            ObjStateQuestionList filteredQuestions = new ObjStateQuestionList();

            for (ObjStateQuestion question : objData.SelneRiaQuestionnaire)
            {
                // Start mode keeps start questions, stop mode keeps stop-start or plain stop
                // questions depending on stopStart; the else-if adds a question at most once.
                // Example: with stopStart true, a question flagged only IsRentStopQuestionnaire is
                // dropped.
                if (isStartUsage() && question.IsRentStartQuestionnaire)
                {
                    filteredQuestions.add(question);
                }
                else if (!isStartUsage() && ((stopStart && question.IsRentStopStartQuestionnaire) || (!stopStart && question.IsRentStopQuestionnaire)))
                {
                    filteredQuestions.add(question);
                }
            }

            showQuestions(filteredQuestions);
        }
        else
        {
            // Any other failure shows the error, and either dialog button closes the screen with
            // RESULT_CANCELED.
            ErrorCodeHelper.handleError(RentQuestionnaireActivity.this, errorCode, null, true, new DialogUtils.DialogListener()
            {
                @Override
                public void onPositive()
                {
                    finishWithResult(RESULT_CANCELED);
                }

                @Override
                public void onNegative()
                {
                    finishWithResult(RESULT_CANCELED);
                }
            });
        }
    }

    /**
     * Shared by the server response and the offline fallback; the isFinishing guard drops results
     * that arrive after the screen is closing.
     */
    private void showQuestions(ObjStateQuestionList questionList)
    {
        if (isFinishing())
        {
            return;
        }

        // Sorts the list in place by ascending IndexId, so questions with indexes 3, 1, 2 are
        // shown as 1, 2, 3 before binding.
        Collections.sort(questionList, new Comparator<ObjStateQuestion>()
        {
            @Override
            public int compare(ObjStateQuestion lhs, ObjStateQuestion rhs)
            {
                return ((Integer)lhs.IndexId).compareTo(rhs.IndexId);
            }
        });

        objStateView.bindObjects(objData, masterObjData, questionList);

        // A paid dump zone question appends its AdditionalInfo to the confirm label, giving "<stop
        // text> + <info>"; if several are present, the last one in sorted order sets the label.
        for (ObjStateQuestion question : questionList)
        {
            if (question.Type == ShipmentActionTypes.StopUsageInPaidDumpZone.getValue())
            {
                confirmButton.setText(getStopButtonText(stopStart) + " + " + question.AdditionalInfo);
            }
        }
    }

    protected String getCancelButtonText()
    {
        return getString(R.string.cancelAction);
    }

    /**
     * The extra keys written here must match those read in setupContent; the result comes back to
     * the parent's onActivityResult under requestCode, and the options Bundle is empty.
     */
    public static void launch(Activity parent, Class<? extends RentQuestionnaireActivity> activityClass, int requestCode, RentData rentData, ClientObjDataExtended objData,
            ClientObjDataExtended masterObj, boolean doNotDismissPopupOnBack, ArrayList<String> lastFoundBeacons, boolean isLowFuelLevel, boolean isStopStart, boolean forceFinishDespiteError)
    {
        Bundle options = new Bundle();

        Intent intent = new Intent(parent, activityClass);

        putRentExtras(intent, rentData, objData, masterObj);

        intent.putExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", doNotDismissPopupOnBack);
        intent.putExtra("LAST_FOUND_BEACONS_KEY", lastFoundBeacons);
        intent.putExtra("IS_LOW_FUEL_LEVEL_KEY", isLowFuelLevel);
        intent.putExtra("IS_STOP_START", isStopStart);
        intent.putExtra("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", forceFinishDespiteError);

        parent.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Applied to the custom title view in createToolbar; subclasses override it to change title
     * alignment.
     */
    protected int getTitleGravity()
    {
        return Gravity.START;
    }

    protected abstract boolean showsBackButton();

    /**
     * Opens DescribeActivity with request code 701, whose result onActivityResult writes back into
     * ObjStateView.
     */
    @Override
    public void onDescriptionRequested(ObjStateQuestion question)
    {
        String hint = "";
        String text;
        ConditionState state = getObjStateData().getConditionState(question.Type);
        // The hint is built from the supported inputs: photo only gives the add-photo text,
        // comment only gives the add-comment text, and both give the photo text followed by the
        // lowercase conjunction and lowercase add-comment text.
        if (question.SupportsPhoto)
        {
            hint += getString(R.string.addPhoto);
        }
        if (question.SupportsComment)
        {
            String photoHint = TextUtils.isEmpty(hint) ? getString(R.string.addComment) : " " + getString(R.string.conjunction).toLowerCase() + " " + getString(R.string.addComment).toLowerCase();
            hint += photoHint;
        }
        // Only a null Comment counts as missing, so an empty comment string still selects the edit
        // button text, as does any stored photo path.
        if (state.Comment == null && (state.PhotoPaths == null || state.PhotoPaths.size() <= 0))
        {
            text = question.AddDescriptionButtonText;
        }
        else
        {
            text = question.EditDescriptionButtonText;
        }

        DescribeActivity.start(this, 701, text, objData.ObjName, hint, new DescribeActivity.LaunchParams(state, question));
    }

    protected ObjStateData getObjStateData()
    {
        return objStateView.getCurrentObjStateData();
    }

    /**
     * rentData is dereferenced below for the header text, so it has to be available once
     * super.setupContent returns.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        lowFuelLevel = getIntent().getBooleanExtra("IS_LOW_FUEL_LEVEL_KEY", false);
        stopStart = getIntent().getBooleanExtra("IS_STOP_START", false);
        forceFinishDespiteGpsError = getIntent().getBooleanExtra("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", false);

        setContentView(R.layout.activityRentQuestionnaire);

        // Without a back button, -1 is passed as the navigation icon; the navigation click is
        // routed through onClick(cancelButton), so it behaves exactly like the cancel button.
        createToolbar(R.id.toolbar, getScreenTitle(), null, showsBackButton() ? getToolbarNavigationIcon() : -1, true, this, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                RentQuestionnaireActivity.this.onClick(cancelButton);
            }
        });

        photoView = (DeletableImageView)findViewById(R.id.photoPreview);
        photoView.setDeleteButtonVisible(false);

        objStateView = (ObjStateView)findViewById(R.id.objStateView);
        objStateView.setListener(this);

        ViewGroup panel = (ViewGroup)findViewById(R.id.stopStartPanel);

        headerText = (TextView)findViewById(R.id.rentTypeText);
        headerText.setText(rentData.isPrivate() ? R.string.privateRentInfo : R.string.nonPrivateRentInfo);


        stopStartSwitch = (Switch)findViewById(R.id.stopStartSwitch);
        // The listener is attached before confirmButton is assigned; it only runs on a later
        // toggle, by which time the button exists.
        stopStartSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                confirmButton.setText(getStopButtonText(isChecked));
            }
        });

        confirmButton = (MaterialButton)findViewById(R.id.confirmButton);
        // The initial label follows the stopStart flag from the launch Intent.
        confirmButton.setText(getStopButtonText(isStopStart()));

        cancelButton = (MaterialButton)findViewById(R.id.cancelButton);
        cancelButton.setText(getCancelButtonText());
    }

    protected abstract String getStopButtonText(boolean isStopStart);

    /**
     * Overridable; both submission and the initial confirm label read the mode through this
     * method.
     */
    protected boolean isStopStart()
    {
        return stopStart;
    }

    @Override
    protected boolean shouldUseNfc()
    {
        return SelneRiaApplication.getInstance().isNfcEnabled();
    }

    @Override
    public DeletableImageView getDeletableImage()
    {
        return photoView;
    }

    /**
     * Receives the current ObjStateData and the isStopStart() value once confirm validation has
     * passed.
     */
    protected abstract void submitQuestionnaire(ObjStateData data, boolean isStopStart);

    /**
     * Maps OK to true and cancel to false; a null callback is ignored, so the dialog can be shown
     * just for acknowledgement.
     */
    @Override
    public void requestConfirmation(int textResourceId, final RequestEngine.SuccessCallback<Boolean> result)
    {
        DialogUtils.showOkCancelDialog(this, getString(textResourceId), getString(R.string.cancelAction), getString(R.string.dialogNegative), getString(R.string.dialogTitle), new DialogUtils.DialogListener()
        {
            @Override
            public void onPositive()
            {
                if (result != null)
                {
                    result.onSuccess(true);
                }
            }

            @Override
            public void onNegative()
            {
                if (result != null)
                {
                    result.onSuccess(false);
                }
            }
        });
    }

    /**
     * Empty by default; onClick calls it with the photo-only validation result after a failed
     * confirm.
     */
    @Override
    public void onValidationChanged(boolean valid)
    {
    }

    /**
     * The two flags choose whether photo requirements and question answers are checked.
     */
    protected boolean checkQuestionnaire(boolean validatePhotos, boolean validateQuestions)
    {
        return objStateView.validate(validatePhotos, validateQuestions);
    }

    /**
     * Only this screen's rent matches; any other object id gives null.
     */
    @Override
    protected RentData findRentForObj(int objId)
    {
        return rentData.ObjId == objId ? rentData : null;
    }

    @Override
    public boolean isRentScreenActive()
    {
        return true;
    }

    /**
     * Default cancel path; subclasses can override it to do more before or instead of finishing.
     */
    protected void onCancel()
    {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return (ProgressLayout)findViewById(R.id.progressLayout);
    }

    /**
     * Keys mirror onSaveInstanceState, and a null bundle leaves the Intent values in place;
     * restored ObjStateData lacks photo data because it was saved without it.
     */
    protected void restoreState(Bundle state)
    {
        if (state != null)
        {
            ObjStateData data = (ObjStateData)state.getSerializable("OBJSTATEDATA");
            objStateView.setObjStateData(data);
            stopStart = state.getBoolean("IS_STOP_START");
            lowFuelLevel = state.getBoolean("IS_LOW_FUEL_LEVEL_KEY");
            forceFinishDespiteGpsError = state.getBoolean("FORCE_FINISH_DESPITE_GPS_ERROR_KEY");
        }
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    /**
     * Each request uses its own loading tag so its hideLoading in onFinished matches its own
     * showLoading.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean isStartUsageQuestionnaire)
    {
        // Known damages are fetched only when the app setting and the company's service module are
        // both enabled.
        if (SelneRiaApplication.getInstance().isKnownDamagesEnabled() && AppContext.getInstance().getCompanyInfo().IsServiceModuleEnabledForCompany)
        {
            showLoading("get_known_damages_action");
            SelneRiaEngine.getKnownDamages(objData.ObjId, new RequestEngine.Callback<KnownDamageList>()
            {
                @Override
                public void onError(int errorCode)
                {
                    showMessage(errorCode);
                }

                @Override
                public void onFinished()
                {
                    hideLoading("get_known_damages_action");
                }

                @Override
                public void onSuccess(KnownDamageList knownDamageList)
                {
                    // A response arriving after the screen has started finishing is ignored.
                    if (!isFinishing())
                    {
                        objStateView.setKnownDamages(knownDamageList);
                    }
                }
            });
        }

        showLoading("get_questionnaire_action");

        // Tags are joined with ";" (["a","b"] becomes "a;b") or sent as null; the mode is
        // StartUsage for start, otherwise StopStartUsage or StopUsage by stopStart.
        SelneRiaEngine.getQuestionnaire(rentData.ShipmentId, rentData.ObjId,
                getTripManager().getTags() != null ? TextUtils.join(";", getTripManager().getTags()) : null,
                isStartUsage() ? ObjStateQuestion.QuestionnaireModes.StartUsage : ((stopStart) ? ObjStateQuestion.QuestionnaireModes.StopStartUsage : ObjStateQuestion.QuestionnaireModes.StopUsage),
                forceFinishDespiteGpsError, new RequestEngine.Callback<ObjStateQuestionList>()
                {
                    @Override
                    public void onError(int errorCode)
                    {
                        logger.error("Error in getQuestionnaire, errorCode: " + errorCode);

                        // The error is logged even when finishing, but no fallback or dialog is
                        // shown then.
                        if (isFinishing())
                        {
                            return;
                        }

                        filterQuestionnaire(errorCode);
                    }

                    @Override
                    public void onFinished()
                    {
                        hideLoading("get_questionnaire_action");
                    }

                    @Override
                    public void onSuccess(ObjStateQuestionList data)
                    {
                        logger.info("Success in getQuestionnaire; questions:\n" + data.toString());
                        showQuestions(data);
                    }
                });

        ((TextView)findViewById(R.id.objDescription)).setText(getObjDescription(objData));
    }

    protected abstract String getObjDescription(ClientObjDataExtended objData);

    /**
     * The service is bound only for low-fuel launches.
     */
    @Override
    protected boolean shouldBindService()
    {
        return lowFuelLevel;
    }

    /**
     * Request 701 is the DescribeActivity result and request 3 carries updated rent data; other
     * codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 701:
                if (resultCode == RESULT_OK)
                {
                    ConditionState result = (ConditionState)data.getSerializableExtra("CONDITION_STATE_RESULT_KEY");
                    ObjStateQuestion question = (ObjStateQuestion)data.getSerializableExtra("QUESTION_KEY");

                    // An exclusive description clears the condition's checked flag, so describing
                    // it and ticking it cannot both stand.
                    if (question.IsDescriptionCheckedExclusive)
                    {
                        result.Checked = false;
                    }

                    objStateView.setConditionState(result);
                    // Revalidates photos only, refreshing the view after the new description
                    // without flagging unanswered questions.
                    objStateView.validate(true, false);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK)
                {
                    // The returned rent replaces the field before the hook runs, with isForceRetry
                    // false.
                    onRentDataUpdated(rentData = (RentData)data.getSerializableExtra("RESULT_RENT_DATA_KEY"), false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * While the photo preview is visible, back acts as a click on it; otherwise it takes the
     * cancel path.
     */
    @Override
    public void onBackPressed()
    {
        if (getDeletableImage().getVisibility() == View.VISIBLE)
        {
            getDeletableImage().callOnClick();
        }
        else
        {
            onClick(cancelButton);
        }
    }

    /**
     * Confirm runs full validation; on failure it shows a toast and reports the photo-only result
     * through onValidationChanged.
     */
    @Override
    public void onClick(View v)
    {
        if (v == confirmButton)
        {
            if (checkQuestionnaire(true, true))
            {
                submitQuestionnaire(objStateView.getCurrentObjStateData(), isStopStart());
            }
            else
            {
                Toast.makeText(this, getString(R.string.questionnaireIncomplete), Toast.LENGTH_LONG).show();
                onValidationChanged(checkQuestionnaire(true, false));
            }
        }
        else if (v == cancelButton)
        {
            onCancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.rentQuestionnaireMenu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Without an owner phone the generic company contact is opened; with one, a direct call needs
     * CALL_PHONE, and when it is missing only an explanatory dialog is shown.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.contactOwner)
        {
            if (TextUtils.isEmpty(objData.OwnerContactPhone))
            {
                SelneRiaApplication.getInstance().startContact(this, SelneRiaEngine.getCurrentUser().CompanyName, AppContext.getInstance().getCompanyInfo().UserName);
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + objData.OwnerContactPhone));

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    DialogUtils.showTitledDialog(this, R.string.attention,
                            R.string.callPermissionRequired, R.string.ok, null);
                }
                else
                {
                    startActivity(intent);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Paired with onResume: the network listener is registered only while the screen is resumed
     * and offline mode is enabled.
     */
    @Override
    protected void onPause()
    {
        if (SelneRiaApplication.getInstance().isOfflineModeEnabled())
        {
            NetworkMonitor.removeListener(this, this);
        }

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (SelneRiaApplication.getInstance().isOfflineModeEnabled())
        {
            NetworkMonitor.addListener(this, this);
        }
    }

    /**
     * Photo data is stripped from the saved ObjStateData, which keeps the saved Bundle smaller.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("OBJSTATEDATA", ObjStateData.getCopyWithoutPhotoData(getObjStateData()));
        outState.putBoolean("IS_STOP_START", stopStart);
        outState.putBoolean("IS_LOW_FUEL_LEVEL_KEY", lowFuelLevel);
        outState.putBoolean("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", forceFinishDespiteGpsError);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends null BT data when no rent is loaded.
     */
    @Override
    public void onBtReady()
    {
        carConnection.sendCarData(rentData != null ? rentData.BTData : null, getTripManager().getTags(), SelneRiaEngine.isAleL21Device());
    }

    /**
     * Sets the separate toolbarTitle view's text and gravity; the layout-params cast requires that
     * view to sit inside a FrameLayout.
     */
    @Override
    protected Toolbar createToolbar(int optionsId, String title, String subtitle, int navResId, boolean smallLogo, Toolbar.OnMenuItemClickListener menuListener, View.OnClickListener navigateListener)
    {
        Toolbar toolbar = super.createToolbar(optionsId, title, subtitle, navResId, smallLogo, menuListener, navigateListener);

        TextView titleView = (TextView)findViewById(R.id.toolbarTitle);
        titleView.setText(title);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleView.getLayoutParams();
        params.gravity = getTitleGravity();

        titleView.setLayoutParams(params);

        return toolbar;
    }

    /**
     * Condition photos of the current state are deleted before finishing, so whatever needs them
     * must use them before this call.
     */
    protected void finishWithResult(int resultCode)
    {
        deleteConditionPhotos(getObjStateData());
        setResult(resultCode, new Intent());
        supportFinishAfterTransition();
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    protected abstract String getScreenTitle();
    protected abstract boolean isStartUsage();

    /**
     * Errors are shown as messages; success goes to the onRentDataSuccess hook, which does nothing
     * by default.
     */
    protected class RentDataCallback implements BaseController.BaseResultCallback<RentData>
    {
        @Override
        public void onError(int errorCode)
        {
            showMessage(errorCode);
        }

        @Override
        public void onSuccess(RentData data)
        {
            onRentDataSuccess();
        }
    }

    protected void onRentDataSuccess()
    {

    }

    /**
     * forceRetry marks a listener created by the retry dialog and is passed on to
     * onRentDataUpdated.
     */
    protected class RentActionListener implements BaseController.RentDataItemListener
    {
        private boolean forceRetry = false;

        protected RentActionListener(boolean forceRetry)
        {
            this.forceRetry = forceRetry;
        }

        @Override
        public void onError(int errorCode)
        {
            // Service-by-mask rents with a retryable error get a retry dialog; confirming restarts
            // the rent with a new listener whose forceRetry is true, and declining does nothing.
            if (rentData.isServiceByMask() && ErrorCodeHelper.isRetryableCode(errorCode))
            {
                DialogUtils.showOkCancelDialog(RentQuestionnaireActivity.this, RentQuestionnaireActivity.this.getString(R.string.serviceRetryQuestion), RentQuestionnaireActivity.this.getString(R.string.retry),
                        RentQuestionnaireActivity.this.getString(R.string.attention), RentQuestionnaireActivity.this.getString(R.string.dialogTitle), new DialogUtils.DialogListener()
                        {
                            @Override
                            public void onPositive()
                            {
                                getTripManager().startRent(objData, rentData, getObjStateData(), forceRetry, true, new RentActionListener(true));
                            }

                            @Override
                            public void onNegative()
                            {

                            }
                        });
            }
            else if (errorCode == -103)
            {
                DialogUtils.showTitledDialogWithButton(RentQuestionnaireActivity.this, RentQuestionnaireActivity.this.getString(ErrorCodeHelper.getErrorStringId(errorCode)), RentQuestionnaireActivity.this.getString(R.string.attention),
                        RentQuestionnaireActivity.this.getString(R.string.ok), new DialogUtils.DialogListener()
                        {
                            @Override
                            public void onPositive()
                            {
                                onServiceError();
                            }

                            @Override
                            public void onNegative()
                            {
                            }
                        });
            }
            else
            {
                showMessage(errorCode);
            }
        }

        /**
         * The activity's rentData is replaced before the hook runs, so the hook and later actions
         * see the new rent.
         */
        @Override
        public void onRentData(RentData rentData)
        {
            RentQuestionnaireActivity.this.rentData = rentData;
            onRentDataUpdated(RentQuestionnaireActivity.this.rentData, forceRetry);
        }
    }

    /**
     * Empty by default; called after the -103 dialog is confirmed.
     */
    protected void onServiceError()
    {
    }

    /**
     * Empty by default; called after a rent start result or a request-3 activity result.
     */
    protected void onRentDataUpdated(RentData rentData, boolean isForceRetry)
    {
    }
}
