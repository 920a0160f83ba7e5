/*
 * Drives the terms-of-use and consent step of the registration form. setData takes the terms and
 * agreements from SelneRiaUserData when it has them; otherwise it fetches them from ApiService by
 * company name. Both paths end in setTermsOfUseData and populateAgreements, which show the terms
 * block and one AgreementView per displayed agreement, grouped under bold headings by type.
 * Agreements that are not displayed stay in agreementsList, so getAcceptedAgreementIds and
 * onDataReady report acceptances from both lists. mandatoryTypes, showAll, showFullTerms and
 * customTermsText must be set before the data arrives to affect what is shown, and
 * updatingFromData keeps programmatic changes from reaching container.onDataChanged.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyAgreementsList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.ui.ApiService;
import app.soldarel.commands.ErrorCodeHelper;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.DialogUtils.DialogListener;

public class RegistrationTermsOfUseView extends RegisterFormView
    implements android.widget.CompoundButton.OnCheckedChangeListener {
    private android.widget.LinearLayout termsContainer;
    private android.widget.TextView termsTextView;
    private android.widget.TextView requiredHintView;
    private android.widget.CheckBox acceptCheckBox;
    private TermsOfUseData termsData;
    private AgreementsData agreementsData;
    /**
     * The AgreementView rows actually on screen; populateAgreements rebuilds this list on every
     * call.
     */
    private ArrayList<AgreementView> agreementItems;
    private android.widget.LinearLayout agreementsContainer;
    /**
     * Agreement types whose agreements may be displayed. The list is empty until setAgreementTypes
     * replaces it by reference.
     */
    private ArrayList<Agreement.AgreementType> mandatoryTypes = new ArrayList<>();
    /**
     * Among the displayed types, those whose agreements validateAcceptance requires to be
     * accepted.
     */
    private ArrayList<Agreement.AgreementType> selectedTypes = new ArrayList<>();
    private boolean showFullTerms;
    private String customTermsText;
    /**
     * When true, the terms are shown even if already accepted, and unchanged agreements are shown
     * too.
     */
    private boolean showAll = false;
    private boolean updatingFromData = false;
    /**
     * Agreements that were not rendered; their AgreedTo values are still reported as accepted ids.
     */
    private ArrayList<Agreement> agreementsList;

    @Override
    public void setIsUpdateMode(boolean isUpdateMode) {
        super.setIsUpdateMode(isUpdateMode);
    }

    public RegistrationTermsOfUseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegistrationTermsOfUseView(Context context) {
        super(context);
    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {
    }

    private int getAgreementTitle(Integer type) {
        // Maps a numeric agreement type to its heading string; any unrecognised type gets the
        // generic "other" heading.
        if (type == Agreement.AgreementType.General.getValue()) {
            return R.string.agreements_general;
        } else if (type == Agreement.AgreementType.Company.getValue()) {
            return R.string.agreements_company;
        } else if (type == Agreement.AgreementType.Privte.getValue()) {
            return R.string.agreements_private;
        } else {
            return R.string.agreements_other;
        }
    }

    private void setTermsOfUseData(TermsOfUseData termsOfUseData) {
        updatingFromData = true;
        this.termsData = termsOfUseData;
        // The terms block appears only when the terms define a rules URL and are either not yet
        // accepted or showAll is set. Null data hides the block.
        if (termsOfUseData != null && termsOfUseData.hasRulesUrlDefined() &&
            (!termsOfUseData.IsAccepted || showAll)) {
            termsContainer.setVisibility(View.VISIBLE);
            // A custom text, when set, is turned into links by the application. Otherwise the
            // standard text is built, in full or short form depending on showFullTerms.
            termsTextView.setText(!TextUtils.isEmpty(customTermsText) ?
                SelneRiaApplication.getInstance()
                    .linkTermsOfUse(termsOfUseData, customTermsText) :
                SelneRiaApplication.getInstance()
                    .buildTermsOfUseText(termsOfUseData, false, showFullTerms));
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Runs while updatingFromData is true, so onCheckedChanged does not report this to the
            // container.
            acceptCheckBox.setChecked(termsOfUseData.IsAccepted);
        } else {
            termsContainer.setVisibility(View.GONE);
        }
        updatingFromData = false;
    }

    private void populateAgreements(AgreementsData agreementsData,
                                    ArrayList<Agreement.AgreementType> mandatoryTypes) {
        updatingFromData = true;
        this.agreementsData = agreementsData;
        // Each call resets both lists and empties the container, so loading twice replaces the
        // content rather than adding to it.
        agreementsList = new ArrayList<>();
        agreementItems = new ArrayList<>();
        agreementsContainer.removeAllViews();
        if(agreementsData != null) {
            // Groups the agreements by their numeric type. The keys are then sorted ascending, so
            // headings appear in type order, for example 0, 1, 2.
            HashMap<Integer, ArrayList<Agreement>> agreementTypesDictionary = new HashMap<>();
            for (Agreement agreement : agreementsData.Agreements) {
                if (!agreementTypesDictionary.containsKey(agreement.Type)) {
                    agreementTypesDictionary.put(agreement.Type, new ArrayList<>());
                }
                agreementTypesDictionary.get(agreement.Type).add(agreement);
            }

            ArrayList<Integer> sortedTypesKeys = new ArrayList<>(agreementTypesDictionary.keySet());
            Collections.sort(sortedTypesKeys);
            for (Integer key : sortedTypesKeys) {
                android.widget.TextView titleView = new android.widget.TextView(getContext());
                titleView.setText(getAgreementTitle(key));
                titleView.setTypeface(null, Typeface.BOLD);
                agreementsContainer.addView(titleView);
                // Every heading after the first gets a 16 dp top margin to separate the groups.
                if (sortedTypesKeys.indexOf(key) != 0) {
                    android.widget.LinearLayout.LayoutParams params =
                        (android.widget.LinearLayout.LayoutParams) titleView.getLayoutParams();
                    // The layout params come from the container after addView, which is why they
                    // can be cast to LinearLayout params.
                    params.topMargin = (int) DisplayUtils.dpToPx(16.0F, getContext());
                    titleView.setLayoutParams(params);
                }

                boolean hasAgreements = false;
                for (Agreement agreement : agreementTypesDictionary.get(key)) {
                    // Agreements that are not shown are kept so their accepted state is still reported
                    if (!agreement.Changed && !showAll ||
                        !Agreement.AgreementType.contains(mandatoryTypes, agreement.Type)) {
                        agreementsList.add(agreement);
                    } else {
                        AgreementView agreementView =
                            new AgreementView(getContext());
                        agreementView.setOnCheckedChangedListener(this);
                        agreementView.setAgreement(agreement);
                        // A box is pre-checked only when the agreement was accepted and has not
                        // changed since, so a changed agreement must be accepted again.
                        agreementView.setAccepted(agreement.AgreedTo && !agreement.Changed);
                        agreementItems.add(agreementView);
                        agreementsContainer.addView(agreementView);
                        android.widget.LinearLayout.LayoutParams params =
                            (android.widget.LinearLayout.LayoutParams) agreementView
                                .getLayoutParams();
                        params.topMargin = (int) DisplayUtils.dpToPx(16.0F, getContext());
                        agreementView.setLayoutParams(params);
                        hasAgreements = true;
                    }
                }

                // A heading with no displayed agreements under it is removed again.
                if (!hasAgreements) {
                    agreementsContainer.removeView(titleView);
                }
            }
        }
        updatingFromData = false;
    }

    @Override
    protected void bindViews(View v) {
        termsContainer = v.findViewById(R.id.terms_of_use_layout);
        termsTextView = v.findViewById(R.id.terms_of_use_text);
        requiredHintView = v.findViewById(R.id.terms_of_use_required);
        acceptCheckBox = v.findViewById(R.id.terms_of_use_accept);
        acceptCheckBox.setOnCheckedChangeListener(this);
        agreementsContainer = v.findViewById(R.id.agreements_layout);
        // Created here so that isOptional, validateAcceptance and getAcceptedAgreementIds can
        // iterate before any data arrives.
        agreementItems = new ArrayList<>();
    }

    @Override
    public boolean isClearable() {
        return false;
    }

    @Override
    public void onDataReady(RegisterData data) {
        if (termsData != null) {
            // Stores the version of the terms that was shown; nothing here checks the checkbox
            // state.
            data.AcceptedTermsOfUseVersion = termsData.Version;
        }

        if(agreementsData != null) {
            // Requires the data to be a SelneRiaUserData whenever agreements have been loaded.
            SelneRiaUserData selneRiaUserData = (SelneRiaUserData) data;
            if(selneRiaUserData.CompanyAgreementsList == null) {
                selneRiaUserData.CompanyAgreementsList = new CompanyAgreementsList();
            }

            selneRiaUserData.CompanyAgreementsList.SetAccepted(agreementsData.CompanyId, agreementsData.Version, getAcceptedAgreementIds());
            // Copies each displayed view's state back into its Agreement, matched by object
            // identity. Hidden agreements keep their AgreedTo, and isOptional afterwards sees the
            // displayed ones as unchanged.
            for(Agreement agreement : agreementsData.Agreements) {
                for(AgreementView agreementView : agreementItems) {
                    if(agreementView.getAgreement() == agreement) {
                        agreement.AgreedTo = agreementView.isAccepted();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean isOptional() {
        // The terms checkbox counts as a change only while the terms block is visible.
        boolean changedCheckBox = termsData != null &&
            termsContainer.getVisibility() == View.VISIBLE &&
            termsData.IsAccepted != acceptCheckBox.isChecked();

        if(changedCheckBox) {
            return changedCheckBox;
        } else {
            for(AgreementView agreementView : agreementItems) {
                if(agreementView.isAccepted() != agreementView.getAgreement().AgreedTo) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public long getDataChangeMask() {
        // Identifies company agreements as the part of the user data this view changes.
        return SelneRiaUserData.DataType.CompanyAgreements.getValue();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_registration_terms_of_use;
    }

    public TermsOfUseData getTermsOfUseData() {
        return termsData;
    }

    public int[] getAcceptedAgreementIds() {
        // Hidden accepted agreements come first, then accepted displayed ones in screen order.
        // Example: hidden 4 accepted, and displayed 7 checked and 9 unchecked, gives [4, 7].
        ArrayList<Integer> selectedAgreementIds = new ArrayList<>();
        if(agreementsList != null) {
            for(Agreement agreement : agreementsList) {
                if(agreement.AgreedTo) {
                    selectedAgreementIds.add(agreement.Id);
                }
            }
        }

        for(AgreementView agreementView : agreementItems) {
            if(agreementView.isAccepted()) {
                selectedAgreementIds.add(agreementView.getAgreement().Id);
            }
        }

        int[] result = new int[selectedAgreementIds.size()];
        for(int i = 0; i < selectedAgreementIds.size(); ++i) {
            result[i] = selectedAgreementIds.get(i);
        }

        return result;
    }

    public AgreementsData getAgreementsData() {
        return agreementsData;
    }

    @Override
    public void setData(RegisterData data, Object otherData) {
        super.setData(data, otherData);
        // Without preloaded data, both terms and agreements are fetched by company name, so data
        // must not be null.
        if (data instanceof SelneRiaUserData && ((SelneRiaUserData) data).TermsOfUseData != null) {
            setTermsOfUseData(((SelneRiaUserData) data).TermsOfUseData);
        } else {
            loadTermsOfUse(data.CompanyName);
        }

        if (data instanceof SelneRiaUserData &&
            ((SelneRiaUserData) data).AgreementsDataList != null) {
            SelneRiaUserData selneRiaUserData = (SelneRiaUserData) data;
            // Takes the agreements belonging to the user's own CompanyId from the preloaded list.
            populateAgreements(
                selneRiaUserData.AgreementsDataList.getCompanyAgreementsData(
                    selneRiaUserData.CompanyId),
                mandatoryTypes);
        } else {
            loadAgreements(data.CompanyName);
        }
    }

    @Override
    public boolean isCardFormEnabled() {
        return validateAcceptance(true);
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // container may not be set yet, and programmatic check changes are ignored.
        if (container != null && !updatingFromData) {
            container.onDataChanged();
        }
    }

    /**
     * Removes only the agreement rows; the type headings and agreementsList stay as they are.
     */
    public void clearAgreementViews() {
        for (AgreementView agreementView : agreementItems) {
            agreementsContainer.removeView(agreementView);
        }
        agreementItems.clear();
    }

    public void loadAgreements(String companyName) {
        // The tag matches the one passed to hideLoading in onFinished, which runs after both
        // success and error.
        container.showLoading("AGREEMENTS_DATA_LOADING");
        ApiService.getAgreements(companyName,
            Locale.getDefault().getLanguage(),
            Agreement.AgreementType.getAllTypes(),
            new RequestCallback<AgreementsData>() {

                @Override
                public void onError(int errorCode) {
                    if (getContext() != null) {
                        ErrorCodeHelper.showErrorDialog((Activity) getContext(),
                            errorCode,
                            new DialogListener() {
                                @Override
                                public void onPositive() {
                                    container.hideKeyboard();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                    }
                }

                @Override
                public void onFinished() {
                    container.hideLoading("AGREEMENTS_DATA_LOADING");
                }

                @Override
                public void onSuccess(AgreementsData result) {
                    populateAgreements(result, mandatoryTypes);
                }

            });
    }

    public void setCustomTermsOfUseText(String customTermsText) {
        this.customTermsText = customTermsText;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void loadTermsOfUse(String companyName) {
        container.showLoading("TERMS_OF_USE_LOADING");
        ApiService.getTermsOfUse(companyName,
            Locale.getDefault().getLanguage(),
            new RequestCallback<TermsOfUseData>() {

                @Override
                public void onError(int errorCode) {
                    if (getContext() != null) {
                        ErrorCodeHelper.showErrorDialog((Activity) getContext(),
                            errorCode,
                            new DialogListener() {
                                @Override
                                public void onPositive() {
                                    container.hideKeyboard();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                    }
                }

                @Override
                public void onFinished() {
                    container.hideLoading("TERMS_OF_USE_LOADING");
                }

                @Override
                public void onSuccess(TermsOfUseData result) {
                    // A null result hides the terms block and leaves termsData null.
                    setTermsOfUseData(result);
                }

            });
    }

    public void setAgreementTypes(ArrayList<Agreement.AgreementType> mandatoryTypes,
                                  ArrayList<Agreement.AgreementType> selectedTypes) {
        this.mandatoryTypes = mandatoryTypes;
        this.selectedTypes = selectedTypes;
    }

    public void setShowFullTerms(boolean showFullTerms) {
        this.showFullTerms = showFullTerms;
    }

    public void setTermsAndAgreements(TermsOfUseData termsData,
                                      AgreementsData agreementsData,
                                      ArrayList<Agreement.AgreementType> mandatoryTypes,
                                      ArrayList<Agreement.AgreementType> selectedTypes) {
        // The types are stored first so that validateAcceptance later uses the same lists that
        // built the views.
        setAgreementTypes(mandatoryTypes, selectedTypes);
        setTermsOfUseData(termsData);
        populateAgreements(agreementsData, mandatoryTypes);
    }

    public boolean validateAcceptance(boolean showHint) {
        boolean isValid = true;
        // When neither terms nor agreements have loaded, the step cannot be valid.
        if (termsData == null && agreementsData == null) {
            return false;
        }

        // Only displayed agreements whose type is in both mandatoryTypes and selectedTypes must be
        // accepted; all others are optional.
        for (AgreementView agreementView : agreementItems) {
            if (Agreement.AgreementType.contains(mandatoryTypes,
                agreementView.getAgreement().Type)) {
                if (Agreement.AgreementType.contains(selectedTypes, agreementView.getAgreement().Type)) {
                    if (!agreementView.validate(showHint)) {
                        isValid = false;
                    }
                }
            }
        }

        // The hint tracks only the terms checkbox and shows only when showHint is true.
        requiredHintView.setVisibility(
            !acceptCheckBox.isChecked() && showHint ? View.VISIBLE : View.GONE);
        // Example: with the terms block hidden and all required agreements accepted, the result is
        // true whatever the terms checkbox says.
        return isValid && (termsContainer.getVisibility() != View.VISIBLE ||
            acceptCheckBox.isChecked());
    }

}
