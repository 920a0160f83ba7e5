/*
 * Declares Room access to ClientSimpleCompanyData rows: a batch insert that replaces clashing
 * rows, deletes by a list of company ids or of all rows, and a full read returned either once or
 * as LiveData that refreshes when the table changes.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

@Dao
public interface CompanyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<? extends ClientSimpleCompanyData> companies);

    @Query("DELETE FROM ClientSimpleCompanyData WHERE CompanyId in (:companiesIds)")
    void deleteByIds(List<Integer> companiesIds);

    @Query("DELETE FROM ClientSimpleCompanyData")
    void delete();

    @Query("SELECT * FROM ClientSimpleCompanyData")
    List<ClientSimpleCompanyData> get();

    @Query("SELECT * FROM ClientSimpleCompanyData")
    LiveData<List<ClientSimpleCompanyData>> load();
}
