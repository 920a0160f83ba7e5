/*
 * Every 10 seconds, asks for the newest record of each object ComboRepository holds and saves the
 * collected records. When every request succeeded, it marks the object states as loaded. If a
 * start asked for them, it then fetches unconfirmed event counts for the same objects, covering up
 * to the given number of days, and saves them.
 */
package pl.cysavo.pda.android.shared.services;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.combo.repository.ComboRepository;
import app.history.tasks.DataEngine;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ClientRecDataList;

/**
 * Keeps the last position record of every fleet object fresh in ComboRepository and, when asked
 * (LOAD_UNCONFIRMED_EVENTS_KEY), the objects' unconfirmed event counts.
 */
public class RecDataService extends DataSyncService {
    /**
     * Volatile because onStartParams writes these on the main thread while runIteration reads them
     * on the worker thread.
     */
    private volatile boolean loadUnconfirmedEvents = false;
    private volatile int maxDaysForUnconfirmedEvents = 1;

    @Override
    protected long getIntervalMillis() {
        // Runs every 10 seconds.
        return 10000;
    }

    @Override
    protected void onStartParams(Intent intent) {
        loadUnconfirmedEvents = intent.getBooleanExtra("LOAD_UNCONFIRMED_EVENTS_KEY", false);
        // Defaults to one day when the extra is absent.
        maxDaysForUnconfirmedEvents = intent.getIntExtra("MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY", 1);
    }

    @Override
    protected void runIteration() {
        // The ids are copied first so both the record requests and the event-count request use the
        // same object list.
        ArrayList<Integer> objIds = new ArrayList<>();
        for (ClientObjDataExtended obj : ComboRepository.INSTANCE.getObjects()) {
            objIds.add(obj.ObjId);
        }
        ClientRecDataList recData = new ClientRecDataList();
        boolean loaded = true;
        for (Integer objId : objIds) {
            ArrayList<ClientRecData> last = DataEngine.getLastObjRecData(objId, 0, 1);
            if (last != null) {
                recData.addAll(last);
            } else {
                // A failed request still lets the others through. For example, with three objects
                // and one failure, two records are saved but the state is not marked loaded.
                loaded = false;
            }
        }
        ComboRepository.INSTANCE.saveRecData(recData);
        // The screens count the object states as synced (no overlay) while this mark is fresh.
        if (loaded) {
            ComboRepository.INSTANCE.markAsLoaded(OnlineDataInfo.DataTypes.ObjState, true);
        }

        // Skipped when there are no objects, so no request is made with an empty id list.
        if (loadUnconfirmedEvents && !objIds.isEmpty()) {
            HashMap<Integer, Integer> counts = DataEngine.getUnconfirmedEventsCountForObjs(objIds, maxDaysForUnconfirmedEvents);
            if (counts != null) {
                ComboRepository.INSTANCE.save(counts, true);
            }
        }
    }
}
