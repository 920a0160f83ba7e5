/*
 * Every 30 seconds, fetches all simple events of every sharing type from the newest stored event
 * date up to now. The fetched events are saved through ComboRepository, and the event data is
 * marked loaded.
 */
package pl.cysavo.pda.android.shared.services;

import java.util.ArrayList;

import app.combo.repository.ComboRepository;
import app.history.tasks.DataEngine;
import org.joda.time.DateTime;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

/**
 * Loads the fleet's events (alarms) since the last stored one and saves them to ComboRepository.
 */
public class AlarmDataService extends DataSyncService {

    @Override
    protected long getIntervalMillis() {
        // Runs every 30 seconds.
        return 30000;
    }

    @Override
    protected void runIteration() {
        DateTime now = DateTime.now();
        DateTime lastEventDate = ComboRepository.INSTANCE.getLastEventDate();
        // With no stored event yet, the first run looks back one day.
        DateTime startDate = lastEventDate != null ? lastEventDate : now.minusDays(1);
        ArrayList<ClientSimpleEventData> events = DataEngine.getAllSimpleEvents(startDate, now, ObjSharingType.getAllMask(), lastEventDate);
        // A null result means the fetch failed, so the data is not marked loaded and the next run
        // tries again from the same date.
        if (events == null) {
            return;
        }
        // An empty list still counts as a successful load; only the save is skipped.
        ComboRepository.INSTANCE.markAsLoaded(OnlineDataInfo.DataTypes.Event, true);
        if (events.isEmpty()) {
            return;
        }
        ClientSimpleEventDataList list = new ClientSimpleEventDataList();
        list.addAll(events);
        ComboRepository.INSTANCE.saveEvents(list, new ArrayList<DbEventData>());
    }
}
