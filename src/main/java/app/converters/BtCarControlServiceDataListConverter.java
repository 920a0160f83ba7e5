/*
 * Converts a list of BTCarControlServiceData to and from JSON, using the gson instance inherited
 * from GsonConverter.
 */
package app.converters;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import common.converters.GsonConverter;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;

public class BtCarControlServiceDataListConverter extends GsonConverter {
    /**
     * Resolved once and reused. The anonymous TypeToken subclass keeps the element type that
     * erasure would otherwise drop.
     */
    private static Type type = new TypeToken<ArrayList<BTCarControlServiceData>>(){}.getType();

    public static ArrayList<BTCarControlServiceData> fromJson(String json) {
        return gson.fromJson(json, type);
    }

    public static String toJson(ArrayList<BTCarControlServiceData> objs){
        return gson.toJson(objs);
    }
}
