package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A company's configuration from /client/getConfigData: its name and its service addresses, in
 * the order client API, shipments API, rules API. A missing address falls back to the first.
 */
public class ConfigData implements Serializable {
    public String CompanyName;
    public List<String> Addresses = new ArrayList<>();

    public ConfigData() {
    }

    private String getAddress(int index) {
        if (Addresses == null || Addresses.isEmpty()) {
            return null;
        }
        return index < Addresses.size() ? Addresses.get(index) : Addresses.get(0);
    }

    public String getClientWebApiAddress() {
        return getAddress(0);
    }

    public String getShipmentsWebApiAddress() {
        return getAddress(1);
    }

    public String getRulesWebApiAddress() {
        return getAddress(2);
    }
}
