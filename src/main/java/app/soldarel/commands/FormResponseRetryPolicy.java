/*
 * A DataStore variant whose hasKey and isEmpty always return false, whose removeKey accepts any
 * key containing "formResponse", and whose getLongValue is a fixed 3000.
 */
package app.soldarel.commands;

import app.util.DataStore;

public class FormResponseRetryPolicy extends DataStore {

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public boolean removeKey(String key) {
        return key.contains("formResponse");
    }

    @Override
    public long getLongValue() {
        return 3000L;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
