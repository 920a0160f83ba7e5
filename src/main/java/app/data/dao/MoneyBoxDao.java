/*
 * Declares loading, deleting all, deleting by a list of ids, and batch inserting MoneyBox rows.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;

public interface MoneyBoxDao {
    LiveData<List<MoneyBox>> load();

    void delete();

    void deleteByIds(List<Long> moneyBoxHistoryIds);

    void insert(List<? extends MoneyBox> moneyBoxes);
}
