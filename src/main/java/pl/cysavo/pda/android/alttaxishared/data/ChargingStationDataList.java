/*
 * Named list of charging stations that adds no behaviour to ArrayList.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class ChargingStationDataList extends ArrayList<ChargingStationData> {
    public ChargingStationDataList() {
        super();
    }
}
