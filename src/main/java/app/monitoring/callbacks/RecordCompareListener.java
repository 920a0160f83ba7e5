/*
 * Callback that receives two client records to compare.
 */
package app.monitoring.callbacks;

import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public interface RecordCompareListener {
    void compareRecords(ClientRecData data0, ClientRecData data1);
}
