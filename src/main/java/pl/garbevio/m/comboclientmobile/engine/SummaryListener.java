package pl.garbevio.m.comboclientmobile.engine;

/**
 * Receives a summary or day-list result together with the tag of the request that asked for it.
 */
public interface SummaryListener {
    void onSummary(Object result, int code, Long requestTag);
}
