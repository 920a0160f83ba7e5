package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public interface ObjInputStateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<? extends ObjInputStateData> events);

    /**
     * Removes every state row of the given objects. An empty list removes nothing.
     */
    @Query("DELETE FROM ObjInputStateData WHERE ObjId in (:objIds)")
    void deleteByIds(List<Integer> objIds);

    @Query("DELETE FROM ObjInputStateData")
    void delete();

    @Query("SELECT * FROM ObjInputStateData")
    LiveData<List<ObjInputStateData>> load();
}
