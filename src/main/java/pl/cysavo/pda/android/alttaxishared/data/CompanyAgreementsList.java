/*
 * Per-company agreement records, looked up by CompanyId, with accepted agreements kept as bits of
 * a long mask.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class CompanyAgreementsList extends ArrayList<CompanyAgreements> {
    /**
     * Returns the mask of the first record for the company, or 0 when the company has no record.
     */
    public long GetAcceptedMask(int companyId) {
        for (CompanyAgreements ca : this) {
            if (ca.CompanyId == companyId) {
                return ca.Mask;
            }
        }
        return 0;
    }
    /**
     * Returns the version of the first matching record, with -1 meaning the company has no record.
     */
    public int GetAcceptedVersion(int companyId) {
        for (CompanyAgreements ca : this) {
            if (ca.CompanyId == companyId) {
                return ca.Version;
            }
        }
        return -1;
    }
    /**
     * Each index sets one bit: indices {0, 2} give 1 | 4 = 5. Indices should be 0 to 63, because a
     * shift of a long uses only the low six bits of the index.
     */
    public void SetAccepted(int companyId, int version, int[] indices) {
        long mask = 0L;
        for (int i : indices) {
            mask |= (1L << i);
        }
        SetAccepted(companyId, version, mask);
    }
    /**
     * Updates the last record with this CompanyId, or appends a new one if none exists, then
     * overwrites its version and mask.
     */
    public void SetAccepted(int companyId, int version, long mask) {
        CompanyAgreements ca = null;
        for (CompanyAgreements item : this) {
            if (item.CompanyId == companyId) {
                ca = item;
            }
        }
        if (ca == null) {
            ca = new CompanyAgreements();
            ca.CompanyId = companyId;
            add(ca);
        }
        ca.Version = version;
        ca.Mask = mask;
    }
}
