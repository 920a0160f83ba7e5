/*
 * Declares storing, clearing and observing a single client payment status record.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

public interface ClientPaymentStatusDataDao {

  void insert(ClientPaymentStatusData clientPaymentStatus);

  void delete();

  LiveData<ClientPaymentStatusData> load();
}
