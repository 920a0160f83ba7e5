/*
 * List of per-company agreement sets, searched by CompanyId. Lookups find the first matching
 * entry, and update keeps at most one entry per company when used consistently.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class AgreementsDataList extends ArrayList<AgreementsData> {

    public boolean containsCompany(int CompanyId) {
        for (AgreementsData user : this) {
            if (user.CompanyId == CompanyId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when no entry has this CompanyId; callers should check containsCompany first or
     * handle null.
     */
    public AgreementsData getCompanyAgreementsData(int CompanyId) {
        for (AgreementsData user : this) {
            if (user.CompanyId == CompanyId) {
                return user;
            }
        }

        return null;
    }

    /**
     * Replaces the first entry with the same CompanyId and appends the new one at the end, so its
     * position in the list changes.
     */
    public void update(AgreementsData agreementsData) {
        for (AgreementsData user : this) {
            if (user.CompanyId == agreementsData.CompanyId) {
                remove(user);
                // Leaving the loop right after remove is required; continuing the for-each after a
                // structural change would throw ConcurrentModificationException.
                break;
            }
        }

        add(agreementsData);
    }
}
