/*
 * One question of a condition checklist, shown as a card. It has a title, an optional info
 * tooltip, a yes/no check box or a row of five face buttons depending on the answer type, a button
 * that asks the host for a comment or photos, a strip of photo thumbnails and an error line. bind
 * stores the question, configures the widgets and applies a ConditionState, which the view then
 * edits in place and returns from getConditionState. Answer changes go through onAnswerChanged,
 * which may ask the QuestionListener to confirm clearing an existing description, and each change
 * is reported to the ConditionStateListener. Both listeners should be set before bind, because
 * binding can replay a face answer that notifies the state listener without a null check.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import app.history.tasks.RequestEngine.SuccessCallback;
import app.util.PhotoZoomHelper;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import n.a.a.a.a.photos.PhotoLoadTask;

import it.sephiroth.android.library.tooltip.Tooltip;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

public class ConditionQuestionView extends FrameLayout {
    private TextView titleView;
    private TextInputLayout commentLayout;
    private ImageButton infoButton;
    private TextView errorView;
    private EditText commentInput;
    /**
     * photoContainer, questionListener and photoAnimator are package-private because
     * PhotoClickListener and PhotoDeleteListener reach them through the owner view.
     */
    LinearLayout photoContainer;
    private MaterialButton commentButton;
    private CheckBox checkBox;
    private ViewGroup faceButtons;
    private View separator;
    /**
     * Set by bind, and nearly every method dereferences it, so bind must come first.
     */
    private ObjStateQuestion question;
    /**
     * The instance passed in by the caller is stored as is and changed directly by this view.
     */
    private ConditionState conditionState;
    private ConditionStateListener conditionStateListener;
    QuestionListener questionListener;

    PhotoZoomHelper photoAnimator;

    public ConditionQuestionView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * state is the new answer. stateValidator receives the user's confirmation result so the
     * caller can undo its own widget, the check box or the face tint. fromUser separates real taps
     * from replays made by setConditionState.
     */
    private void onAnswerChanged(boolean state, SuccessCallback<Boolean> stateValidator, boolean fromUser) {
        if (state) {
            // Checking a non-required question that already has a comment or photos first asks to
            // discard that description, and the checked flag is set only once the user answers.
            if (!question.RequiredToProceed && (!TextUtils.isEmpty(conditionState.Comment) || (conditionState.PhotoPaths != null && conditionState.PhotoPaths.size() > 0))) {
                questionListener.requestConfirmation(R.string.confirmClearDescription, new SuccessCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        // If confirmed, the description is wiped from both the views and the
                        // state; if declined, the answer stays unchecked.
                        if (object) {
                            photoContainer.removeAllViews();
                            photoContainer.setVisibility(View.GONE);
                            commentInput.setText(null);
                            commentLayout.setVisibility(View.GONE);

                            conditionState.Checked = true;
                            conditionState.Comment = null;
                            conditionState.PhotoPaths = null;
                            conditionState.Photos = null;
                        } else {
                            conditionState.Checked = false;
                        }

                        updateCommentButton(conditionState);

                        if (stateValidator != null)
                            stateValidator.onSuccess(object);

                        // This second notification follows the user's answer; the one at the end
                        // of the method has already fired while the confirmation was still
                        // pending.
                        conditionStateListener.onConditionStateChanged();

                    }

                });
            } else {
                conditionState.Checked = true;
            }
        } else {
            conditionState.Checked = false;
            // When a user unchecks a question whose description and checked answer are exclusive,
            // the description request opens straight away, as if the comment button were pressed.
            if (question.IsDescriptionCheckedExclusive && (question.SupportsComment || question.SupportsPhoto) && fromUser) {
                commentButton.callOnClick();
            }
        }

        conditionStateListener.onConditionStateChanged();
    }

    private ImageButton findFaceButton(String tag) {
        // Returns the first child whose tag equals the given text, or null when none matches.
        ImageButton out = null;

        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i).getTag() != null && faceButtons.getChildAt(i).getTag().equals(tag)) {
                out = (ImageButton) faceButtons.getChildAt(i);
                break;
            }
        }

        return out;
    }

    private void initViews(Context context) {
        photoAnimator = new PhotoZoomHelper(context);
        // Inflated without a parent and added at the end, so the inflated root becomes a child of
        // this frame.
        View root = inflate(getContext(), R.layout.viewConditionQuestion, null);
        titleView = root.findViewById(R.id.questionTitle);
        commentLayout = root.findViewById(R.id.commentLayout);
        infoButton = root.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip text is read from the question at tap time, so it always shows the
                // last bound question.
                Context context = ConditionQuestionView.this.getContext();
                Tooltip.Builder builder = new Tooltip.Builder(102);

                builder.anchor(v,
                        Tooltip.Gravity.TOP);

                Tooltip.ClosePolicy policy = new Tooltip.ClosePolicy();
                policy.insidePolicy(true, false);
                policy.outsidePolicy(false, false);
                builder.closePolicy(policy, 5000L);
                builder.text(question.ExtendedDescription);
                builder.withArrow(true);
                builder.withOverlay(false);
                builder.withStyleId(UiConstants.tooltipStyle);
                builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
                builder.build();

                Tooltip.make(context, builder).show();
            }
        });
        errorView = root.findViewById(R.id.errorText);
        commentInput = root.findViewById(R.id.commentInput);
        photoContainer = root.findViewById(R.id.photoContainer);
        commentButton = root.findViewById(R.id.commentButton);
        checkBox = root.findViewById(R.id.answerCheckBox);
        faceButtons = root.findViewById(R.id.faceButtons);
        // Only ImageButton children get a listener, and each button's tag holds its numeric score.
        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) faceButtons.getChildAt(i)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFaceSelected(v, true);
                    }
                });
            }
        }
        separator = root.findViewById(R.id.separator);

        addView(root);
    }

    private void onFaceSelected(View view, boolean fromUser) {
        // The tag is parsed as an integer score, where 0 counts as unanswered and any other value
        // as checked. For example, tag "3" gives Result 3 and Checked true.
        conditionState.Result = Integer.parseInt(view.getTag().toString());
        conditionState.Checked = conditionState.Result != 0;

        // Clears the tint on every face first, so only the chosen face ends up highlighted.
        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) faceButtons.getChildAt(i)).setImageTintList(null);
            }
        }

        // Every listed state maps to the same color, so the selected face keeps one tint whatever
        // its state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int colorKey = ResourceUtils.getThemeData(getContext(), R.color.selectedFaceTint);
        int[] colors = {
                colorKey,
                colorKey,
                colorKey,
                colorKey
        };
        ColorStateList colorList = new ColorStateList(states, colors);

        ((ImageButton) view).setImageTintList(colorList);
        // If the user declines to clear the description, the score is reset to 0 and the highlight
        // is removed.
        onAnswerChanged(conditionState.Checked, new SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                if (!object) {
                    conditionState.Result = 0;
                    ((ImageButton) view).setImageTintList(null);
                }
            }
        }, fromUser);
    }

    /**
     * Removes one thumbnail and its entries from both photo lists, where removing by value drops
     * the first matching path and the first matching base64 string. The container hides once its
     * last child is gone.
     */
    final void removePhoto(String imgPath, String base64, ImageView iv, LinearLayout parent) {
        parent.removeView(iv);
        parent.setVisibility(parent.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        conditionState.PhotoPaths.remove(imgPath);
        conditionState.Photos.remove(base64);
    }

    private void updateCommentButton(ConditionState state) {
        // The add label shows only while there is neither a comment nor a photo; otherwise the
        // edit label is used.
        String text = TextUtils.isEmpty(state.Comment)
                ? (state.PhotoPaths == null || state.PhotoPaths.size() <= 0 ? question.AddDescriptionButtonText : question.EditDescriptionButtonText)
                : question.EditDescriptionButtonText;

        commentButton.setText(text);
    }

    public ConditionState getConditionState() {
        return conditionState;
    }

    public int getType() {
        return question.Type;
    }

    /**
     * Adds only the thumbnail view; the caller must keep conditionState's photo lists in step with
     * it.
     */
    public void addPhoto(PhotoData data) {
        photoContainer.setVisibility(View.VISIBLE);
        RoundedImageView iv = new RoundedImageView(getContext());
        iv.setCornerRadius(16);
        iv.setImageBitmap(data.previewBitmap);

        // Thumbnails are 200 px tall, their width follows the image, and a 6 px right margin
        // spaces them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 200);
        layoutParams.setMargins(0, 0, 6, 0);

        iv.setLayoutParams(layoutParams);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new PhotoClickListener(ConditionQuestionView.this, iv, data));
        photoContainer.addView(iv);
    }

    public boolean validate(boolean singleOrFirst, boolean showMsg) {
        // The first or only question uses RequiredToProceed, and every later one uses
        // RequiredToResign.
        boolean required = (singleOrFirst && question.RequiredToProceed) || (!singleOrFirst && question.RequiredToResign);

        // A question that takes no description fails only when it is required and unanswered.
        if (!question.SupportsPhoto && !question.SupportsComment) {
            if (!conditionState.Checked && required) {
                if (showMsg) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.answerRequired);
                }
                return false;
            }
        } else {
            // every supported kind of description (photo, comment) has been filled in
            boolean hasDescription = (!question.SupportsPhoto || (conditionState.Photos != null && conditionState.Photos.size() != 0))
                    && (!question.SupportsComment || !TextUtils.isEmpty(conditionState.Comment));

            // For questions with a description, an unchecked answer must carry the full
            // description even when the question is not required. For example, a comment-only
            // question that is unchecked with an empty comment returns false with
            // descriptionRequired.
            if (!conditionState.Checked && !hasDescription) {
                if (showMsg) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.descriptionRequired);
                }
                return false;
            }

            if (required) {
                if (!conditionState.Checked) {
                    if (showMsg) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.answerRequired);
                    }
                    return false;
                }

                // A required, checked answer still needs the description, unless the question
                // treats the description and the checked answer as exclusive.
                if (!hasDescription && !question.IsDescriptionCheckedExclusive) {
                    if (showMsg) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.checkedDescriptionRequired);
                    }
                    return false;
                }
            }
        }

        // Reached only when validation passes, and it hides any earlier error.
        errorView.setVisibility(View.GONE);

        return true;
    }

    /**
     * Replaces the state this view edits and redraws from it; the photos come back through
     * PhotosLoadedListener.
     */
    public void setConditionState(ConditionState state) {
        conditionState = state;
        checkBox.setChecked(state.Checked);
        if (question.AnswerType == ObjStateQuestion.AnswerTypes.FiveFaces.value) {
            // A stored face score is replayed with fromUser false, so no description request
            // opens. This path calls the state listener, so that listener must already be set.
            if (state.Result != null) {
                onFaceSelected(findFaceButton(state.Result.toString()), false);
            }
        }

        commentInput.setText(state.Comment);
        commentLayout.setVisibility(TextUtils.isEmpty(state.Comment) ? View.GONE : View.VISIBLE);

        updateCommentButton(state);
        PhotoLoadTask.Listener listener = new ConditionQuestionView.PhotosLoadedListener();
        // A null path list is passed as an empty list. The copy keeps the task's input apart from
        // the state's lists, which onPhotosLoaded replaces.
        new PhotoLoadTask(listener).execute(state.PhotoPaths != null ? new ArrayList<>(state.PhotoPaths) : new ArrayList<>());
    }

    public void setConditionStateListener(ConditionStateListener conditionStateListener) {
        this.conditionStateListener = conditionStateListener;
    }

    public void setQuestionListener(QuestionListener listener) {
        this.questionListener = listener;
    }

    public void setSeparatorVisible(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bind(ObjStateQuestion question, ConditionState initialState) {
        this.question = question;
        titleView.setText(question.FirstLine);
        // The comment hint reuses the add-description label.
        if (question.SupportsComment)
            commentLayout.setHint(question.AddDescriptionButtonText);

        infoButton.setVisibility(TextUtils.isEmpty(question.ExtendedDescription) ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(question.AnswerType == ObjStateQuestion.AnswerTypes.Bool.value ? View.VISIBLE : View.GONE);
        // Check box taps go through onAnswerChanged, and a declined confirmation unticks the box
        // again.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerChanged(checkBox.isChecked(), new SuccessCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        if (!object)
                            checkBox.setChecked(false);
                    }
                }, true);
            }
        });
        faceButtons.setVisibility(question.AnswerType == ObjStateQuestion.AnswerTypes.FiveFaces.value ? View.VISIBLE : View.GONE);

        commentButton.setVisibility((question.SupportsComment || question.SupportsPhoto) ? View.VISIBLE : View.GONE);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host collects the comment or photos; this view only forwards the request.
                questionListener.onDescriptionRequested(question);
            }
        });


        // Without saved state, a fresh state takes the question's type and its default checked
        // value.
        if (initialState == null) {
            initialState = new ConditionState();
            initialState.AnswerType = question.Type;
            initialState.Checked = question.CheckedByDefault;
        }

        setConditionState(initialState);
    }

    public interface ConditionStateListener {
        void onConditionStateChanged();
    }


    /**
     * Rebuilds both photo lists from the loaded items in the same order, so index i of PhotoPaths
     * and index i of Photos describe the same photo.
     */
    private class PhotosLoadedListener implements PhotoLoadTask.Listener {
        public PhotosLoadedListener() {
        }

        @Override
        public void onPhotosLoaded(ArrayList<PhotoData> items) {
            photoContainer.removeAllViews();
            conditionState.PhotoPaths = new ArrayList<>();
            conditionState.Photos = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                PhotoData d = items.get(i);
                conditionState.Photos.add(d.photoBase64);
                conditionState.PhotoPaths.add(d.photoPath);
                addPhoto(d);
            }

            // Hides the progress shown in onLoadStarted, then reports the new photo set and
            // refreshes the button label.
            if (questionListener != null)
                questionListener.hideProgress();

            if (conditionStateListener != null)
                conditionStateListener.onConditionStateChanged();

            updateCommentButton(conditionState);

        }

        @Override
        public void onLoadStarted() {
            if (questionListener != null)
                questionListener.showProgress();
        }


    }

    public interface QuestionListener {
        /**
         * The callback receives true when the user confirms and false when the user declines.
         */
        void requestConfirmation(int textresid, SuccessCallback<Boolean> listener);

        /**
         * PhotoClickListener uses both of these as the targets of the enlarged photo preview.
         */
        DeletableImageView getDeletableImage();

        View getPreviewContainer();

        void showProgress();

        void hideProgress();

        void onDescriptionRequested(ObjStateQuestion question);
    }
}
