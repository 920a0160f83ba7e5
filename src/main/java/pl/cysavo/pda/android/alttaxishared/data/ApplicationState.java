/*
 * Snapshot of named string values plus a screenshot string, with a readable dump of the values.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.HashMap;

public class ApplicationState {
    public HashMap<String, String> Data;
    public String ScreenShot;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the lines come out in no fixed order;
        // ScreenShot is not included and a null Data throws.
        for (String key : Data.keySet()) {
            sb.append(key).append(": ").append(Data.get(key)).append("\n");
        }

        return sb.toString();
    }
}
