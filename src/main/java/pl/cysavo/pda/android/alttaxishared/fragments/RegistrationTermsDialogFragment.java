/*
 * Shows a dialog with terms of use and agreements to accept, plus an optional message above them,
 * and keeps the positive button enabled only while the terms view reports a valid acceptance.
 * Title, message and terms data can be set before or after the views exist. Setters store values
 * in fields and push them to the views at once when those are built, while initViews applies
 * whatever was stored. The terms view calls back into the dialog through an anonymous form
 * container that routes loading, errors and data changes to the dialog's own handlers.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class RegistrationTermsDialogFragment extends AsyncDialogFragment {
    /**
     * Zero or negative means no title was set, so getTitle falls back to the default title string.
     */
    private int titleResId;
    private TextView messageView;
    private RegistrationTermsOfUseView termsView;
    private TermsOfUseData termsOfUse;
    private AgreementsData agreements;
    private ArrayList<Agreement.AgreementType> requiredAgreements;
    private ArrayList<Agreement.AgreementType> optionalAgreements;
    /**
     * Kept so that a message set before the views exist can be applied in initViews.
     */
    private String messageText;
    private String customTermsText;

    public static RegistrationTermsDialogFragment newInstance() {
        return new RegistrationTermsDialogFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialogRegistrationTerms;
    }

    @Override
    protected int getNegativeButtonTextResId() {
        return R.string.negativeButtonTextId;
    }

    @Override
    protected int getPositiveButtonTextResId() {
        return R.string.positiveButtonTextId;
    }

    @Override
    protected String getTitle() {
        // An unset field is 0, so for example a fresh instance shows the default title.
        return getString(titleResId > 0 ? titleResId : R.string.defaultTitleId);
    }

    @Override
    protected void initViews(View rootView) {
        messageView = (TextView) rootView.findViewById(R.id.messageViewId);
        messageView.setText(messageText);

        // GONE rather than INVISIBLE, so a null or empty message takes no space in the layout.
        messageView.setVisibility(!TextUtils.isEmpty(messageText) ? View.VISIBLE : View.GONE);

        termsView = (RegistrationTermsOfUseView) rootView.findViewById(R.id.termsViewId);
        termsView.setContainer(new RegisterFormView.FormContainer() {
            @Override
            public void showLoading(String message) {
                // tryHandleMessage gets the first chance at the message, and the dialog's own
                // loading indicator appears only when it returns false.
                if (!RegistrationTermsDialogFragment.this.tryHandleMessage(message)) {
                    RegistrationTermsDialogFragment.this.showLoading(message);
                }
            }

            @Override
            public void hideLoading(String message) {
                RegistrationTermsDialogFragment.this.hideLoading(message);
            }


            @Override
            public void scrollToView(View view) {

            }

            @Override
            public boolean isFinishing() {
                // A fragment with no activity counts as finishing as well.
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onDataChanged() {
                // Re-checks acceptance after every change with true, while setup and setTermsData
                // pass false.
                positiveButton.setEnabled(termsView.validateAcceptance(true));
            }

            @Override
            public FragmentManager getSupportFragmentManager() {
                return RegistrationTermsDialogFragment.this.getFragmentManager();
            }

            @Override
            public void showMessage(int messageId) {
                ErrorCodeHelper.showError(getActivity(), messageId);
            }

            @Override
            public void hideKeyboard() {
                RegistrationTermsDialogFragment.this.dismiss();
            }
        });

        if (TextUtils.isEmpty(customTermsText)) {
            termsView.setShowFullTerms(true);
        } else {
            termsView.setCustomTermsOfUseText(customTermsText);
        }

        termsView.setShowAll(true);
        termsView.setTermsAndAgreements(termsOfUse, agreements, requiredAgreements, optionalAgreements);

        // Sets the button state for the data just loaded, before any user change.
        positiveButton.setEnabled(termsView.validateAcceptance(false));
    }


    /**
     * Reads from the terms view, so initViews must have run first.
     */
    public int[] getAcceptedAgreementIds() {
        return termsView.getAcceptedAgreementIds();
    }

    public AgreementsData getAgreements() {
        return agreements;
    }


    public int getAgreementsVersion() {
        // -1 stands for no agreements data, for example before setTermsData is called.
        return agreements == null ? -1 : agreements.Version;
    }


    public TermsOfUseData getTermsOfUse() {
        return termsOfUse;
    }

    public int getTermsOfUseVersion() {
        // Same convention as getAgreementsVersion: -1 when no terms are held.
        return termsOfUse == null ? -1 : termsOfUse.Version;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Stores the data for initViews and, when the view already exists, refreshes it and
     * re-evaluates the positive button.
     */
    public void setTermsData(TermsOfUseData termsOfUse, AgreementsData agreements,
                             ArrayList<Agreement.AgreementType> requiredAgreements,
                             ArrayList<Agreement.AgreementType> optionalAgreements) {
        this.termsOfUse = termsOfUse;
        this.agreements = agreements;
        this.requiredAgreements = requiredAgreements;
        this.optionalAgreements = optionalAgreements;

        // termsView is null until initViews runs, and in that case the stored fields are enough.
        if (termsView != null) {
            termsView.setTermsAndAgreements(termsOfUse, agreements, requiredAgreements, optionalAgreements);
            positiveButton.setEnabled(termsView.validateAcceptance(false));
        }
    }

    public void setMessage(String message) {
        messageText = message;
        // Same pattern as setTermsData: store the message now, and apply it only once the view
        // exists.
        if(messageView != null) {
            messageView.setText(messageText);
            messageView.setVisibility(!TextUtils.isEmpty(messageText) ? View.VISIBLE : View.GONE);
        }
    }
}
