/*
 * Final step of request 704: with the built object state data, it sends a problem report for the
 * ClientObjData in the EXTRAS_KEY extra of the handler's result intent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

import app.history.tasks.RequestEngine;

class ClientQuestionCallback implements RequestEngine.SuccessCallback<ObjStateData> {
    final ActivityResultHandler outer;

    ClientQuestionCallback(ActivityResultHandler handler) {
        outer = handler;
    }

    @Override
    public void onSuccess(ObjStateData data) {
        outer.mainActivity.sendProblemReport((ClientObjData)outer.resultIntent.getSerializableExtra("EXTRAS_KEY"), data);
    }
}
