/*
 * Builds a dialog whose view is put together in code. It shows a title (or the title of a toolbar
 * found in the subclass layout), an optional hint, the subclass content, and a row with a progress
 * spinner and cancel and confirm buttons. Button clicks go first through handleOption, so a
 * subclass can take them over. Otherwise the ChoiceListener hears onConfirmed or onCancelled and
 * the dialog is dismissed, which then brings onDismissed. The listener is the one passed to
 * setChoiceListener or, failing that, a host context that implements ChoiceListener. The progress
 * spinner shows while any named loading action is pending.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Dialog fragment with a title, optional hint, the subclass's content layout and a
 * cancel/confirm button bar. The choice goes to the ChoiceListener; subclasses fill in the
 * content (initViews) and may check the form before confirming (submitForm / onConfirm).
 */
public abstract class AsyncDialogFragment extends DialogFragment {

    /**
     * Receives the user's choice: confirmed (positive button), cancelled (negative button or
     * back) and dismissed (the dialog went away, after either).
     */
    public interface ChoiceListener {
        void onConfirmed(AsyncDialogFragment fragment);

        void onCancelled(AsyncDialogFragment fragment);

        void onDismissed(AsyncDialogFragment fragment);
    }

    /**
     * Button a subclass may handle itself in handleOption.
     */
    public enum Options {
        Confirm,
        Cancel
    }

    /**
     * Holds the same Button object as positiveButton once onCreateView has run, so subclasses may
     * use either field.
     */
    protected Button submitButton;
    protected Button positiveButton;
    protected Button negativeButton;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView hintView;
    protected ProgressBar progressBar;
    /**
     * Null until it is set, or until onAttach finds a host that implements ChoiceListener; every
     * call site checks for null.
     */
    private ChoiceListener choiceListener;

    /**
     * The name used by showProgress and hideProgress, so these plain calls count as one pending
     * action, and a second showProgress adds nothing.
     */
    private static final String DEFAULT_PROGRESS_ACTION_NAME = "DEFAULT_PROGRESS_ACTION";
    /**
     * Names of the requests in progress; the progress bar shows while any is pending, as in
     * ProgressActivity.
     */
    private final ArrayList<String> progressActions = new ArrayList<>();

    /**
     * Returns this so the call can be chained. A listener set here is kept rather than replaced by
     * the host activity in onAttach.
     */
    public AsyncDialogFragment setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        return this;
    }

    public ChoiceListener getChoiceListener() {
        return choiceListener;
    }

    protected abstract String getTitle();

    /**
     * Both layout hooks default to 0, which means no content is inflated. getDialogLayoutId only
     * counts while getLayoutResId itself is not overridden.
     */
    protected int getLayoutResId() {
        return getDialogLayoutId();
    }

    protected int getDialogLayoutId() {
        return 0;
    }

    /**
     * Toolbar inside the content layout that takes the title; 0 when the dialog has none.
     */
    protected int getToolbarResId() {
        return 0;
    }

    /**
     * The confirm text falls through getSubmitTextResId, getPositiveButtonTextResId and
     * getConfirmButtonText to android.R.string.ok. Overriding any one level wins over the levels
     * below it.
     */
    protected int getSubmitTextResId() {
        return getPositiveButtonTextResId();
    }

    protected int getPositiveButtonTextResId() {
        return getConfirmButtonText();
    }

    protected int getConfirmButtonText() {
        return android.R.string.ok;
    }

    /**
     * The cancel text falls through the same kind of chain to android.R.string.cancel.
     */
    protected int getNegativeButtonTextResId() {
        return getCancelButtonText();
    }

    protected int getCancelButtonText() {
        return android.R.string.cancel;
    }

    /**
     * A string resource id; only a value above 0 adds the hint view.
     */
    protected int getHintText() {
        return 0;
    }

    /**
     * A dialog with a toolbar defaults to full screen: onStart makes its window fill the screen,
     * and the content takes the height that is left.
     */
    protected boolean isFullScreen() {
        return getToolbarResId() != 0;
    }

    /**
     * Called from onViewCreated with the root built in onCreateView, so the inflated content can
     * be found through this view.
     */
    protected void initViews(View view) {
        initView(view);
    }

    protected void initView(View view) {
    }

    /**
     * Runs at the end of onAttach, after the listener lookup.
     */
    protected void onDialogAttached() {
    }

    /**
     * Runs before super.onDetach, while the fragment is still attached.
     */
    protected void onDialogDetached() {
    }

    /**
     * Returns true when the subclass handled the button itself, so the base does nothing more.
     */
    protected boolean handleOption(Options options) {
        return false;
    }

    /**
     * Whether the confirm button goes through submitForm, where subclasses check their form,
     * or straight to onConfirm.
     */
    protected boolean shouldValidate() {
        return true;
    }

    /**
     * Lets a subclass take a loading message itself; true means no progress is shown for it.
     */
    protected boolean tryHandleMessage(String message) {
        return false;
    }

    public void showProgress() {
        showLoading(DEFAULT_PROGRESS_ACTION_NAME);
    }

    public void hideProgress() {
        hideLoading(DEFAULT_PROGRESS_ACTION_NAME);
    }

    /**
     * Adding a name that is already pending does nothing. For example, showLoading("a") twice and
     * then hideLoading("a") once empties the list and hides the bar.
     */
    public void showLoading(String actionName) {
        if (!progressActions.contains(actionName)) {
            progressActions.add(actionName);
        }
        updateProgressBar();
    }

    /**
     * Removing a name that is not pending leaves the list as it is, but the bar is still
     * refreshed.
     */
    public void hideLoading(String actionName) {
        progressActions.remove(actionName);
        updateProgressBar();
    }

    /**
     * Before onCreateView, progressBar is null and only the list changes. onCreateView calls this
     * once the bar exists, so actions started earlier show up then.
     */
    private void updateProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(progressActions.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Closes the dialog without reporting confirm or cancel; the listener still hears onDismissed.
     */
    public void closeFragment() {
        // dismissAllowingStateLoss also works after the host has saved its state, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Confirm button: subclasses check their form here and call super when it is valid.
     */
    protected void submitForm() {
        onConfirm();
    }

    /**
     * When handleOption returns true, this stops here: no listener call and no dismiss, so the
     * dialog stays open unless the subclass closes it.
     */
    protected void onConfirm() {
        if (handleOption(Options.Confirm)) {
            return;
        }
        if (choiceListener != null) {
            choiceListener.onConfirmed(this);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Mirrors onConfirm for the cancel button. The listener hears onCancelled first, and the
     * dismiss then brings onDismissed.
     */
    protected void onCancelClicked() {
        if (handleOption(Options.Cancel)) {
            return;
        }
        if (choiceListener != null) {
            choiceListener.onCancelled(this);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Also true once the fragment is detached, when getActivity returns null.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that listens for the choice (e.g. BaseDrawerActivity) hears it unless one was set.
        if (choiceListener == null && context instanceof ChoiceListener) {
            choiceListener = (ChoiceListener) context;
        }
        onDialogAttached();
    }

    @Override
    public void onDetach() {
        onDialogDetached();
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window's own title bar is removed, because the title is drawn inside the view or by
        // the toolbar.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        // root only supplies layout parameters to the inflate. The content is added below, after
        // the title and hint.
        View content = getLayoutResId() != 0 ? inflater.inflate(getLayoutResId(), root, false) : null;
        // The toolbar is looked up only inside the content. With no content, or no such view
        // found, the title goes into a TextView instead.
        if (getToolbarResId() != 0 && content != null) {
            toolbar = (Toolbar) content.findViewById(getToolbarResId());
        }
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
        } else {
            titleView = new TextView(context);
            titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
            titleView.setPadding(padding, padding, padding, padding / 2);
            titleView.setText(getTitle());
            // An empty or null title hides the view, but it stays in the layout and in titleView.
            titleView.setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
            root.addView(titleView);
        }
        if (getHintText() > 0) {
            hintView = new TextView(context);
            hintView.setPadding(padding, 0, padding, padding / 2);
            hintView.setText(getHintText());
            root.addView(hintView);
        }
        // In full screen, height 0 with weight 1 lets the content take the space left by the
        // title, hint and button row; otherwise the content wraps.
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    isFullScreen() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, isFullScreen() ? 1f : 0f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(padding, 0, padding, padding / 2);
        negativeButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        negativeButton.setText(getNegativeButtonTextResId());
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        positiveButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        positiveButton.setText(getSubmitTextResId());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True goes to submitForm, where a subclass can check its form and stop; false
                // skips straight to onConfirm.
                if (shouldValidate()) {
                    submitForm();
                } else {
                    onConfirm();
                }
            }
        });
        submitButton = positiveButton;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The bar starts hidden unless some action was already pending before the view existed.
        updateProgressBar();
        buttons.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View spacer = new View(context);
        // The weighted spacer pushes both buttons to the end of the row and leaves the progress
        // bar at the start.
        buttons.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set here because the dialog window exists by now. Width always fills the
        // screen, and height does so only in full screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reached when the dialog itself is cancelled, for example by the back key, without passing
     * through handleOption. The cancel button does not come here, since dismissing does not count
     * as cancelling.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (choiceListener != null) {
            choiceListener.onCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal: after confirm, the cancel button, back, or closeFragment.
        super.onDismiss(dialog);
        if (choiceListener != null) {
            choiceListener.onDismissed(this);
        }
    }
}
