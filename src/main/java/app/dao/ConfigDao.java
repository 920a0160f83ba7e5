/*
 * Declares Room access to ConfigData rows keyed by company name: an insert that replaces a
 * clashing row, and a lookup of one row by name.
 */
package app.dao;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import pl.garbevio.m.comboclientmobile.model.ConfigData;

public interface ConfigDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConfigData configData);

    @Query("SELECT * FROM ConfigData where CompanyName = :companyName")
    ConfigData get(String companyName);

}
