/*
 * Declares bulk insert, LiveData loading and clear-all deletion for shipment items.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

public interface ShipmentItemDao {
  void insert(List<? extends ShipmentItem> data);

  LiveData<List<ShipmentItem>> load();

  void delete();
}
