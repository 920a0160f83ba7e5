package pl.garbevio.m.comboclientmobile.engine;

/**
 * Receives the errors of the engines' requests. code is a string resource id for the message the
 * user sees.
 */
public interface ErrorHandler {

    void handleException(Exception ex, int code);

    void showErrorToast(Exception ex, int code);

    /**
     * A request could not reach the server.
     */
    default void reportConnectionError(Exception ex, int code) {
        handleException(ex, code);
    }

    /**
     * A request failed in any other way.
     */
    default void reportError(Exception ex, int code) {
        handleException(ex, code);
    }
}
