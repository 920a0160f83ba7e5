/*
 * Declares storing a batch of promo deposit definitions, deleting them all, and observing the full
 * list as live data.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;

public interface PromoDepositDefinitionDataDao {

  void insertAll(List<? extends PromoDepositDefinitionData> promoDepositDefinitions);

  void delete();

  LiveData<List<PromoDepositDefinitionData>> load();

}
