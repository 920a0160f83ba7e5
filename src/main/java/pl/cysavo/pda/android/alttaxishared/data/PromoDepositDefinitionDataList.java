/*
 * Serializable list of deposit promotions. It can report whether all entries share one
 * ObjCompanyId and can group the entries into one list per ObjCompanyId.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PromoDepositDefinitionDataList extends ArrayList<PromoDepositDefinitionData> implements Serializable {

    public PromoDepositDefinitionDataList() {
    }

    public PromoDepositDefinitionDataList(List<PromoDepositDefinitionData> data) {
        super(data);
    }

    public boolean isSingleCompany() {

        // An empty or one-element list counts as a single company.
        if (size() <= 1)
            return true;

        int firstObjCompanyId = get(0).ObjCompanyId;
        // Compares each later entry with the first and stops at the first ObjCompanyId that
        // differs.
        for (int i = 1;i < size();i++) {

            int objCompanyId = get(i).ObjCompanyId;
            if (objCompanyId != firstObjCompanyId)
                return false;
        }

        return true;
    }

    public Collection<PromoDepositDefinitionDataList> splitByObjCompanyId() {

        HashMap<Integer, PromoDepositDefinitionDataList> objCompanyLists = new HashMap<>();

        for (PromoDepositDefinitionData data : this) {

            if (!objCompanyLists.containsKey(data.ObjCompanyId))
                objCompanyLists.put(data.ObjCompanyId, new PromoDepositDefinitionDataList());

            objCompanyLists.get(data.ObjCompanyId).add(data);
        }

        // The groups come from a HashMap, so group order need not follow company id or first
        // appearance. Entries keep their original order within each group.
        return objCompanyLists.values();
    }
}
