/*
 * Declares storing, clearing and observing parking entries, plus direct queries for the highest
 * ChangeId, distinct icon ids, and the row count.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;

public interface ParkingDataDao {

  void insertAll(List<? extends ParkingData> parkingData);

  void delete();

  LiveData<List<ParkingData>> load();

  long getMaxChangeId();

  List<Long> getIconIds();

  long count();

}
