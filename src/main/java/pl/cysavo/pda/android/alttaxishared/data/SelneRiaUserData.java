/*
 * Logged-in user profile built on the registration data. It adds account state, reservation
 * limits, terms of use, promo data and agreement lists. Helpers read these fields to decide
 * acceptance, demo status and whether terms and company agreements are accepted. DataType gives
 * bit flags for the profile sections.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import app.selneria.application.SelneRiaApplication;

import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class SelneRiaUserData extends RegisterData implements Serializable {
    public int UserId;
    public int AccountAccepted;
    public boolean IsInactive;
    public int UserGroupId;
    public String Culture;
    public int MinReservationDuration;
    public int MinReservationStopDate;
    public int MaxReservationDuration;
    public int MaxReservationStopDate;
    /**
     * Defaults to Integer.MAX_VALUE, so no count limit applies unless a value is set.
     */
    public int MaxReservationCount = Integer.MAX_VALUE;
    public int ReservationType;
    public boolean UserEmailVerified;
    public String VehiclesSaleURL = "https://easyshare.pl/sprzedaz";
    public int Discount;
    public boolean IsOneInvoiceAtMonthEndSupported;
    public pl.garbevio.m.comboclientmobile.model.TermsOfUseData TermsOfUseData;
    public PromoData PromoData;
    public AgreementsDataList AgreementsDataList;
    public CompanyAgreementsList CompanyAgreementsList;
    public int CompanyId;
    /**
     * Default of 30, kept unless another value is assigned.
     */
    public int MaxCarSharingReservationDuration = 30;

    public SelneRiaUserData() {
        // Culture defaults to the device's language code, e.g. "pl" for a Polish locale.
        Culture = Locale.getDefault().getLanguage();
    }

    public SelneRiaUserData(String hash) {
        // Runs the default constructor first so Culture is set before the SMS hash is stored.
        this();
        AndroidSmsVerificationHash = hash;
    }

    public SelneRiaUserData(SelneRiaUserData user) {
        // Does not call the no-argument constructor; fields come from ObjectCopyHelper.copy, with
        // getClass passing the runtime class, so a subclass copies as its own type.
        ObjectCopyHelper.copy(user, this, getClass());
    }

    public String getRulesUrl() {
        // Returns null when no terms-of-use data is present.
        return TermsOfUseData != null ? TermsOfUseData.getRulesUrl() : null;
    }

    public boolean hasRulesUrlDefined() {
        return TermsOfUseData != null && TermsOfUseData.hasRulesUrlDefined();
    }

    public boolean isAccountAccepted() {
        // Each status check compares AccountAccepted with one AccountAcceptanceStatus value; an
        // unknown number matches none.
        return AccountAccepted == AccountAcceptanceStatus.Accepted.getValue();
    }

    public boolean isAccountPending() {
        return AccountAccepted == AccountAcceptanceStatus.Pending.getValue();
    }

    public boolean isAccountPendingAfterAccepted() {
        return AccountAccepted == AccountAcceptanceStatus.PendingAfterAccepted.getValue();
    }

    public boolean isAccountPendingAfterRejected() {
        return AccountAccepted == AccountAcceptanceStatus.PendingAfterRejected.getValue();
    }

    public boolean isAccountRejected() {
        return AccountAccepted == AccountAcceptanceStatus.Rejected.getValue();
    }

    public boolean isDemo() {
        // True only when a demo login model exists and a non-null Email equals its UserString; the
        // model is created twice, once for the null check and once for the compare.
        return SelneRiaApplication.getInstance().createDemoLoginModel() != null &&
                Email != null &&
                Email.equals(SelneRiaApplication.getInstance().createDemoLoginModel().UserString);
    }

    public boolean isMyCompanyAgreementsDataAccepted(ArrayList<Agreement.AgreementType> exceptedTypes) {
        // Passes when there is no agreement list or no entry for CompanyId; only an existing
        // company entry is checked by isRequiredAccepted with the given types.
        return AgreementsDataList == null || !AgreementsDataList.containsCompany(CompanyId)
                || AgreementsDataList.getCompanyAgreementsData(CompanyId).isRequiredAccepted(exceptedTypes);
    }

    public boolean isTermsOfUseAccepted() {
        // With no terms-of-use data the terms count as accepted.
        return TermsOfUseData == null || TermsOfUseData.IsAccepted;
    }

    @Override
    public String toString() {
        return Email + ", " + Name + " " + Surname;
    }

    /**
     * Powers of two so sections can be combined in one long mask, e.g. Basic | Invoice | Password
     * = 1 + 4 + 8 = 13.
     */
    public enum DataType {
        Basic(1),
        DriverLicenseData(2),
        Invoice(4),
        Password(8),
        @Deprecated Agreements(16),
        CompanyAgreements(32),
        DriverLicensePhoto(64),
        UserGroup(128),
        AccountPrivileges(256),
        Address(512),
        PESEL(1024),
        SubCompany(2048),
        IdentityCardData(4096),
        Nationality(8192),
        ;

        private long value;

        DataType(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Numbers stored in AccountAccepted, with 0 meaning pending.
     */
    public enum AccountAcceptanceStatus {
        Pending(0), Accepted(1), Rejected(2), PendingAfterAccepted(3), PendingAfterRejected(4);

        private int value;

        AccountAcceptanceStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
