package pl.cysavo.pda.android.shared.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Step-by-step form. Only the shown steps (see findVisibleStep) are walked through; Next checks the current step, leaves it and
 * shows the next visible one, and on the last visible step submits. Back goes to the previous
 * visible step or closes the screen.
 */
public abstract class WizardActivity extends ProgressActivity {
    private static final String CURRENT_STEP_KEY = "WIZARD_CURRENT_STEP_KEY";

    private int currentStep = -1;
    private int stepCount;
    private TextView stepTitleView;
    private FrameLayout stepContainer;
    private Button backButton;
    private Button nextButton;

    protected abstract void createStepViews();

    protected abstract String getStepTitle(int stepIndex);

    protected abstract View getStepView(int stepIndex);

    protected abstract boolean isStepVisible(int stepIndex);

    protected abstract boolean isStepComplete(int stepIndex, boolean isSubmit);

    protected abstract boolean isStepOptional(int stepIndex);

    protected abstract boolean isStepEnabled(int stepIndex);

    /**
     * Called when the step is shown, to bind the current data into its view.
     */
    protected abstract void onStepSubmit(int stepIndex);

    /**
     * Called when the user moves away from the step, to take the data from its view.
     */
    protected abstract void onStepLeft(int stepIndex);

    protected abstract void submitRegistration();

    protected abstract void onSaveState(Bundle outState);

    protected abstract void onRestoreState(Bundle savedInstanceState);

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wizard);

        createToolbar(R.id.wizardToolbar, getTitle() != null ? getTitle().toString() : null, null, getAccentColor(), true, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        stepTitleView = findViewById(R.id.wizardStepTitle);
        stepContainer = findViewById(R.id.wizardStepContainer);
        backButton = findViewById(R.id.wizardBackButton);
        nextButton = findViewById(R.id.wizardNextButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        createStepViews();
        stepCount = 0;
        while (getStepView(stepCount) != null) {
            stepCount++;
        }

        int step = savedInstanceState != null ? savedInstanceState.getInt(CURRENT_STEP_KEY, -1) : -1;
        if (step >= 0) {
            currentStep = step;
            onRestoreState(savedInstanceState);
            showStep(step, false);
        } else {
            showStep(findVisibleStep(0, 1), true);
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.wizardProgressLayout);
    }

    /**
     * Scrolls the step so the view (e.g. an invalid field) is visible.
     */
    public void scrollToView(final View view) {
        final ScrollView scrollView = findViewById(R.id.wizardScrollView);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int top = 0;
                for (View v = view; v != null && v != scrollView; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    top += v.getTop();
                }
                scrollView.smoothScrollTo(0, top);
            }
        });
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Finds the first shown step from the given index in the given direction, or -1. The wizard runs
     * from the first step up to the one isStepVisible names, leaving out the optional steps on the way.
     */
    private int findVisibleStep(int from, int direction) {
        int lastStep = 0;
        while (lastStep < stepCount - 1 && !isStepVisible(lastStep)) {
            lastStep++;
        }
        for (int i = from; i >= 0 && i <= lastStep; i += direction) {
            if (i == lastStep || !isStepOptional(i)) {
                return i;
            }
        }
        return -1;
    }

    private void showStep(int stepIndex, boolean bind) {
        if (stepIndex < 0) {
            return;
        }
        currentStep = stepIndex;
        // A step opens with Next enabled and no error shown: it checks its fields, showing its errors, when Next is
        // pressed (goNext), and a step whose Next waits for its data (the terms) checks it as it opens and as it changes.
        nextButton.setEnabled(isStepEnabled(stepIndex));
        if (bind) {
            onStepSubmit(stepIndex);
        }

        View stepView = getStepView(stepIndex);
        if (stepView.getParent() != null) {
            ((ViewGroup) stepView.getParent()).removeView(stepView);
        }
        stepContainer.removeAllViews();
        stepContainer.addView(stepView);
        stepTitleView.setText(getStepTitle(stepIndex));
        nextButton.setText(findVisibleStep(stepIndex + 1, 1) < 0 ? R.string.finish : R.string.next);
        backButton.setVisibility(findVisibleStep(stepIndex - 1, -1) < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void goNext() {
        if (!isStepComplete(currentStep, true) && !isStepOptional(currentStep)) {
            return;
        }

        onStepLeft(currentStep);

        int next = findVisibleStep(currentStep + 1, 1);
        if (next < 0) {
            submitRegistration();
        } else {
            showStep(next, true);
        }
    }

    /**
     * Next is enabled when the current step is enabled and either complete or optional. On the last
     * visible step it reads "finish".
     */
    protected void updateNavigationButtons(boolean isSubmit) {
        if (currentStep < 0) {
            return;
        }
        nextButton.setEnabled(isStepEnabled(currentStep) && (isStepOptional(currentStep) || isStepComplete(currentStep, isSubmit)));
        nextButton.setText(findVisibleStep(currentStep + 1, 1) < 0 ? R.string.finish : R.string.next);
        backButton.setVisibility(findVisibleStep(currentStep - 1, -1) < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Hides the keyboard and re-evaluates the buttons for the step.
     */
    protected void refreshStep(int stepIndex) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (stepIndex == currentStep) {
            updateNavigationButtons(false);
        }
    }

    @Override
    public void onBackPressed() {
        int previous = currentStep > 0 ? findVisibleStep(currentStep - 1, -1) : -1;
        if (previous < 0) {
            super.onBackPressed();
        } else {
            onStepLeft(currentStep);
            showStep(previous, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_STEP_KEY, currentStep);
        onSaveState(outState);
    }
}
