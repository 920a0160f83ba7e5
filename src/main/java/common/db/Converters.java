package common.db;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import common.converters.GsonConverter;

/**
 * Stores a list of strings in a TEXT column as a JSON array. A null list is stored as NULL and
 * NULL reads back as null.
 */
public final class Converters extends GsonConverter {
    private static final Type type = new TypeToken<ArrayList<String>>() {}.getType();

    private Converters() {
    }

    public static String fromListOfString(List<String> list) {
        return list == null ? null : gson.toJson(list);
    }

    public static ArrayList<String> toListOfString(String value) {
        return value == null ? null : gson.fromJson(value, type);
    }
}
