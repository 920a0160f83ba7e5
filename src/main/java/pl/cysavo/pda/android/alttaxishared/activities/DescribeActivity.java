/*
 * Lets the user describe a vehicle condition problem for one question and returns the edited
 * ConditionState to the caller as the activity result. The user picks a problem type and, for
 * damage, a vehicle element, then writes a comment and attaches photos. Callers launch it through
 * start with a LaunchParams; setupContent reads those extras (or the saved instance state after
 * recreation), binds the views and replays the initial state into them. Each listener writes
 * straight into the shared conditionState field and then calls updateConfirmButton, which decides
 * whether confirming is allowed. Photos come from startObjScan with request code 403 and return
 * through onActivityResult into addPhotos; in single-photo mode the camera opens at once and a
 * taken photo confirms the screen automatically.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;

import n.a.a.a.a.photos.PhotoLoadTask;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.ui.list2.StringListAdapter;
import app.util.ImageUtils;
import app.util.PhotoZoomHelper;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

public class DescribeActivity extends BaseSelneRiaActivity implements View.OnClickListener
{
    private ProgressLayout progressLayout;
    private TextView objectNameView;
    private LinearLayout problemDetailsLayout;
    private LinearLayout damageTypesLayout;
    private LinearLayout photosLayout;
    private Spinner problemTypeSpinner;
    private Spinner vehicleElementSpinner;
    private TextInputEditText commentInput;
    private CheckBox problemNotExistCheckBox;
    private CheckBox redirectCheckBox;
    private DeletableImageView deletablePhotoView;
    private MaterialButton addPhotoButton;
    private MaterialButton confirmButton;
    private PhotoZoomHelper photoHelper;
    /**
     * Caller-supplied data that this class never reads; it is kept across recreation and handed
     * back unchanged in the result intent.
     */
    private Serializable extras;
    /**
     * The state being edited: the spinner, comment and photo listeners write into this object, and
     * the same object is returned under CONDITION_STATE_RESULT_KEY on confirm.
     */
    private ConditionState conditionState;
    private ObjStateQuestion question;
    /**
     * When true, photos are only recorded as paths, with no thumbnails and no progress overlay,
     * and a successful capture ends the screen.
     */
    private boolean singlePhotoMode;
    private boolean redirectToFleetManager;
    private boolean problemDoesNotExist;
    private boolean showDamageTypes;
    private TextView tipView;

    /**
     * Bundles the launch options for start; the constructor sets only the state and the question,
     * so the boolean flags stay false and extras stays null unless the caller assigns them.
     */
    public static class LaunchParams
    {
        public ConditionState initialState;
        public ObjStateQuestion question;
        public boolean singlePhoto;
        public Serializable extras;
        public boolean redirectToFleetManager;
        public boolean problemDoesNotExist;
        public boolean showDamageTypes;

        public LaunchParams(ConditionState state, ObjStateQuestion question)
        {
            initialState = state;
            this.question = question;
        }
    }

    /**
     * Each LaunchParams field travels as an intent extra under the same key that setupContent and
     * onSaveInstanceState use, so a key must match in all three places; the result comes back to
     * the calling activity's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, String tabTitle, String name, String tip, LaunchParams params)
    {
        Bundle options = new Bundle();

        Intent intent = new Intent(activity, DescribeActivity.class);
        intent.putExtra("TITLE_REQUEST_KEY", tabTitle);
        intent.putExtra("OBJ_NAME_REQUEST_KEY", name);
        intent.putExtra("TIP_TEXT_KEY", tip);
        intent.putExtra("INITIAL_STATE_KEY", params.initialState);
        intent.putExtra("QUESTION_KEY", params.question);
        intent.putExtra("SIMPLE_ONE_PHOTO_KEY", params.singlePhoto);
        intent.putExtra("EXTRAS_KEY", params.extras);
        intent.putExtra("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", params.redirectToFleetManager);
        intent.putExtra("SHOW_PROBLEM_DOES_NOT_EXIST", params.problemDoesNotExist);
        intent.putExtra("SHOW_DAMAGE_TYPES", params.showDamageTypes);

        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Only these three types need the detail section and the completeness check in
     * updateConfirmButton; any other type hides the section and leaves confirm enabled.
     */
    private boolean isDetailRequired(ServiceProblem.ServiceProblemType problemType)
    {
        return problemType == ServiceProblem.ServiceProblemType.Damage
                || problemType == ServiceProblem.ServiceProblemType.InteriorDirty
                || problemType == ServiceProblem.ServiceProblemType.ExteriorDirty;
    }

    /**
     * Setting the comment text fires the TextWatcher added in setupContent, which copies the text
     * back into conditionState.Comment, so commentInput must already be bound and listened to.
     */
    private void restoreState(ConditionState state)
    {
        // Passing the state's own PhotoPaths list back in adds nothing twice, because addPhotos
        // skips paths already present; in the thumbnail branch this rebuilds the previews without
        // duplicating entries.
        addPhotos(state.PhotoPaths, null);
        commentInput.setText(state.Comment);

        updateConfirmButton();
    }

    /**
     * Merges the given paths into conditionState.PhotoPaths and reports through the optional
     * callback: null paths give onError(0), single-photo mode gives onSuccess, and the thumbnail
     * branch gives success only if the confirm button ends up enabled. With a callback, onFinished
     * follows in each case.
     */
    private void addPhotos(ArrayList<String> paths, RequestCallback callback)
    {
        if(paths != null)
        {
            if(singlePhotoMode)
            {
                // Requested photo is returned to the caller activity

                if(conditionState.PhotoPaths == null)
                    conditionState.PhotoPaths = new ArrayList<>();

                // The contains check keeps each path at most once, even when the same file is
                // captured or restored twice.
                for (String p : paths)
                {
                    if(!conditionState.PhotoPaths.contains(p))
                        conditionState.PhotoPaths.add(p);
                }

                if(callback != null)
                {
                    callback.onSuccess(null);
                    callback.onFinished();
                }
            }
            else
            {
                // PhotoLoadTask shows the progress overlay when it starts; only photos whose
                // PhotoData reports valid are recorded and shown, so an invalid file is dropped
                // without a message.
                final PhotoLoadTask task = new PhotoLoadTask(new PhotoLoadTask.Listener()
                {
                    @Override
                    public void onLoadStarted()
                    {
                        showProgress();
                    }

                    @Override
                    public void onPhotosLoaded(ArrayList<PhotoData> photos)
                    {
                        hideProgress();

                        for (PhotoData photoData : photos)
                        {
                            if(photoData.isValid())
                            {
                                if(conditionState.PhotoPaths == null)
                                    conditionState.PhotoPaths = new ArrayList<>();

                                if(!conditionState.PhotoPaths.contains(photoData.photoPath))
                                    conditionState.PhotoPaths.add(photoData.photoPath);

                                addPhotoThumbnail(photoData);
                            }
                        }

                        // For example, with Damage selected and a question that supports both
                        // photo and comment, a loaded photo with an empty comment leaves the
                        // button disabled, so the callback gets onError(0).
                        boolean confirmEnabled = updateConfirmButton();

                        if(callback != null)
                        {
                            if (confirmEnabled)
                                callback.onSuccess(null);
                            else
                                callback.onError(0);

                            callback.onFinished();
                        }
                    }
                });

                task.execute(paths);
            }
        }
        else
        {
            if(callback != null)
            {
                callback.onError(0);
                callback.onFinished();
            }
        }
    }

    /**
     * Each thumbnail is 200 pixels tall, its width following the bitmap's aspect ratio, with a
     * 6-pixel gap on its right.
     */
    private void addPhotoThumbnail(PhotoData photoData)
    {
        final RoundedImageView imageView = new RoundedImageView(this);
        imageView.setCornerRadius(16.0F);
        imageView.setImageBitmap(photoData.previewBitmap);

        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 200);
        imageViewLayoutParams.setMargins(0, 0, 6, 0);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The zoomed view shows the full photo decoded from its Base64 data, not the
                // preview bitmap used for the thumbnail.
                photoHelper.showPhoto(imageView, deletablePhotoView, getProgressLayout(),
                        ImageUtils.decodeBase64Bitmap(photoData.photoBase64));
                // The delete button belongs to the single shared zoom view, so each tap rebinds it
                // to the thumbnail just opened; deleting removes that thumbnail's view and its
                // path, then rechecks the confirm button.
                deletablePhotoView.setOnDeleteClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        photosLayout.removeView(imageView);
                        conditionState.PhotoPaths.remove(photoData.photoPath);
                        updateConfirmButton();
                    }
                });
            }
        });

        photosLayout.addView(imageView);
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activityDescribe);

        // After recreation each value comes from the bundle written by onSaveInstanceState; on a
        // fresh start it comes from the extras set by start. Title, object name and tip are always
        // read from the intent.
        conditionState = (ConditionState) (savedInstanceState != null ?
                savedInstanceState.getSerializable("CONDITION_STATE_RESULT_KEY") : getIntent().getSerializableExtra("INITIAL_STATE_KEY"));

        question = (ObjStateQuestion) (savedInstanceState != null ?
                savedInstanceState.getSerializable("QUESTION_KEY") : getIntent().getSerializableExtra("QUESTION_KEY"));

        extras = savedInstanceState != null ?
                savedInstanceState.getSerializable("EXTRAS_KEY") : getIntent().getSerializableExtra("EXTRAS_KEY");

        redirectToFleetManager = savedInstanceState != null ?
                savedInstanceState.getBoolean("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY") : getIntent().getBooleanExtra("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", false);

        problemDoesNotExist = savedInstanceState != null ?
                savedInstanceState.getBoolean("SHOW_PROBLEM_DOES_NOT_EXIST") : getIntent().getBooleanExtra("SHOW_PROBLEM_DOES_NOT_EXIST", false);

        showDamageTypes = savedInstanceState != null ?
                savedInstanceState.getBoolean("SHOW_DAMAGE_TYPES") : getIntent().getBooleanExtra("SHOW_DAMAGE_TYPES", false);

        singlePhotoMode = savedInstanceState != null ?
                savedInstanceState.getBoolean("SIMPLE_ONE_PHOTO_KEY") : getIntent().getBooleanExtra("SIMPLE_ONE_PHOTO_KEY", false);

        // Toolbar
        String title = getIntent().getStringExtra("TITLE_REQUEST_KEY");
        createToolbar(R.id.toolbar, title, null, getBackgroundColor(), true, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        progressLayout = findViewById(R.id.progressLayout);

        objectNameView = findViewById(R.id.objectName);
        objectNameView.setText(getIntent().getStringExtra("OBJ_NAME_REQUEST_KEY"));

        damageTypesLayout = findViewById(R.id.damageTypesLayout);
        damageTypesLayout.setVisibility(showDamageTypes ? View.VISIBLE : View.GONE);

        problemTypeSpinner = findViewById(R.id.problemTypeSpinner);
        problemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions are shifted by one before mapping, so position 0 becomes code 1 and
                // position 1 becomes code 2; the list built below leaves out Other, which ties
                // spinner positions to that filtered order.
                conditionState.ProblemType = ServiceProblem.ServiceProblemType.from((short)(position + 1));
                // This listener also uses problemDetailsLayout and vehicleElementSpinner, which
                // are assigned further down in this method, so it relies on not running before
                // setupContent has bound them.
                problemDetailsLayout.setVisibility(isDetailRequired(conditionState.ProblemType) ? View.VISIBLE : View.GONE);
                vehicleElementSpinner.setVisibility(conditionState.ProblemType == ServiceProblem.ServiceProblemType.Damage ? View.VISIBLE : View.GONE);
                updateConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        ArrayList<String> typesList = new ArrayList<>();
        for (ServiceProblem.ServiceProblemType type : ServiceProblem.ServiceProblemType.values())
        {
            // Other is not selectable
            if(type != ServiceProblem.ServiceProblemType.Other)
                typesList.add(type.getDescription(this));
        }

        problemTypeSpinner.setAdapter(new StringListAdapter(this, typesList, null, R.layout.spinnerItem, R.layout.spinnerDropdownItem));

        vehicleElementSpinner = findViewById(R.id.vehicleElementSpinner);
        vehicleElementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Element positions map to codes without an offset, position 0 to code 0, because
                // the list below holds every VehicleElementTypes value in declaration order.
                conditionState.VehicleElementType = KnownDamage.VehicleElementTypes.from((short)position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        ArrayList<String> vehicleElementsList = new ArrayList<>();
        for(KnownDamage.VehicleElementTypes type : KnownDamage.VehicleElementTypes.values())
            vehicleElementsList.add(KnownDamage.VehicleElementTypes.getDescription(this,
                    type.getValue(), true));

        vehicleElementSpinner.setAdapter(new StringListAdapter(this, vehicleElementsList, null, R.layout.spinnerItem, R.layout.spinnerDropdownItem));

        commentInput = findViewById(R.id.commentInput);
        commentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                conditionState.Comment = editable.toString();
                updateConfirmButton();
            }
        });

        // The comment field and the photo section below follow what the question supports,
        // matching the checks in updateConfirmButton.
        commentInput.setVisibility(question.SupportsComment ? View.VISIBLE : View.GONE);

        problemDetailsLayout = findViewById(R.id.problemDetailsLayout);
        // With no problem type chosen yet the details stay visible, in line with
        // updateConfirmButton, which also treats a null type as needing details.
        problemDetailsLayout.setVisibility(conditionState.ProblemType == null || isDetailRequired(conditionState.ProblemType) ? View.VISIBLE : View.GONE);

        photosLayout = findViewById(R.id.photosLayout);
        photosLayout.setVisibility(question.SupportsPhoto ? View.VISIBLE : View.GONE);

        addPhotoButton = findViewById(R.id.addPhotoButton);
        addPhotoButton.setVisibility(question.SupportsPhoto ? View.VISIBLE : View.GONE);
        addPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 403 is the request code onActivityResult checks to recognise the capture result.
                startObjScan(403);
            }
        });

        deletablePhotoView = findViewById(R.id.deletablePhotoView);

        problemNotExistCheckBox = findViewById(R.id.problemNotExistCheckBox);
        problemNotExistCheckBox.setVisibility(problemDoesNotExist ? View.VISIBLE : View.GONE);

        redirectCheckBox = findViewById(R.id.redirectCheckBox);
        redirectCheckBox.setVisibility(redirectToFleetManager ? View.VISIBLE : View.GONE);

        tipView = findViewById(R.id.tipText);
        tipView.setText(getIntent().getStringExtra("TIP_TEXT_KEY"));

        confirmButton = findViewById(R.id.confirmButton);

        photoHelper = new PhotoZoomHelper(this);

        // restoreState runs only after confirmButton and commentInput are bound, since it fills
        // the comment and calls updateConfirmButton.
        restoreState(conditionState);

        // The flag is read again from the intent, so after recreation the intent value replaces
        // the one restored from the bundle.
        singlePhotoMode = getIntent().getBooleanExtra("SIMPLE_ONE_PHOTO_KEY", false);

        // The camera opens automatically only on a fresh start, so recreating the activity does
        // not launch a second capture.
        if(singlePhotoMode && savedInstanceState == null)
            startObjScan(403);

        updateConfirmButton();
    }

    @Override
    protected BaseController createTripManager()
    {
        return new BaseController(this, this);
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return progressLayout;
    }

    /**
     * Confirm stays enabled unless the type is unset or needs details and a required part is
     * missing: no photo when the question supports photos, or an empty comment when it supports
     * comments. The result is also returned so addPhotos can report it.
     */
    private boolean updateConfirmButton()
    {
        boolean activate = true;

        if(conditionState.ProblemType == null || isDetailRequired(conditionState.ProblemType))
        {
            if (question.SupportsPhoto && (conditionState.PhotoPaths == null || conditionState.PhotoPaths.size() <= 0))
                activate = false;
            if (question.SupportsComment && TextUtils.isEmpty(conditionState.Comment))
                activate = false;
        }

        confirmButton.setEnabled(activate);
        return activate;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean selneRiaEnabled) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 403)
        {
            if(resultCode == RESULT_OK)
            {
                ArrayList<String> paths = new ArrayList<>();
                // A successful capture adds exactly one file, the one named by currentPhotoPath.
                paths.add(currentPhotoPath);

                addPhotos(paths, new RequestCallback()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        // In single-photo mode addPhotos always reports success, so a taken photo
                        // confirms and closes the screen without further input.
                        if(singlePhotoMode)
                            onClick(confirmButton);
                    }

                    @Override
                    public void onError(int errorMessageResId)
                    {

                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });
            }
            else
            {
                // Cancelling the capture in single-photo mode leaves the screen.
                if(singlePhotoMode)
                    onBackPressed();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        if(v == confirmButton)
        {
            Intent resultIntent = new Intent();

            // The checkbox states reach conditionState only here, at confirm time, not when they
            // are toggled.
            conditionState.ProblemDoesNotExist = problemNotExistCheckBox.isChecked();
            conditionState.RedirectProblemToFleetManager = redirectCheckBox.isChecked();

            resultIntent.putExtra("CONDITION_STATE_RESULT_KEY", conditionState);
            resultIntent.putExtra("QUESTION_KEY", question);
            resultIntent.putExtra("SIMPLE_ONE_PHOTO_KEY", singlePhotoMode);
            resultIntent.putExtra("EXTRAS_KEY", extras);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
        else if(v.getId() == R.id.backButton)
            onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Writes the keys that setupContent reads back when savedInstanceState is not null.
        outState.putSerializable("CONDITION_STATE_RESULT_KEY", conditionState);
        outState.putSerializable("QUESTION_KEY", question);
        outState.putSerializable("SIMPLE_ONE_PHOTO_KEY", singlePhotoMode);
        outState.putSerializable("EXTRAS_KEY", extras);
        outState.putBoolean("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", redirectToFleetManager);
        outState.putBoolean("SHOW_PROBLEM_DOES_NOT_EXIST", problemDoesNotExist);
        outState.putBoolean("SHOW_DAMAGE_TYPES", showDamageTypes);
        super.onSaveInstanceState(outState);
    }
}
