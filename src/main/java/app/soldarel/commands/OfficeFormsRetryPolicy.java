/*
 * A DataStore variant whose removeKey accepts only keys that start with a fixed form API URL
 * prefix and end in "/responses". isEmpty always returns true, hasKey always returns false, and
 * getLongValue is 3000.
 */
package app.soldarel.commands;

import app.util.DataStore;

public class OfficeFormsRetryPolicy extends DataStore {
    @Override
    public boolean removeKey(String key) {
        return key.startsWith("https://forms.office.com/formapi/api")
                && key.endsWith("/responses");
    }

    @Override
    public long getLongValue() {
        return 3000L;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }
}
