package app.log;

public class Logger2 {

    /**
     * While this is null, every logging call is dropped silently.
     */
    private static LogSink delegate;

    public static void debug(String tag, String message) {
        // A null throwable means a message-only entry.
        debugWithThrowable(tag, message, null);
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        log(3, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        errorWithThrowable(tag, message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        log(6, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        infoWithThrowable(tag, message, null);
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        log(4, tag, message, throwable);
    }

    // Levels follow android.util.Log priorities (3 debug, 4 info, 5 warn, 6 error).
    public static void log(int logLevel, String tag, String message, Throwable throwable) {
        // Read once into a local so the null check and the write use the same sink even if the
        // field changes meanwhile.
        LogSink sink = delegate;
        if (sink != null) {
            sink.write(logLevel, tag, message, throwable);
        }
    }

    public static void warn(String tag, String message) {
        warnWithThrowable(tag, message, null);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        log(5, tag, message, throwable);
    }

    public static void warnThrowableOnly(String tag, Throwable throwable) {
        // The message is null here, so sinks must accept a null message.
        warnWithThrowable(tag, null, throwable);
    }

}
