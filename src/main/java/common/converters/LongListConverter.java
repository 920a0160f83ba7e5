package common.converters;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of ids as comma-separated text, e.g. [3, 7] as "3,7". A null list is stored as
 * NULL and reads back as null; an empty list is stored as "" and reads back as null as well. The
 * one list stored this way (ServiceOrder.problem_ids) holds Integer ids, so they are read back as
 * Integer.
 */
public final class LongListConverter {

    private LongListConverter() {
    }

    public static String listToString(List<? extends Number> list) {
        if (list == null) {
            return null;
        }
        return TextUtils.join(",", list);
    }

    public static ArrayList<Integer> stringToList(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        final ArrayList<Integer> result = new ArrayList<>();
        for (String item : value.split(",")) {
            result.add(Integer.parseInt(item.trim()));
        }
        return result;
    }
}
