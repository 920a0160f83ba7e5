/*
 * Declares observable loading and full deletion of RentData rows.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public interface RentDao {

    LiveData<List<RentData>> load();

    void delete();
}
