package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.List;

public class ClientSimpleCompanyDataList extends ArrayList<ClientSimpleCompanyData> {

    public ClientSimpleCompanyDataList() {
    }

    public ClientSimpleCompanyDataList(List<ClientSimpleCompanyData> list) {
        super(list);
    }

    /**
     * The company with the given id, or null.
     */
    public ClientSimpleCompanyData getCompanyData(int companyId) {
        for (ClientSimpleCompanyData data : this) {
            if (data != null && data.CompanyId == companyId) {
                return data;
            }
        }
        return null;
    }

    /**
     * The company's brand name, or null when the company is not listed.
     */
    public String getBrandName(int companyId) {
        ClientSimpleCompanyData data = getCompanyData(companyId);
        return data != null ? data.BrandName : null;
    }

    /**
     * The hash of the company's object icon, or null when the company is not listed.
     */
    public String getObjIconHash(int companyId) {
        ClientSimpleCompanyData data = getCompanyData(companyId);
        return data != null ? data.ObjIconBase64Hash : null;
    }
}
