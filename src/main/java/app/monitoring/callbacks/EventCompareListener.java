/*
 * Callback that receives two simple event records to compare.
 */
package app.monitoring.callbacks;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public interface EventCompareListener {
    void compareEvents(ClientSimpleEventData data0, ClientSimpleEventData data1);
}
