package pl.garbevio.m.comboclientmobile.engine;

/**
 * Receives the result of a background task on the main thread; code tells which task produced it.
 */
public interface ResultListener {
    void onResult(Object result, int code);
}
