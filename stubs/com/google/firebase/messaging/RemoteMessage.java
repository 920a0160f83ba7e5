// Stand-in for Firebase Cloud Messaging (RemoteMessage): a push message read from the extras it arrives with -
// "gcm.notification.*" keys are the notification, every other string extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only keys with the gcm. or google. prefix are left out of the data here, while the
            // Firebase SDK also leaves the reserved from, message_type and collapse_key entries
            // out of the data map.
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /** Null for a data-only message, which has no "gcm.notification." keys. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String name) {
            return bundle.getString("gcm.notification." + name);
        }

        /** Localization args come as a JSON array of strings. */
        private String[] args(String name) {
            String json = get(name);
            if (json == null) return null;
            try {
                JSONArray array = new JSONArray(json);
                String[] args = new String[array.length()];
                for (int i = 0; i < args.length; i++) args[i] = array.optString(i);
                return args;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public String getColor() {
            return get("color");
        }

        public String getClickAction() {
            return get("click_action");
        }

        public String getTitleLocalizationKey() {
            return get("title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return args("title_loc_args");
        }

        public String getBodyLocalizationKey() {
            return get("body_loc_key");
        }

        public String[] getBodyLocalizationArgs() {
            return args("body_loc_args");
        }
    }
}
