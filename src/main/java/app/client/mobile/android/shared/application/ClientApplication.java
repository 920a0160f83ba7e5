package app.client.mobile.android.shared.application;

import app.selneria.application.SelneRiaApplication;

/**
 * The running application, with its settings.
 */
public class ClientApplication {

    public static SelneRiaApplication getInstance() {
        return SelneRiaApplication.getInstance();
    }
}
