/*
 * Formats each record as one line: level, time of day to the millisecond, thread name, source
 * class and method, and the substituted message. When a throwable is attached, only its toString
 * is appended, not its stack trace.
 */
package heed.logging;

/**
 * A custom <code>java.util.logging.Formatter</code>.
 *
 */
@Deprecated
class HEEDFormatter extends java.util.logging.Formatter {

    // A SimpleDateFormat is not thread-safe, so each thread formats with its own.
    private static final ThreadLocal<java.text.SimpleDateFormat> timeFormatter = ThreadLocal.withInitial(() -> new java.text.SimpleDateFormat("HH:mm:ss.SSS"));

    @Override
    public final String format(java.util.logging.LogRecord record) {
        String result;

        if (record.getThrown() == null) {
            // The thread name is that of the thread running format; for a handler that publishes
            // synchronously, this is the thread that logged.
            result = String.format("%s %s %s %s.%s %s%n", record.getLevel(), timeFormatter.get().format(record.getMillis()), Thread.currentThread().getName(), record.getSourceClassName(), record.getSourceMethodName(), formatMessage(record));
        } else {
            result = String.format("%s %s %s %s.%s %s %s%n", record.getLevel(), timeFormatter.get().format(record.getMillis()), Thread.currentThread().getName(), record.getSourceClassName(), record.getSourceMethodName(), formatMessage(record), record.getThrown());
        }
        return result;
    }

}
