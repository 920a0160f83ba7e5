/*
 * Converts a list of additional reservation services to and from a JSON string, using the gson
 * instance inherited from GsonConverter.
 */
package app.converters;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import common.converters.GsonConverter;

import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;

public class AdditionalServicesConverter extends GsonConverter {
    public static String toJson(ArrayList<ReservationDataAdditionalService> input) {
        return gson.toJson(input);
    }

    public static ArrayList<ReservationDataAdditionalService> fromJson(String json) {
        // A TypeToken is built on each call to capture the full generic list type, so Gson creates
        // ReservationDataAdditionalService elements instead of generic maps.
        java.lang.reflect.Type type = new TypeToken<ArrayList<ReservationDataAdditionalService>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
