/*
 * Declares storage for client object records that carry a count of unconfirmed events per object
 * id. The nested defaults class gives reusable bodies for two operations built on the single-call
 * ones: a delete that splits a long id list into batches for deleteByObjIds, and a per-entry loop
 * that turns a whole id-to-count map into updateUnconfirmedCount calls.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public interface ClientObjDataDao {
  void insertAll(List<? extends ClientObjDataExtended> data);

  List<Integer> getObjIds();

  LiveData<List<ClientObjDataExtended>> load();

  List<ClientObjDataExtended> get();

  LiveData<Integer> getLiveCount();

  void deleteByIds(List<Integer> ids);

  void delete();

  void updateUnconfirmedCounts(HashMap<Integer, Integer> objId2UnconfirmedEventsCount);

  int updateUnconfirmedCount(int objId, int value);

  void deleteByObjIds(List<Integer> objIds);

  public static final class ClientObjDataDaoDefaults {
    /**
     * For example, 2500 ids become three deleteByObjIds calls of 999, 999 and 502 ids, in list
     * order, while an empty list makes no call at all.
     */
    public static void deleteByObjIdsChunked(ClientObjDataDao $this, List<Integer> objIds) {
      Intrinsics.checkNotNullParameter(objIds, "objIds");
      // Hand the ids over in chunks of at most 999 per call
      final Iterable<List<Integer>> chunks = CollectionsKt.chunked(objIds, 999);
      final Iterator<List<Integer>> iterator = chunks.iterator();

      while (iterator.hasNext()) {
        $this.deleteByObjIds(iterator.next());
      }
    }

    /**
     * Issues one updateUnconfirmedCount call per map entry, in HashMap iteration order, and
     * ignores the int each call returns. A null count value fails when it is unboxed to int, after
     * earlier entries have already been written.
     */
    public static void applyUnconfirmedCounts(ClientObjDataDao $this,
        HashMap<Integer, Integer> objId2UnconfirmedEventsCount) {
      Intrinsics.checkNotNullParameter(objId2UnconfirmedEventsCount, "objId2UnconfirmedEventsCount");
      final Set<Map.Entry<Integer, Integer>> entries = objId2UnconfirmedEventsCount.entrySet();
      final Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator();

      while (iterator.hasNext()) {
        final Map.Entry<Integer, Integer> entry = iterator.next();
        $this.updateUnconfirmedCount(entry.getKey(), entry.getValue());
      }
    }
  }
}
