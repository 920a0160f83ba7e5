package app.client.mobile.base.main.session;

import app.selneria.engine.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

/**
 * The signed-in user of the engine's session.
 */
public class ClientSession {

    public static SelneRiaUserData getCurrentUser() {
        return SelneRiaEngine.getCurrentUser();
    }
}
