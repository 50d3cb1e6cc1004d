/*
 * Formats each record as one line of level, millisecond time of day, thread name, source class and
 * method, and substituted message. The printed stack trace follows when a throwable is found.
 * format itself is final, but the thread name, the throwable lookup and the pattern come from
 * protected hooks that a subclass may override.
 */
package heed.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A custom <code>java.util.logging.Formatter</code>.
 *
 */
@Deprecated
class LogFormatter extends java.util.logging.Formatter {

    private static final String FORMAT = "%s %s %s %s.%s %s%n";
    private static final String THROWN_FORMAT = "%s %s %s %s.%s %s %s%n";
    // A SimpleDateFormat is not thread-safe, so each thread formats with its own.
    private static final ThreadLocal<java.text.SimpleDateFormat> TIME_FORMAT = ThreadLocal.withInitial(() -> new java.text.SimpleDateFormat("HH:mm:ss.SSS"));

    protected String getThreadName() {
        return Thread.currentThread().getName();
    }

    protected Throwable getThrowable(java.util.logging.LogRecord record) {
        return record.getThrown();
    }

    /**
     * format passes seven values when a throwable is present and six otherwise. A pattern with too
     * few placeholders drops the trailing values, and one with too many throws
     * MissingFormatArgumentException.
     */
    protected String getFormat(boolean hasThrowable) {
        return hasThrowable ? THROWN_FORMAT : FORMAT;
    }

    public LogFormatter() {
    }

    @Override
    public final String format(java.util.logging.LogRecord record) {
        String result;
        String threadName = getThreadName();

        // This lets subclasses get the Throwable in ways other than the
        // standard java.util.logging.
        Throwable throwable = getThrowable(record);

        boolean hasThrowable = (throwable != null);
        String logFormat = getFormat(hasThrowable);

        if (hasThrowable) {
            StringWriter sw = new StringWriter();

            // The printed trace already ends with a line separator, which comes before the
            // pattern's final %n.
            throwable.printStackTrace(new PrintWriter(sw));
            result = String.format(logFormat, record.getLevel(), TIME_FORMAT.get().format(record.getMillis()), threadName, record.getSourceClassName(), record.getSourceMethodName(), formatMessage(record), sw.toString());
        } else {
            result = String.format(logFormat, record.getLevel(), TIME_FORMAT.get().format(record.getMillis()), threadName, record.getSourceClassName(), record.getSourceMethodName(), formatMessage(record));
        }
        return result;
    }

}
