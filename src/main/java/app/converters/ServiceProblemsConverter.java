/*
 * Converts a list of ServiceProblem to and from JSON, mapping absent input to null in both
 * directions.
 */
package app.converters;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import common.converters.GsonConverter;

import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

public class ServiceProblemsConverter extends GsonConverter {
    private static java.lang.reflect.Type type = new TypeToken<ArrayList<ServiceProblem>>() {}.getType();

    public static ArrayList<ServiceProblem> fromJson(String json) {
        // Null or empty text yields null instead of being handed to Gson.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, type);
    }

    public static String toJson(ArrayList<ServiceProblem> serviceProblems) {
        // A null list gives null rather than Gson's JSON text for null.
        return serviceProblems == null ? null : gson.toJson(serviceProblems);
    }
}
