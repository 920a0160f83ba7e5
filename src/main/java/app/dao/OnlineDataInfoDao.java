/*
 * Declares access to one OnlineDataInfo record per data type, holding the time that type was last
 * loaded. The defaults class stamps the record through insert with either the current time or a
 * time one day earlier.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import org.joda.time.DateTime;

import kotlin.jvm.internal.Intrinsics;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo.DataTypes;

public interface OnlineDataInfoDao {
  LiveData<OnlineDataInfo> loadByType(DataTypes dataType);

  OnlineDataInfo findByType(DataTypes dataType);

  void insert(OnlineDataInfo info);

  void delete();

  void saveNow(DataTypes dataType);

  void saveWithOffset(DataTypes dataType);

  public static final class OnlineDataInfoDaoDefaults {
    /**
     * Records the current moment as the last load time for dataType.
     */
    public static void saveNow(OnlineDataInfoDao $this, DataTypes dataType) {
      Intrinsics.checkNotNullParameter(dataType, "dataType");
      $this.insert(new OnlineDataInfo(dataType, DateTime.now()));
    }

    /**
     * Stores a time one day before now, so anything comparing against this stamp treats the data
     * as a day old.
     */
    public static void saveWithOffset(OnlineDataInfoDao $this, DataTypes dataType) {
      Intrinsics.checkNotNullParameter(dataType, "dataType");
      $this.insert(new OnlineDataInfo(dataType, DateTime.now().minusDays(1)));
    }
  }
}
