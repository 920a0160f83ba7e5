package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * An information page the server asks the app to show after the login.
 */
public class ClientInfoData implements Serializable {
    public String Url;
    public String Title;
    public boolean ForceApplicationClose;

    public ClientInfoData() {
    }
}
