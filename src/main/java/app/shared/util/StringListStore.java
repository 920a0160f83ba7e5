package app.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Lists of strings kept by name in the app's private preferences, as JSON.
 */
public class StringListStore {

    private static final String PREFERENCES_NAME = "string_lists";

    /**
     * An empty list when nothing is stored under name.
     */
    public static ArrayList<String> load(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(name, null);
        ArrayList<String> list = json != null
                ? JsonUtils.<ArrayList<String>>fromJsonType(json, new TypeToken<ArrayList<String>>() {}.getType())
                : null;
        return list != null ? list : new ArrayList<String>();
    }
}
