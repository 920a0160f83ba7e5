/*
 * Supplies tutorial pages from resource arrays and stored asset names, with no subtitles or button
 * labels. When the tutorial finishes, or is left with back, it is marked as passed in the saved
 * preferences.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.prefs.AppPreferences;
import app.shared.util.StringListStore;
import pl.cysavo.pda.android.shared.activities.TutorialBaseActivity;

public class SelneRiaTutorialActivity extends TutorialBaseActivity {

    @Override
    protected String[] getPageSubtitles() {
        return null;
    }

    @Override
    protected String[] getPageButtonLabels() {
        return null;
    }

    @Override
    protected String[] getPageTitles() {
        return getResources().getStringArray(R.array.tutorialTitles);
    }

    @Override
    protected String[] getPageTexts() {
        return getResources().getStringArray(R.array.tutorialTexts);
    }

    @Override
    protected int[] getPageImages() {
        return getResources().getIntArray(R.array.tutorialImages);
    }

    @Override
    protected int[] getPageColors() {
        return getResources().getIntArray(R.array.tutorialColors);
    }

    @Override
    protected String getHeaderSubtitle() {
        return getString(R.string.appName);
    }

    @Override
    protected void onTutorialFinished() {
        // The flag is persisted only by the save call that follows.
        AppPreferences.getInstance().setTutorialPassed(true);
        AppPreferences.getInstance().save();
    }

    @Override
    protected ArrayList<String> getPageAssets() {
        // Asset names are loaded from the list stored under the "tutorial" key.
        return StringListStore.load(this, "tutorial");
    }

    @Override
    public void onBackPressed() {

        // Leaving with back marks the tutorial passed too, before the base back handling runs.
        onTutorialFinished();

        super.onBackPressed();
    }
}
