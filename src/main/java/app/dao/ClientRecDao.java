/*
 * Declares storage for client record data keyed by object id. The defaults class adds a sync-style
 * delete built from getObjIds and deleteByObjIds: it keeps the ids the caller supplies and removes
 * every other locally stored one.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public interface ClientRecDao {
  void insert(List<? extends ClientRecData> data);

  List<Integer> getObjIds();

  LiveData<List<ClientRecData>> load();

  List<ClientRecData> get();

  void deleteByIds(List<Integer> ids);

  void delete();

  void deleteByObjIds(List<Integer> objIds);

  public static final class ClientRecDaoDefaults {
    /**
     * Example: stored ids [1, 2, 3, 4] and objIds [2, 4] lead to a single deleteByObjIds([1, 3])
     * call. An empty objIds removes every stored id, and the HashSet keeps each membership check
     * cheap for large lists.
     */
    public static void deleteAllExcept(ClientRecDao $this, List<Integer> objIds) {
      Intrinsics.checkNotNullParameter(objIds, "objIds");
      final List<Integer> localObjIds = $this.getObjIds();
      // With nothing stored locally there is nothing to compare against, so no delete call is
      // made.
      if (!localObjIds.isEmpty()) {
        final HashSet<Integer> exceptSet = new HashSet<>(objIds);
        final List<Integer> destination = new ArrayList<>();
        final Iterator<Integer> iterator = localObjIds.iterator();

        while (iterator.hasNext()) {
          final Integer element = iterator.next();
          final int it = element;
          if (!exceptSet.contains(it)) {
            destination.add(element);
          }
        }
        final List<Integer> toDelete = destination;
        // Hand the ids over in chunks of at most 999 per call
        final Iterable<List<Integer>> chunks = CollectionsKt.chunked(toDelete, 999);
        final Iterator<List<Integer>> iterator1 = chunks.iterator();

        while (iterator1.hasNext()) {
          $this.deleteByObjIds(iterator1.next());
        }
      }
    }
  }
}
