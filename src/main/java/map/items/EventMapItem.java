/*
 * Wraps one event as a map marker whose icon, position and stacking come from the event's fields.
 * Selection switches the marker to the highlighted icon and near the top of the z-order.
 */
package map.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.pda.android.shared.data.RuleData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class EventMapItem extends AbstractMarkerItem {

    private ClientSimpleEventData event;

    public EventMapItem(ClientSimpleEventData event) {
        this.event = event;
    }

    @Override
    public Bitmap getMapImage(Context context) {

        // Exceed events are drawn from their event types and the road limit. All other events are
        // drawn from rule fields, where speeding events show the road limit and the rest show
        // their own speed.
        if (event.isExceed()) {
            return RuleData.getBitmap(
                    context,
                    this.event.EventTypes,
                    this.event.RoadSpeedLimit,
                    isSelected()
            );
        } else {
            return RuleData.getBitmap(
                    context,
                    this.event.Action,
                    this.event.RuleType,
                    this.event.AnalogConditionValueRelation,
                    this.event.isSpeedingEvent() ? this.event.RoadSpeedLimit : this.event.EventSpeed,
                    this.event.IsCorridorInside,
                    this.isSelected()
            );
        }
    }

    @Override
    public String getName(Context context) {
        return event.DisplayedEventName;
    }

    @Override
    public LatLng getPosition() {
        // Coordinates are stored as integer millionths of a degree, so 52229675 becomes 52.229675.
        return new LatLng(((double) event.Lat) / 1E6D, ((double) (event).Lon / 1E6D));
    }

    @Override
    public int getZIndex() {
        // Selected events sit at Integer.MAX_VALUE - 1; otherwise non-exceed events (10000) stack
        // above exceed events (1000).
        return getEvent().isExceed() ? (isSelected ? 2147483646 : 1000) : (isSelected ? 2147483646 : 10000);
    }

    public ClientSimpleEventData getEvent() {
        return event;
    }
}
