package app.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * A LiveData built from several others: whenever any source changes, the merger gets the current
 * value of every source, in the order given (null for a source with no value yet), and its result
 * becomes this LiveData's value.
 */
public class MergedLiveData<T> extends MediatorLiveData<T> {

    public interface Merger<T> {
        T merge(Object[] values);
    }

    public MergedLiveData(final LiveData<?>[] sources, final Merger<T> merger) {
        Observer<Object> onSourceChanged = new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                Object[] values = new Object[sources.length];
                for (int i = 0; i < sources.length; i++) {
                    values[i] = sources[i].getValue();
                }
                setValue(merger.merge(values));
            }
        };
        for (LiveData<?> source : sources) {
            addSource(source, onSourceChanged);
        }
    }
}
