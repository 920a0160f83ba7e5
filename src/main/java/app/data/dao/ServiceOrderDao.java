/*
 * Declares ServiceOrder storage: observable load, lookup by id, single and bulk insert, and
 * deleting all rows or those outside given ids.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;

public interface ServiceOrderDao {
	LiveData<List<ServiceOrder>> load();

	ServiceOrder getById(long id);

	void deleteNotInIds(List<Long> ids);

	void insertAll(List<? extends ServiceOrder> serviceOrders);

	void insert(ServiceOrder order);

	void delete();
}
