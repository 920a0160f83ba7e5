/*
 * Stores whole objects as JSON text in an SQLite-backed store, keyed by an integer code for each
 * data type. write serializes the object with JsonUtils, deletes any earlier row for that code,
 * then inserts the new one, so each type keeps one current value. read fetches that text and
 * parses it into the requested class. A constant added to DataType without a matching case in both
 * switches makes these methods throw IllegalStateException.
 */
package pl.garbevio.m.comboclientmobile.tools.i;

import android.content.Context;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Klasa ułatwiająca odczyt / zapis do persistence (cache)
 */
public class CacheManager {
    private PersistentStore store;

    public CacheManager(Context context) {
        store = new PersistentStore(context);
    }

    /**
     * Odczyt
     *
     * @param dataType Typ obiektu do odczytania
     * @param clazz    Klasa
     */
    public <T> T read(DataType dataType, Class<T> clazz) {
        String data; // JSON
        switch (dataType) {
            case RentDataList:
            case ReservationDataList:
                data = store.query(dataType.getCode());
                break;

            default:
                throw new IllegalStateException("Unknown dataType: " + dataType);
        }

        // A missing row, an empty string and a parse failure all give null, so callers cannot tell
        // an empty cache from a corrupt one.
        if (data != null && data.length() > 0) {
            try {
                return JsonUtils.fromJson(data, clazz);
            } catch (Exception e) {
                // Exc while json parsing data
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Zapis
     *
     * @param dataType Typ danych
     * @param data     Obiekt
     */
    public void write(DataType dataType, Object data) {
        switch (dataType) {
            case RentDataList:
            case ReservationDataList:
                break;

            default:
                throw new IllegalStateException("Unknown dataType: " + dataType);
        }

        // The delete is needed because the type code is the table's primary key; a plain insert
        // over an existing row would conflict and leave the old value.
        store.delete(dataType.getCode()); // usuń poprzednie
        store.insert(dataType.getCode(), JsonUtils.toJson(data));
    }

    /**
     * Each code is the primary key of that type's row; for example, RentDataList is saved under 2.
     */
    public enum DataType {
        RentDataList(2),
        ReservationDataList(3);

        private int code;

        private DataType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }
}
