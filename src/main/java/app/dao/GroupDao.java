/*
 * Declares Room access to ClientSimpleGroupData rows: a batch insert that replaces clashing rows,
 * deletes by a list of group ids or of all rows, and a full read returned either once or as
 * LiveData that refreshes when the table changes.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;

public interface GroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<? extends ClientSimpleGroupData> groups);

    @Query("DELETE FROM ClientSimpleGroupData WHERE GroupId in (:groupsIds)")
    void deleteByIds(List<Integer> groupsIds);

    @Query("DELETE FROM ClientSimpleGroupData")
    void delete();

    @Query("SELECT * FROM ClientSimpleGroupData")
    List<ClientSimpleGroupData> get();

    @Query("SELECT * FROM ClientSimpleGroupData")
    LiveData<List<ClientSimpleGroupData>> load();
}
