/*
 * Hands one ClientObjDataExtended to a subclass screen through the "OBJ_DATA_KEY" extra and keeps
 * it across recreation. startActivityWithData puts it in the intent, setupContent reads it back
 * from saved state or the intent, and onSaveInstanceState writes it again. loadData is left empty.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * Provides functionality to work with a single object
 */
public abstract class ObjDataActivity extends CarControlActivity {

    protected ClientObjDataExtended objData;

    /**
     * Serializes objData into the intent under the key setupContent reads; on API 21 and later it
     * starts the activity with a scene transition animation, otherwise with a plain start.
     */
    public static void startActivityWithData(Activity activity, Class<? extends ObjDataActivity> objDataActivityClass, ClientObjDataExtended objData){
        Intent intent = new Intent(activity, objDataActivityClass);
        intent.putExtra("OBJ_DATA_KEY", objData);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        else
            activity.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Saved state wins over the intent. If a saved bundle exists but has no object, it falls
        // back to the intent extra. objData is set before super.setupContent runs.
        objData = savedInstanceState != null ? (ClientObjDataExtended) (savedInstanceState.getSerializable("OBJ_DATA_KEY") != null ? savedInstanceState.getSerializable("OBJ_DATA_KEY") : getIntent().getSerializableExtra("OBJ_DATA_KEY")) : (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_DATA_KEY");
        super.setupContent(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key read in setupContent, so a recreated activity gets back the last
        // object instead of the launch one.
        outState.putSerializable("OBJ_DATA_KEY", objData);
    }

    @Override
    protected void loadData(boolean demoIfNoData) {
    }
}
