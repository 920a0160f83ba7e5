package app.base.lib.core.exceptions;

/**
 * Thrown by DataEngine when the server answers a record request with an engine restart request
 * instead of data.
 */
public class EngineRestartException extends Exception {

    public EngineRestartException() {
        super("engine restart request");
    }
}
