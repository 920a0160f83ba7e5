/*
 * One company's agreement set for a culture and version, with two checks over its Agreements list.
 * Both loops dereference Agreements, so the list must be non-null before either is called.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AgreementsData implements Serializable {
    public int CompanyId;
    public int Version;

    public String Culture;
    public Date TimeStamp;
    public ArrayList<Agreement> Agreements;

    /**
     * An empty list gives false.
     */
    public boolean isAnythingChanged() {
        for (Agreement agreement : Agreements) {
            if (agreement.Changed) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only agreements whose Type is in exceptedTypes and that are Required are checked; each must
     * be unchanged and agreed to. An empty exceptedTypes list or no required matches gives true.
     */
    public boolean isRequiredAccepted(ArrayList<Agreement.AgreementType> exceptedTypes) {
        for (Agreement agreement : Agreements) {
            if (Agreement.AgreementType.contains(exceptedTypes, agreement.Type))
                if (agreement.Required) {
                    if (agreement.Changed) {
                        // Changed and didn't agree of changes
                        return false;
                    } else if (!agreement.AgreedTo) {
                        return false;
                    }
                }
        }

        return true;
    }
}
