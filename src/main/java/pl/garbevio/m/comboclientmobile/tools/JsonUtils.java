/*
 * Holds a single Gson, built once during static initialisation and shared by all callers; toJson,
 * fromJson and fromJsonType are thin wrappers over it. java.util.Date values use Gson's own date
 * format with the same pattern. Joda DateTime values go through DateTimeAdapter, which prints with
 * the fixed pattern and parses with the lenient ISO parser.
 */
package pl.garbevio.m.comboclientmobile.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;

/**
 * The one Gson the app reads and writes the server's JSON with. Times travel as ISO-8601 local
 * time, "yyyy-MM-dd'T'HH:mm:ss" (e.g. "2024-05-17T14:30:00"); when reading, fractional seconds
 * and a zone offset are accepted as well.
 */
public final class JsonUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Printing keeps only the fields in the pattern, so milliseconds and any zone offset are
     * dropped when a time is written back out.
     */
    private static final DateTimeFormatter printer = DateTimeFormat.forPattern(DATE_PATTERN);
    /**
     * dateTimeParser accepts ISO forms with or without a fraction and an offset. Text without an
     * offset is taken as local time in the default zone.
     */
    private static final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

    private static final Gson gson = new GsonBuilder()
            .setDateFormat(DATE_PATTERN)
            .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
            .create();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJsonType(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    private static final class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(printer.print(src));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            final String text = json.getAsString();
            // An empty string maps to null instead of a parse error. A JSON null never reaches
            // this method, because Gson handles nulls itself for registered deserializers.
            if (text == null || text.isEmpty()) {
                return null;
            }
            try {
                return parser.parseDateTime(text);
            } catch (IllegalArgumentException e) {
                // Wrapping the error in JsonParseException lets it surface through Gson's fromJson
                // together with the offending text.
                throw new JsonParseException("Not a date: " + text, e);
            }
        }
    }
}
