/*
 * Base for screens that act on one object. setupContent stores the object id passed under
 * OBJ_ID_KEY, and subclasses read it through getObjId. Overlays go into the progress layout, the
 * car connection is returned as the pending state, no trip manager is created, and NFC is enabled
 * while object data and location are not required.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.controller.BaseController;
import kotlin.jvm.internal.Intrinsics;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public abstract class ObjectProgressActivity extends BaseSelneRiaActivity {

    /**
     * Stays -1 when the intent carries no id.
     */
    private int objId = -1;

    @Override
    protected void setupContent(Bundle bundle) {
        super.setupContent(bundle);
        objId = getIntent().getIntExtra("OBJ_ID_KEY", -1);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        ProgressLayout progressLayout = getProgressLayout();
        Intrinsics.checkNotNullExpressionValue(progressLayout, "progressContainer");
        return progressLayout;
    }

    @Override
    public CarControlActivity.CarServiceConnection getPendingState() {
        return carConnection;
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    protected final int getObjId() {
        return objId;
    }

    @Override
    protected boolean shouldUseNfc() {
        return true;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }
}
