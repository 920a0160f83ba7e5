/*
 * Converts a single ClientShipmentDynamicFare to and from JSON with the inherited gson instance.
 * The target type is resolved once in a static field.
 */
package app.converters;

import com.google.gson.reflect.TypeToken;

import common.converters.GsonConverter;

import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentDynamicFare;

public class  DynamicFareConverter extends GsonConverter {
    private static java.lang.reflect.Type type = new TypeToken<ClientShipmentDynamicFare>() {}.getType();

    public static ClientShipmentDynamicFare fromJson(String json) {
        return gson.fromJson(json, type);
    }

    public static String toJson(ClientShipmentDynamicFare dynamicFare){
        return gson.toJson(dynamicFare);
    }
}
