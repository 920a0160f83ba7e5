package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import app.core.FilterableItem;

/**
 * A company (operator) the user can rent from. CompanyAttributeMask holds the features the
 * company turns on, one bit each.
 */
public class ClientSimpleCompanyData implements Serializable, FilterableItem {
    /**
     * Each constant is a separate single bit, so several can be set at once: a mask of 0x42 turns
     * on company rent (0x02) and private rent (0x40).
     */
    public static final long ATTR_PAYMENT_TYPE_SELECTION_BEFORE_OBJ = 0x01;
    public static final long ATTR_COMPANY_RENT = 0x02;
    public static final long ATTR_CORPORATE_RESERVATION_APPROVAL = 0x04;
    public static final long ATTR_MONEY_BOX_ONLY_RENTS = 0x08;
    public static final long ATTR_NO_FEE_FUEL_INFO = 0x10;
    public static final long ATTR_CODE_ACTIVATION = 0x20;
    public static final long ATTR_PRIVATE_RENT = 0x40;
    public static final long ATTR_CORPORATE_RENT = 0x80;
    public static final long ATTR_ADD_COMPANY_CARD = 0x100;
    public static final long ATTR_ADD_PRIVATE_CARD = 0x200;

    public int CompanyId;
    public String FullName;
    public String BrandName;
    public String IconBase64Hash;
    public String ObjIconBase64Hash;
    public String Info;
    public long CompanyAttributeMask;
    public Long ChangeId;

    public ClientSimpleCompanyData() {
    }

    private boolean hasAttribute(long bit) {
        // ANDing with one positive bit leaves either 0 or that bit, so "> 0" means the bit is set:
        // mask 0x05 with 0x04 gives 4 (true), with 0x02 gives 0 (false).
        return (CompanyAttributeMask & bit) > 0;
    }

    public boolean supportsPaymentTypeSelectionBeforeObj() {
        return hasAttribute(ATTR_PAYMENT_TYPE_SELECTION_BEFORE_OBJ);
    }

    public boolean supportsCompanyRent() {
        return hasAttribute(ATTR_COMPANY_RENT);
    }

    public boolean supportsCorporateReservationApproval() {
        return hasAttribute(ATTR_CORPORATE_RESERVATION_APPROVAL);
    }

    public boolean supportsMoneyBoxOnlyRents() {
        return hasAttribute(ATTR_MONEY_BOX_ONLY_RENTS);
    }

    public boolean supportsNoFeeFuelInfo() {
        return hasAttribute(ATTR_NO_FEE_FUEL_INFO);
    }

    public boolean supportsCodeActivation() {
        return hasAttribute(ATTR_CODE_ACTIVATION);
    }

    /**
     * The brand name, or the full name when the company has no brand.
     */
    public String getDisplayName() {
        // An empty BrandName falls back to FullName just as a null one does, so the result is null
        // only when the brand is missing and FullName is null.
        return BrandName != null && BrandName.length() > 0 ? BrandName : FullName;
    }

    public boolean supportsPrivateRent() {
        return hasAttribute(ATTR_PRIVATE_RENT);
    }

    public boolean supportsCorporateRent() {
        return hasAttribute(ATTR_CORPORATE_RENT);
    }

    public boolean canAddCompanyCard() {
        return hasAttribute(ATTR_ADD_COMPANY_CARD);
    }

    public boolean canAddPrivateCard() {
        return hasAttribute(ATTR_ADD_PRIVATE_CARD);
    }

    @Override
    public long getId() {
        // The int id widens to long without change.
        return CompanyId;
    }

    /**
     * Case-insensitive match on the name shown (brand or full name).
     */
    @Override
    public boolean meetsCondition(CharSequence criteria) {
        String name = getDisplayName();
        // A null name never matches, and criteria must not be null because its toString is called.
        // Both sides are lowered first, so brand "CarRent" matches criteria "RENT".
        return name != null && name.toLowerCase().contains(criteria.toString().toLowerCase());
    }
}
