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
     * Removes the state rows of every object not in the list. An empty list removes them all.
     */
    @Query("DELETE FROM ObjInputStateData WHERE ObjId not in (:objIds)")
    void deleteByIds(List<Integer> objIds);

    @Query("DELETE FROM ObjInputStateData")
    void delete();

    @Query("SELECT * FROM ObjInputStateData")
    LiveData<List<ObjInputStateData>> load();
}
