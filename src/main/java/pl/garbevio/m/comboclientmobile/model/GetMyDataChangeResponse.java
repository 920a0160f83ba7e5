package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The changes to the user's fleet data since the last call: objects, groups and companies that
 * changed and the ids of those removed.
 */
public class GetMyDataChangeResponse implements Serializable {
    public ArrayList<ClientObjData> ChangedObjs;
    public ArrayList<Integer> DeletedObjIds;
    public ArrayList<ClientSimpleGroupData> ChangedGroups;
    public ArrayList<Integer> DeletedGroupIds;
    public ArrayList<ClientSimpleCompanyData> ChangedCompanies;
    public ArrayList<Integer> DeletedCompanyIds;

    public GetMyDataChangeResponse() {
    }
}
