/*
 * Declares Room access to stored client events (ClientSimpleEventData) and the rules kept beside
 * them (DbEventData), plus default methods built from those queries. The two delete helpers each
 * read the whole event table once and split it in memory, by object set or by stop time. They then
 * delete events by NewEventRecId and rules by RuleId in two separate calls. lastEventDate returns
 * the newest LastChange among the stored events, or a fallback date when none are stored.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

public interface EventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertClientEvents(List<? extends ClientSimpleEventData> events);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRules(List<? extends DbEventData> events);

    @Query("DELETE FROM ClientSimpleEventData")
    void deleteClientEvents();

    @Query("DELETE FROM DbEventData")
    void deleteRules();

    @Query("DELETE FROM ClientSimpleEventData WHERE NewEventRecId in (:newEventRecIds)")
    void deleteByNewEventRecIds(List<Long> newEventRecIds);

    @Query("DELETE FROM DbEventData WHERE EventId in (:ruleIds)")
    void deleteByRuleIds(List<Integer> ruleIds);

    @Query("SELECT * FROM ClientSimpleEventData")
    List<ClientSimpleEventData> get();

    @Query("SELECT * FROM DbEventData")
    LiveData<List<DbEventData>> observeRules();

    @Query("SELECT * FROM ClientSimpleEventData")
    LiveData<List<ClientSimpleEventData>> load();

    @Query("SELECT MAX(newEventRecId) FROM ClientSimpleEventData")
    long getLatestVersion();

    @Query("SELECT COUNT(*) FROM ClientSimpleEventData")
    long count();

    /**
     * Clears the events first, then the rules, each with its own DELETE.
     */
    default void delete() {
        deleteClientEvents();
        deleteRules();
    }

    /**
     * Writes the events before the rules; both inserts use REPLACE, so rows that clash on a key
     * are overwritten.
     */
    default void insertWithRules(List<? extends ClientSimpleEventData> events, List<? extends DbEventData> rules) {
        insertClientEvents(events);
        insertRules(rules);

    }

    // Removes the events of objects outside objIds, then the rules of the events inside it.
    default void deleteByObjIds(HashSet<Integer> objIds) {
        // One snapshot serves both passes, so the rule ids below come from rows read before the
        // first delete.
        Iterable<ClientSimpleEventData> all = get();
        Collection<ClientSimpleEventData> otherObjEvents = new ArrayList<>();
        for (ClientSimpleEventData it : all) {
            if (!objIds.contains(it.ObjId)) {
                otherObjEvents.add(it);
            }
        }
        ArrayList<Long> newEventRecIds = new ArrayList<>();
        for (ClientSimpleEventData clientSimpleEventData : otherObjEvents) {
            newEventRecIds.add(clientSimpleEventData.NewEventRecId);
        }
        // Example: for events (ObjId 1, RuleId 10) and (ObjId 2, RuleId 20) with objIds {1}, the
        // ObjId 2 event is deleted here and rule 10 is deleted below.
        deleteByNewEventRecIds(newEventRecIds);
        Collection<ClientSimpleEventData> objEvents = new ArrayList<>();
        for (ClientSimpleEventData it : all) {
            if (objIds.contains(it.ObjId)) {
                objEvents.add(it);
            }
        }
        ArrayList<Integer> ruleIds = new ArrayList<>();
        for (ClientSimpleEventData clientSimpleEventData : objEvents) {
            ruleIds.add(clientSimpleEventData.RuleId);
        }
        deleteByRuleIds(ruleIds);
    }

    // Events with a stop time are removed by the first check; rules of events without a stop time
    // or matching the second check are removed as well.
    default void deleteBefore(DateTime dateTime) {
        Iterable<ClientSimpleEventData> all = get();
        Collection<ClientSimpleEventData> stoppedEvents = new ArrayList<>();
        for (ClientSimpleEventData it : all) {
            DateTime stopTime = it.StopTime;
            boolean isBeforeNow = false;
            // An event is marked here only when its stop time is set and strictly before dateTime;
            // a null stop time never marks it.
            if (stopTime != null) {
                isBeforeNow = stopTime.isBefore(dateTime);
            }
            if (isBeforeNow) {
                stoppedEvents.add(it);
            }
        }
        ArrayList<Long> newEventRecIds = new ArrayList<>();
        for (ClientSimpleEventData clientSimpleEventData : stoppedEvents) {
            newEventRecIds.add(clientSimpleEventData.NewEventRecId);
        }

        deleteByNewEventRecIds(newEventRecIds);
        Collection<ClientSimpleEventData> otherEvents = new ArrayList<>();
        for (ClientSimpleEventData it : all) {
            DateTime stopTime = it.StopTime;
            // Starts true, so an event with no stop time always counts here; otherwise a stop time
            // at or after dateTime counts. The two passes are exact complements of each other.
            boolean isBeforeNow = true;
            if (stopTime != null) {
                isBeforeNow = stopTime.isAfter(dateTime) || (it.StopTime.equals(dateTime));
            }
            if (isBeforeNow) {
                otherEvents.add(it);
            }
        }
        ArrayList<Integer> ruleIds = new ArrayList<>();
        for (ClientSimpleEventData clientSimpleEventData : otherEvents) {
            ruleIds.add(clientSimpleEventData.RuleId);
        }
        // Example: with dateTime at 12:00, an event stopping at 11:00 is deleted but its rule is
        // kept, while events stopping at 13:00 or with no stop time stay and their RuleIds are
        // deleted.
        deleteByRuleIds(ruleIds);


    }

    // Latest LastChange of the stored events, or 100 days ago when there are none.
    default DateTime lastEventDate() {

        // Queries the table twice, once for the empty check and once for the values that are
        // compared.
        if (!get().isEmpty()) {
            Optional<ClientSimpleEventData> max = get().stream().max((o1, o2) -> o1.LastChange.compareTo(o2.LastChange));
            return max.get().LastChange;
        } else {
            return DateTime.now().minusDays(100);
        }
    }
}
