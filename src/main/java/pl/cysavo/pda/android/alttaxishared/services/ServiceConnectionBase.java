/*
 * Base connection holding the bound LoopService; releaseService only asks that service to refresh
 * and does nothing before one is connected.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.content.ServiceConnection;

import pl.garbevio.m.comboclientmobile.engine.LoopService;

public abstract class ServiceConnectionBase implements ServiceConnection {
    protected LoopService service;

    public void releaseService() {
        if(service != null) {
            service.refresh();
        }
    }
}
