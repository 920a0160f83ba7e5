package pl.garbevio.m.comboclientmobile.engine;

import android.app.Service;
import android.os.Binder;

/**
 * Base of the engine's background services. A bound client gets an EngineBinder and reaches the
 * service itself through getService.
 */
public abstract class EngineService extends Service {

    public class EngineBinder extends Binder {
        public EngineService getService() {
            return EngineService.this;
        }
    }
}
