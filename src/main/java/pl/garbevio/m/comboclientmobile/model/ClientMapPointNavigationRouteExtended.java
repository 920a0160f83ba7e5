package pl.garbevio.m.comboclientmobile.model;

/**
 * A route with how it was asked for, so it can be reused, and the object it leads to.
 */
public class ClientMapPointNavigationRouteExtended extends ClientMapPointNavigationRoute {
    public enum NavServerType {
        GOOGLE
    }

    public enum TravelMode {
        driving,
        walking,
        bicycling
    }

    public NavServerType navServerType;
    public TravelMode travelMode;
    public transient Object data;

    public ClientMapPointNavigationRouteExtended() {
    }

    public ClientMapPointNavigationRouteExtended(ClientMapPointNavigationRoute route) {
        if (route != null) {
            Route = route.Route;
            Length = route.Length;
            TravelTime = route.TravelTime;
            TravelTimeInTraffic = route.TravelTimeInTraffic;
        }
    }
}
