package app.log;

public class Logger2 {

    /**
     * While this is null, every logging call is dropped silently.
     */
    private static LogSink delegate;

    public static void debug(String str0, String str1) {
        // A null throwable means a message-only entry.
        debugWithThrowable(str0, str1, null);
    }

    public static void debugWithThrowable(String str0, String str1, Throwable throwable) {
        log(3, str0, str1, throwable);
    }

    public static void error(String str0, String str1) {
        errorWithThrowable(str0, str1, null);
    }

    public static void errorWithThrowable(String str0, String str1, Throwable throwable) {
        log(6, str0, str1, throwable);
    }

    public static void info(String str0, String str1) {
        infoWithThrowable(str0, str1, null);
    }

    public static void infoWithThrowable(String str0, String str1, Throwable throwable) {
        log(4, str0, str1, throwable);
    }

    // Levels follow android.util.Log priorities (3 debug, 4 info, 5 warn, 6 error).
    public static void log(int logLevel, String str0, String str1, Throwable throwable) {
        // Read once into a local so the null check and the write use the same sink even if the
        // field changes meanwhile.
        LogSink sink = delegate;
        if (sink != null) {
            sink.write(logLevel, str0, str1, throwable);
        }
    }

    public static void warn(String str0, String str1) {
        warnWithThrowable(str0, str1, null);
    }

    public static void warnWithThrowable(String str0, String str1, Throwable throwable) {
        log(5, str0, str1, throwable);
    }

    public static void warnThrowableOnly(String str0, Throwable throwable) {
        // The message is null here, so sinks must accept a null str1.
        warnWithThrowable(str0, null, throwable);
    }

}
