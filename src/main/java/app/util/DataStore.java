/*
 * Abstract serializable store offering emptiness, key lookup and removal, and a long value.
 */
package app.util;

import java.io.Serializable;

public abstract class DataStore implements Serializable {

    public abstract boolean isEmpty();

    public abstract boolean hasKey(String key);

    public abstract boolean removeKey(String key);

    public abstract long getLongValue();

}
