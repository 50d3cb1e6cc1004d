/*
 * Static front end over the java.util.logging logger named "heed" that fills in the calling class
 * and method by itself. Every public logging method calls one of the two logInternal overloads,
 * which take the current thread's stack trace and use the frame at a fixed depth as the caller for
 * logp. That depth holds only while each public method calls logInternal directly. Overloads
 * taking a Throwable attach it to the record, while the printStackTrace family writes the trace
 * into the message text. setPrintStream installs a single flushing StreamHandler, and that state
 * is guarded by the class lock.
 */
package heed;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class Logger {

    private static final String LOGGER_NAME = "heed";
    /**
     * Any extra call between a public method and logInternal would push the real caller one frame
     * deeper. stackTraceAsString() relies on this value minus one.
     */
    private static final int CALLER_STACK_FRAME_OFFSET = 4;

    /**
     * heed.logging.Logger looks up the same name, so both classes share one logger, its level and
     * its handlers.
     */
    private static final java.util.logging.Logger APP_LOGGER = java.util.logging.Logger.getLogger(LOGGER_NAME);
    // A DateFormat is not thread-safe, so each thread formats with its own.
    private static final ThreadLocal<java.text.DateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.DEFAULT, java.text.DateFormat.DEFAULT));

    /**
     * Called only by timeStamp(Level), which passes the finished text as the message parameter.
     */
    private static final String currentTimeFormattedForLogging() {
        return DATE_FORMAT.get().format(new java.util.Date());
    }

    // Skips getStackTrace, this method, logInternal and the public logging method.
    private static StackTraceElement getCallerStackTraceElement(Thread caller) {
        StackTraceElement[] trace = caller.getStackTrace();
        return trace[CALLER_STACK_FRAME_OFFSET];
    }

    private static String stackTraceAsString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        // This nested call records stackTraceAsString itself as its source, because that method
        // sits at frame 4 below log. When FINER is enabled, the trace is therefore logged once
        // here and again by the caller.
        log(Level.FINER, "StringWriter.getBuffer: {0}", sw.getBuffer());
        return sw.toString();
    }

    private static String stackTraceAsString() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();

        // One frame fewer than a logging call: getStackTrace, this method and the public method
        // come before the caller.
        for (int i = CALLER_STACK_FRAME_OFFSET - 1; i < trace.length; ++i) {
            // Each frame is written like a line of Throwable output and ends with the platform
            // line separator.
            sb.append(String.format("    at %s%n", trace[i]));
        }
        return sb.toString();
    }

    private final static void logInternal(Level level, String msg, Object... params) {
        StackTraceElement ste = getCallerStackTraceElement(Thread.currentThread());    // calling method name and class name.
        APP_LOGGER.logp(level, ste.getClassName(), ste.getMethodName(), msg, params);
    }

    /**
     * A Throwable argument picks this overload over the varargs one. The throwable then goes to
     * the record's thrown field, where handlers and formatters can read it, instead of becoming
     * message parameter {0}.
     */
    private final static void logInternal(Level level, String msg, Throwable thrown) {
        StackTraceElement ste = getCallerStackTraceElement(Thread.currentThread());    // calling method name and class name.
        APP_LOGGER.logp(level, ste.getClassName(), ste.getMethodName(), msg, thrown);
    }

    /**
     * Both fields are read and written only inside synchronized static methods, so they change
     * together under the class lock.
     */
    private static PrintStream printStream;
    private static Handler printStreamHandler;

    /**
     * In this group setLevel, getLevel and isLoggable act on the underlying logger, and
     * setPrintStream sends its records to the given stream. The thread and stack trace setters
     * ignore their arguments and their getters return fixed values.
     */
    @Deprecated
    public final synchronized static PrintStream getPrintStream() {
        return printStream;
    }

    /**
     * Replaces the handler of an earlier call. It lets every level through, leaving the filtering
     * to the logger, and flushes each record.
     */
    public final synchronized static void setPrintStream(PrintStream ps) {
        // Detaching first keeps at most one handler from this class on the logger; passing null
        // simply detaches it.
        if (printStreamHandler != null) {
            APP_LOGGER.removeHandler(printStreamHandler);
            printStreamHandler = null;
        }
        printStream = ps;
        if (ps != null) {
            // Flushing after each record makes output appear at once rather than when the stream
            // buffer fills.
            printStreamHandler = new StreamHandler(ps, new SimpleFormatter()) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            };
            printStreamHandler.setLevel(Level.ALL);
            APP_LOGGER.addHandler(printStreamHandler);
        }
    }

    @Deprecated
    public final synchronized static Level getLevel() {
        return APP_LOGGER.getLevel();
    }

    @Deprecated
    public final synchronized static void setLevel(Level level) {
        // A null level makes the logger take its effective level from its parent.
        APP_LOGGER.setLevel(level);
    }

    @Deprecated
    public final synchronized static boolean isShowThread() {
        return true;
    }

    @Deprecated
    public final synchronized static void setShowThread(boolean showThread) {
    }

    @Deprecated
    public final synchronized static boolean isEnableStackTraces() {
        return true;
    }

    @Deprecated
    public final synchronized static void setEnableStackTraces(boolean enableStackTraces) {
    }

    @Deprecated
    public final static boolean isLoggable(Level level) {
        return APP_LOGGER.isLoggable(level);
    }

    public final static void log(Level level, String msg, Object... params) {
        logInternal(level, msg, params);
    }

    public final static void finest(String msg, Object... params) {
        logInternal(Level.FINEST, msg, params);
    }

    public final static void finer(String msg, Object... params) {
        logInternal(Level.FINER, msg, params);
    }

    public final static void fine(String msg, Object... params) {
        logInternal(Level.FINE, msg, params);
    }

    public final static void config(String msg, Object... params) {
        logInternal(Level.CONFIG, msg, params);
    }

    public final static void info(String msg, Object... params) {
        logInternal(Level.INFO, msg, params);
    }

    public final static void warning(String msg, Object... params) {
        logInternal(Level.WARNING, msg, params);
    }

    public final static void severe(String msg, Object... params) {
        logInternal(Level.SEVERE, msg, params);
    }

    /**
     * The time is formatted into text here. timeStamp() below passes the Date object instead and
     * leaves its rendering to the formatter's parameter substitution.
     */
    public final static void timeStamp(Level level) {
        logInternal(level, "TIMESTAMP: {0}", currentTimeFormattedForLogging());
    }

    public final static void timeStamp() {
        logInternal(Level.INFO, "TIMESTAMP: {0}", new java.util.Date());
    }

    public final static void entering(String msg, Object... params) {
        logInternal(Level.FINER, "ENTRY " + msg, params);
    }

    /**
     * A lone String argument resolves to this overload rather than the varargs one, so
     * entering("x") logs "ENTRY {0}" with "x" as the parameter.
     */
    public final static void entering(Object param) {
        logInternal(Level.FINER, "ENTRY {0}", param);
    }

    public final static void entering() {
        logInternal(Level.FINER, "ENTRY");
    }

    public final static void exiting(Object param) {
        logInternal(Level.FINER, "RETURN {0}", param);
    }

    public final static void exiting() {
        logInternal(Level.FINER, "RETURN");
    }

    public final static void throwing(Level level, String msg, Throwable thrown) {
        logInternal(level, msg, thrown);
    }

    public final static void throwing(Level level, Throwable thrown) {
        logInternal(level, "THROW", thrown);
    }

    public final static void throwing(String msg, Throwable thrown) {
        logInternal(Level.FINER, msg, thrown);
    }

    public final static void throwing(Throwable thrown) {
        logInternal(Level.FINER, "THROW", thrown);
    }

    /**
     * A String followed by a Throwable resolves here rather than to info(String, Object...), so
     * the throwable is attached to the record.
     */
    public final static void info(String msg, Throwable thrown) {
        logInternal(Level.SEVERE, msg, thrown);
    }

    public final static void info(Throwable thrown) {
        logInternal(Level.WARNING, "THROW", thrown);
    }

    public final static void config(String msg, Throwable thrown) {
        logInternal(Level.SEVERE, msg, thrown);
    }

    public final static void config(Throwable thrown) {
        logInternal(Level.WARNING, "THROW", thrown);
    }

    public final static void warning(String msg, Throwable thrown) {
        logInternal(Level.SEVERE, msg, thrown);
    }

    public final static void warning(Throwable thrown) {
        logInternal(Level.WARNING, "THROW", thrown);
    }

    public final static void severe(String msg, Throwable thrown) {
        logInternal(Level.SEVERE, msg, thrown);
    }

    public final static void severe(Throwable thrown) {
        logInternal(Level.SEVERE, "THROW", thrown);
    }

    /**
     * The trace becomes part of the message text. With no parameters, formatMessage returns that
     * text unchanged, so braces in the message or the trace are not substituted.
     */
    public final static void printStackTrace(Level level, String msg, Throwable thrown) {
        logInternal(level, String.format("%s%n%s", msg, stackTraceAsString(thrown)));
    }

    public final static void printStackTrace(Level level, Throwable thrown) {
        logInternal(level, stackTraceAsString(thrown));
    }

    public final static void printStackTrace(String msg, Throwable thrown) {
        logInternal(Level.FINER, String.format("%s%n%s", msg, stackTraceAsString(thrown)));
    }

    public final static void printStackTrace(Throwable thrown) {
        logInternal(Level.FINER, stackTraceAsString(thrown));
    }

    /**
     * stackTraceAsString() runs as an argument, before logInternal is entered, so its trace starts
     * one frame shallower than the caller lookup: index 3 is the method that called
     * printStackTrace.
     */
    public final static void printStackTrace(String msg) {
        logInternal(Level.FINER, String.format("%s%n%s", msg, stackTraceAsString()));
    }

    /**
     * The leading line separator puts the first frame on its own line.
     */
    public final static void printStackTrace() {
        logInternal(Level.FINER, String.format("%n%s", stackTraceAsString()));
    }

    @Deprecated
    public final static void stackTrace(Throwable thrown) {
        logInternal(Level.FINER, stackTraceAsString(thrown));
    }

}
