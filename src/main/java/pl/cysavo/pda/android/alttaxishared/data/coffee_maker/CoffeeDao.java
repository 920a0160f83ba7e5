/*
 * Declares the access contract for stored coffee records: a live list of all rows, counts of all
 * rows and stale rows, and single or batch saves.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public interface CoffeeDao {

  public LiveData<List<CoffeeData>> load();

  int getStaleDataCount(long timeStamp);

  int dataCount();

  public void save(CoffeeData coffeedata);

  public void save(ArrayList<CoffeeData> coffeedata);

}
