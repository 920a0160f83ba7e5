package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A route from /client/computeMapPointRoute: its points, length in metres and travel time in
 * seconds (TravelTimeInTraffic when the server knows the traffic).
 */
public class ClientMapPointNavigationRoute implements Serializable {
    public ArrayList<ClientMapPoint> Route = new ArrayList<>();
    public Double Length;
    public Double TravelTime;
    public Double TravelTimeInTraffic;

    public ClientMapPointNavigationRoute() {
    }

    public boolean isEmpty() {
        return Route == null || Route.isEmpty();
    }

    public ClientMapPoint getStart() {
        return isEmpty() ? null : Route.get(0);
    }

    public ClientMapPoint getStop() {
        return isEmpty() ? null : Route.get(Route.size() - 1);
    }

    /**
     * Seconds, with traffic when known.
     */
    public double getFinalTravelTime() {
        if (TravelTimeInTraffic != null && TravelTimeInTraffic > 0) {
            return TravelTimeInTraffic;
        }
        return TravelTime != null ? TravelTime : 0;
    }
}
