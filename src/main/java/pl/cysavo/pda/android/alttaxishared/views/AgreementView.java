/*
 * Shows one agreement as a checkbox beside HTML text with clickable links, plus a warning that
 * appears when a required agreement is left unchecked. The constructor inflates the layout and
 * caches the child views. setAgreement then copies the agreement's accepted flag into the checkbox
 * and renders its text, and validate compares the checkbox against the agreement's Required flag.
 * Both setAgreement and setOnCheckedChangedListener store their value first and apply it only once
 * the child views exist, so they can be called before or after inflation.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;

public class AgreementView extends FrameLayout {

    private Agreement agreement;

    private CheckBox checkBox;
    private TextView agreementText;
    private TextView warningText;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    public AgreementView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), R.layout.view_agreement, null);
        addView(content);

        checkBox = content.findViewById(R.id.agreementCheckBox);
        checkBox.setOnCheckedChangeListener(checkedListener);

        agreementText = content.findViewById(R.id.agreementTextView);
        // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        warningText = content.findViewById(R.id.agreementWarningTextView);

        if (agreement != null)
            setAgreement(agreement);
    }

    public boolean isAccepted() {
        return checkBox.isChecked();
    }

    public boolean validate(boolean showMsg) {
        // Needs an agreement to have been set. An optional agreement is always valid, while a
        // required one is valid only while the box is checked.
        boolean isValid = !agreement.Required || isAccepted();

        if (showMsg && !isValid)
            warningText.setVisibility(VISIBLE);
        else
            warningText.setVisibility(GONE);

        return isValid;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    public void setAccepted(boolean accepted) {
        checkBox.setChecked(accepted);
    }

    public void setAgreement(Agreement agreement) {
        this.agreement = agreement;

        if (checkBox != null) {
            checkBox.setChecked(agreement.AgreedTo);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                agreementText.setText(Html.fromHtml(agreement.Text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                agreementText.setText(Html.fromHtml(agreement.Text));
            }
        }
    }

    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;

        if (checkBox != null)
            checkBox.setOnCheckedChangeListener(checkedListener);
    }
}
