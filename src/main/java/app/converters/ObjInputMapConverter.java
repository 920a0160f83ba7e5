/*
 * Converts one ObjInputMapData to and from JSON with the inherited gson instance. Its type is
 * resolved once and reused.
 */
package app.converters;

import com.google.gson.reflect.TypeToken;

import common.converters.GsonConverter;

import pl.cysavo.pda.android.shared.data.ObjInputMapData;

public class ObjInputMapConverter extends GsonConverter {
    private static java.lang.reflect.Type type = new TypeToken<ObjInputMapData>(){}.getType();

    public static ObjInputMapData fromJson(String json) {
        return gson.fromJson(json, type);
    }

    public static String toJson(ObjInputMapData objInputMapData){
        return gson.toJson(objInputMapData);
    }
}
