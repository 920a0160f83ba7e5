/*
 * A list of CompanyGovData; it adds only a no-argument constructor.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class CompanyGovDataList extends ArrayList<CompanyGovData> {

    public CompanyGovDataList() {
    }
}
