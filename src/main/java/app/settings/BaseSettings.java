package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.session.AppSession;

/**
 * Settings kept in memory and stored in the application's SharedPreferences, one file per
 * settings class. Subclasses say how their fields are read and written.
 */
public abstract class BaseSettings {

    protected SharedPreferences getPreferences() {
        return AppSession.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    protected abstract Function1<SharedPreferences.Editor, Unit> getSaveAction();

    protected abstract void readFrom(SharedPreferences sharedPreferences);

    public void load() {
        readFrom(getPreferences());
    }

    /**
     * Writes the fields in the background.
     */
    public void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        getSaveAction().invoke(editor);
        editor.apply();
    }

    /**
     * Writes the fields before returning.
     */
    public void commit() {
        SharedPreferences.Editor editor = getPreferences().edit();
        getSaveAction().invoke(editor);
        editor.commit();
    }

    /**
     * Stores the signed-out state at once, so a start right after logout does not sign in again.
     */
    public void clearSession() {
        commit();
    }
}
