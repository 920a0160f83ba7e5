/*
 * A fixed DataStore that always reports itself non-empty, with no keys and a long value of 0;
 * removeKey deletes nothing and only returns whether the application says the key matches its
 * pattern.
 */
package app.soldarel.commands;

import app.selneria.application.SelneRiaApplication;
import app.util.DataStore;

public class DefaultFlags extends DataStore {

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public boolean removeKey(String key) {
        return SelneRiaApplication.getInstance().matchesPattern(key);
    }

    @Override
    public long getLongValue() {return 0;}
}
