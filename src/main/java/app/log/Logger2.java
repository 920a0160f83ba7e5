/*
 * Static logging facade that maps level-named methods to android.util.Log priorities and hands
 * every entry to one LogSink. Each plain method passes a null throwable to its WithThrowable form,
 * which calls log with a fixed priority: 3 debug, 4 info, 5 warn, 6 error. The default sink writes
 * to logcat. It writes only the stack trace when the message is null, only the message when the
 * throwable is null, and otherwise the message, a newline and the trace.
 */
package app.log;

public class Logger2 {

    /**
     * Hands each entry to logcat (android.util.Log); the app's log file is written through slf4j.
     */
    private static LogSink delegate = (priority, tag, message, throwable) -> android.util.Log.println(priority, tag,
            message == null ? android.util.Log.getStackTraceString(throwable)
                    : throwable == null ? message : message + '\n' + android.util.Log.getStackTraceString(throwable));

    public static void debug(String tag, String message) {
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
        // The field is read once into a local so the null check and the write use the same
        // reference even if the field changes in between.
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
