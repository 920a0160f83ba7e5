/*
 * Shows the about screen, with the app name as the header subtitle. When the application has terms
 * of use enabled, it also shows a description built from terms-of-use data. That data comes from
 * the current user if available, or otherwise from the instance-state bundle. The chosen data is
 * cached in a field so getDescription can rebuild the text, and onSaveInstanceState stores it
 * under a fixed key so it survives recreation.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.text.Spanned;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.shared.activities.HeaderActivity;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class AboutActivity extends HeaderActivity {

    /**
     * Null when terms are disabled or no source had data; getDescription then returns null.
     */
    private TermsOfUseData termsOfUse = null;

    private Spanned buildTermsText(TermsOfUseData terms){
        return SelneRiaApplication.getInstance().buildTermsOfUseText(
                terms, true, true);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        if(SelneRiaApplication.getInstance().isTermsOfUseEnabled()) {
            // The logged-in user's data takes precedence; the saved bundle is read only when there
            // is no user or the user carries no terms.
            if(SelneRiaEngine.getCurrentUser() != null && SelneRiaEngine.getCurrentUser().TermsOfUseData != null){
                this.termsOfUse = SelneRiaEngine.getCurrentUser().TermsOfUseData;
                setDescription(buildTermsText(this.termsOfUse));
            } else if(savedInstanceState != null && savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY") != null){
                this.termsOfUse = (TermsOfUseData) savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY");
                setDescription(buildTermsText(this.termsOfUse));
            }
        }
    }

    @Override
    protected String getHeaderSubtitle() {
        return getString(R.string.appName);
    }

    @Override
    protected Spanned getDescription() {
        if(SelneRiaApplication.getInstance().isTermsOfUseEnabled() && this.termsOfUse != null) {
            return buildTermsText(this.termsOfUse);
        } else {
            return null;
        }
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.aboutTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Takes the saved value as-is; it is null when nothing was stored on save.
        this.termsOfUse = (TermsOfUseData)savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The field is written even when null, so the key is always present in a saved bundle.
        outState.putSerializable("TERMS_OF_USE_DATA_KEY", this.termsOfUse);

        super.onSaveInstanceState(outState);
    }
}
