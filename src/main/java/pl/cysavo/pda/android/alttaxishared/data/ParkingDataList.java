/*
 * ArrayList of parking markers, with a constructor that copies the elements of a given list.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.List;

public class ParkingDataList extends ArrayList<ParkingData> {

    public ParkingDataList() {
    }

    public ParkingDataList(List<ParkingData> data) {
        super(data);
    }
}
