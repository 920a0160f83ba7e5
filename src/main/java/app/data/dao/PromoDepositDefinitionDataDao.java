package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;

public interface PromoDepositDefinitionDataDao {

  /**
   * This interface declares no delete, so callers cannot clear the table through it.
   */
  void insertAll(List<? extends PromoDepositDefinitionData> promoDepositDefinitions);

  LiveData<List<PromoDepositDefinitionData>> load();

}
