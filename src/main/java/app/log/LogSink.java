package app.log;

public interface LogSink {

    /**
     * Logger2 passes priorities 3 to 6. str1 and throwable may be null.
     */
    void write(int i, String str0, String str1, Throwable throwable);

}
