/*
 * Configures the shared application for this app variant. It routes the my-account action and the
 * contact screen to concrete activities, picks the registration steps and a URL pattern, and
 * answers each feature query with a fixed true or false. No answer depends on state, so repeated
 * calls always return the same values.
 */
package pl.cysavo.pda.android.easysharebusiness.application;

import android.app.Activity;

import app.selneria.application.SelneRiaApplication;

import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.easysharebusiness.activities.CustomContactActivity;

public final class CustomSelneRiaApplication extends SelneRiaApplication {
    @Override
    public void openMyAccount(final Activity activity, final Integer code1, final Integer code2) {
        MyAccountActivity.start(activity, code1, code2);
    }

    @Override
    protected Class<CustomContactActivity> getContactActivityClass() {
        return CustomContactActivity.class;
    }

    @Override
    public int getRegistrationStepsMask() {
        // The flags are combined with bitwise OR, so registration includes the basic step and the
        // terms-of-use step and no other steps.
        return RegistrationActivity.RegistrationTypeMask.Basic.getMask() | RegistrationActivity.RegistrationTypeMask.TermsOfUse.getMask();
    }

    @Override
    public boolean isNewsEnabled() {
        return true;
    }

    @Override
    public boolean isCarSharingEnabled() {
        return true;
    }

    @Override
    public boolean isTaxiOrderingEnabled() {
        return false;
    }

    @Override
    public boolean isPaymentEnabled() {
        return false;
    }

    @Override
    public boolean isPromoCodeEnabled() {
        return false;
    }

    @Override
    public boolean isBusinessAccountEnabled() {
        return true;
    }

    @Override
    public boolean isCompanyLoginEnabled() {
        return true;
    }

    @Override
    public boolean isReservationEnabled() {
        return true;
    }

    @Override
    public boolean isMyAccountEnabled() {
        return true;
    }

    @Override
    public boolean isRatingEnabled() {
        return false;
    }

    @Override
    public boolean isMapEnabled() {
        return true;
    }

    @Override
    public boolean isNotificationEnabled() {
        return true;
    }

    @Override
    public boolean isReferralEnabled() {
        return false;
    }

    @Override
    public boolean isSocialLoginEnabled() {
        return false;
    }

    @Override
    public int getActionTextRes(final boolean mostRestricted) {
        // The news label is returned whatever mostRestricted is.
        return R.string.news;
    }

    @Override
    protected String getPatternString() {
        return "^https?:\\/\\/(?:www\\.)?fleetclient\\.example(?:[\\?\\/].*)?$";
    }
}
