package pl.cysavo.pda.android.shared.services;

import app.combo.repository.ComboRepository;
import app.history.tasks.DataEngine;
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse;

/**
 * Asks the server for the changes to the user's fleet data (objects, groups, companies) and
 * applies them to ComboRepository.
 */
public class ChangeDataService extends DataSyncService {

    @Override
    protected long getIntervalMillis() {
        return 30000;
    }

    @Override
    protected void runIteration() {
        try {
            String json = DataEngine.postWithLogin(DataEngine.getClientApiAddress() + "/client/getMyDataChange", null, null, false);
            GetMyDataChangeResponse response = DataEngine.deserializeByClass(json, GetMyDataChangeResponse.class);
            if (response != null) {
                ComboRepository.INSTANCE.applyDataChange(response);
            }
        } catch (Exception e) {
            android.util.Log.e("ChangeDataService", e.toString());
        }
    }
}
