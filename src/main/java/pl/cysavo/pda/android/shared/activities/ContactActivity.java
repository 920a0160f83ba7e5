package pl.cysavo.pda.android.shared.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Contact screen: the header shows the contact title and the application name, below it the
 * subclass's contact view and a button that offers to send the application log.
 */
public abstract class ContactActivity extends HeaderActivity implements ContactLauncher {

    /**
     * Shows the dialog that sends the log. The description and email come from openContact; no
     * phone number is passed there, so cellNumber may be null.
     */
    protected abstract void showSendLogDialog(String description, String email, String cellNumber);

    protected abstract String getLogFilePath();

    /**
     * The company's contact details; null shows only the send-log button.
     */
    protected View createContactView() {
        return null;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.contactTitle);
    }

    @Override
    protected String getHeaderSubtitle() {
        return getIntent().getStringExtra("APP_NAME_KEY");
    }

    @Override
    protected View getExtraContentView() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        View contactView = createContactView();
        if (contactView != null) {
            container.addView(contactView);
        }

        MaterialButton sendLogButton = new MaterialButton(this);
        sendLogButton.setId(R.id.sendLogButton);
        sendLogButton.setText(R.string.sendLog);
        sendLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendLogDialog(getIntent().getStringExtra("USER_DESCRIPTION_KEY"),
                        getIntent().getStringExtra("USER_EMAIL_KEY"), null);
            }
        });
        container.addView(sendLogButton);

        return container;
    }
}
