/*
 * Computes navigation routes with a per-instance in-memory cache. A request matching a cached
 * non-empty route on start, stop, server type and travel mode is answered at once. Otherwise an
 * analytics event is logged and AppContext computes the route asynchronously; the result is
 * wrapped, tagged with the request's server type, mode and caller data, added to the cache and
 * delivered to the caller's callback.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;

public class RouteManager {

    private final Context context;
    private final Logger logger;

    private final static String driveEventName = "directions_api_drive_traffic";
    private final static String walkEventName = "directions_api_walk";

    /**
     * Grows by one entry for each successful computation and is never cleared here; lookups scan
     * it from the start.
     */
    private final ArrayList<ClientMapPointNavigationRouteExtended> routes;

    public RouteManager(Context context) {
        this.context = context;
        this.logger = LoggerFactory.getLogger(RouteManager.class);
        this.routes = new ArrayList<>();
    }

    public void computeRoute(final ClientMapPointNavigationRouteExtended.NavServerType navServerType,
                             ClientMapPoint start, ClientMapPoint stop,
                             final ClientMapPointNavigationRouteExtended.TravelMode travelMode,
                             final Object data,
                             final RequestEngine.Callback<ClientMapPointNavigationRouteExtended> handler) {

        ClientMapPointNavigationRouteExtended cached = null;
        for(ClientMapPointNavigationRouteExtended route : this.routes) {
            // Empty routes never satisfy a request. Start and stop are compared with isTheSame
            // rather than equals.
            if(!route.isEmpty() && start.isTheSame(route.getStart()) && stop.isTheSame(route.getStop())
                    && navServerType == route.navServerType
                    && travelMode == route.travelMode) {
                cached = route;
                break;
            }
        }

        if(cached != null) {
            // The caller's data overwrites whatever the cached route carried. The same object is
            // shared with earlier callers and with the cache.
            cached.data = data;
            // On a cache hit, onSuccess runs synchronously on the caller's thread and onFinished
            // is not called.
            handler.onSuccess(cached);
        }

        else {
            String eventName;
            if(travelMode == ClientMapPointNavigationRouteExtended.TravelMode.driving) {
                eventName = driveEventName;
            } else {
                eventName = walkEventName;
            }
            Bundle bundle = new Bundle();
            // Events are logged only on cache misses, with an empty bundle; the driving name
            // covers driving only, and every other mode uses the walking name.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            if(com.facebook.FacebookSdk.isInitialized()) {
                com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(eventName, bundle);
            }

            AppContext.getInstance().computeRouteAsync(navServerType, start, stop, travelMode, new AppContext.RouteCallback() {
                @Override
                public void onFinished() {
                    handler.onFinished();
                }

                @Override
                public void onError(int code, Exception ex) {
                    // The error code and exception are dropped; the caller always receives the
                    // routeError string id.
                    handler.onError(R.string.routeError);
                }

                @Override
                public void onSuccess(ClientMapPointNavigationRoute r) {
                    // A null route is reported as the same error and is not cached.
                    if(r == null) {
                        logger.warn("computeRouteAsync returned null in onSuccess");
                        handler.onError(R.string.routeError);
                        return;
                    }
                    ClientMapPointNavigationRouteExtended routeEx = new ClientMapPointNavigationRouteExtended(r);
                    routeEx.data = data;
                    routeEx.navServerType = navServerType;
                    routeEx.travelMode = travelMode;

                    // Two requests that both miss before either finishes each add a route; later
                    // lookups take the first one in the list.
                    routes.add(routeEx);

                    handler.onSuccess(routeEx);
                }
            });
        }
    }
}
