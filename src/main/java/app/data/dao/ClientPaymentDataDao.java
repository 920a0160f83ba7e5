/*
 * Declares operations to store a batch of client payment entries, delete them all, and observe
 * them as live data.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

public interface ClientPaymentDataDao {

  void insertAll(List<? extends ClientPaymentData> clientPaymentData);

  void delete();

  LiveData<List<ClientPaymentData>> load();

}
