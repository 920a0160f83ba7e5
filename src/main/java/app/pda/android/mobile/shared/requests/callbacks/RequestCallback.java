package app.pda.android.mobile.shared.requests.callbacks;

import app.history.tasks.RequestEngine;

/**
 * Outcome of a server request made through the engines: onSuccess or onError with the error
 * code, then onFinished.
 */
public interface RequestCallback<V> extends RequestEngine.Callback<V> {
}
