/*
 * Serializable record of the agreement version and mask stored for one company.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class CompanyAgreements implements Serializable {
    public int CompanyId;
    public int Version;
    public long Mask;

}
