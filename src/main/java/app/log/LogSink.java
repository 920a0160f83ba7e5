package app.log;

public interface LogSink {

    /**
     * Logger2 passes priorities 3 to 6. message and throwable may be null.
     */
    void write(int priority, String tag, String message, Throwable throwable);

}
