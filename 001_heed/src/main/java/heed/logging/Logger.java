/*
 * Static facade over the same "heed" java.util.logging logger, where each caller names the source
 * class and method instead of having them read from the stack. Every level has overloads with no
 * parameter, one parameter or a parameter array, each forwarding to logp. The Object-source
 * overloads take source.getClass() and delegate to the Class forms, so a subclass instance reports
 * its runtime class. The entry, exit and throw helpers use the logger's own entering, exiting and
 * throwing methods, which log at FINER.
 */
package heed.logging;

/**
 * A logging facility class.
 *
 */
@Deprecated
public class Logger {

    private static final String LOGGER_NAME = "heed";
    /**
     * Shares its logger with heed.Logger, so a stream set through heed.Logger.setPrintStream also
     * receives these records.
     */
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(LOGGER_NAME);

    /**
     * sourceClass.getName() is evaluated before logp runs, so a null class throws
     * NullPointerException even when SEVERE would be filtered out.
     */
    public final static void logSevere(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.SEVERE, sourceClass.getName(), sourceMethod, message);
    }

    /**
     * The single parameter fills placeholder {0}: with "opened {0}" and "a.txt" the message reads
     * "opened a.txt".
     */
    public final static void logSevere(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.SEVERE, sourceClass.getName(), sourceMethod, message, param);
    }

    /**
     * An array argument selects this overload over the single-Object one, so its elements fill
     * {0}, {1} and so on. For example, new Object[]{1, 2} with "{0} of {1}" gives "1 of 2".
     */
    public final static void logSevere(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.SEVERE, sourceClass.getName(), sourceMethod, message, params);
    }

    /**
     * logp checks the logger's level first, so a filtered record is never built or formatted.
     */
    public final static void logWarning(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.WARNING, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logWarning(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.WARNING, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logWarning(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.WARNING, sourceClass.getName(), sourceMethod, message, params);
    }

    public final static void logInfo(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.INFO, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logInfo(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.INFO, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logInfo(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.INFO, sourceClass.getName(), sourceMethod, message, params);
    }

    /**
     * CONFIG and the finer levels lie below INFO, which is the root level in the default logging
     * configuration, so these records are dropped unless a level is lowered.
     */
    public final static void logConfig(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.CONFIG, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logConfig(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.CONFIG, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logConfig(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.CONFIG, sourceClass.getName(), sourceMethod, message, params);
    }

    public final static void logFine(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.FINE, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logFine(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.FINE, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logFine(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.FINE, sourceClass.getName(), sourceMethod, message, params);
    }

    /**
     * FINER is also the level of the entering, exiting and throwing helpers below.
     */
    public final static void logFiner(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.FINER, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logFiner(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.FINER, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logFiner(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.FINER, sourceClass.getName(), sourceMethod, message, params);
    }

    /**
     * FINEST is the lowest named level and is shown only when the logger's level is FINEST or ALL.
     */
    public final static void logFinest(Class sourceClass, String sourceMethod, String message) {
        LOGGER.logp(java.util.logging.Level.FINEST, sourceClass.getName(), sourceMethod, message);
    }

    public final static void logFinest(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.FINEST, sourceClass.getName(), sourceMethod, message, param);
    }

    public final static void logFinest(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.FINEST, sourceClass.getName(), sourceMethod, message, params);
    }

    /**
     * The standard entering logs the fixed message "ENTRY" at FINER.
     */
    public final static void logEntering(Class sourceClass, String sourceMethod) {
        LOGGER.entering(sourceClass.getName(), sourceMethod);
    }

    /**
     * Logged as "ENTRY {0}" with the given value.
     */
    public final static void logEntering(Class sourceClass, String sourceMethod, Object param) {
        LOGGER.entering(sourceClass.getName(), sourceMethod, param);
    }

    /**
     * The standard entering builds one placeholder per element, so two params give "ENTRY {0}
     * {1}".
     */
    public final static void logEntering(Class sourceClass, String sourceMethod, Object[] params) {
        LOGGER.entering(sourceClass.getName(), sourceMethod, params);
    }

    /**
     * Unlike the forms above, this uses the caller's own pattern prefixed with "ENTRY ", at the
     * same FINER level.
     */
    public final static void logEntering(Class sourceClass, String sourceMethod, String message, Object param) {
        LOGGER.logp(java.util.logging.Level.FINER, sourceClass.getName(), sourceMethod, "ENTRY " + message, param);
    }

    public final static void logEntering(Class sourceClass, String sourceMethod, String message, Object[] params) {
        LOGGER.logp(java.util.logging.Level.FINER, sourceClass.getName(), sourceMethod, "ENTRY " + message, params);
    }

    /**
     * Logs "RETURN" at FINER; the variant with a result logs "RETURN {0}".
     */
    public final static void logExiting(Class sourceClass, String sourceMethod) {
        LOGGER.exiting(sourceClass.getName(), sourceMethod);
    }

    public final static void logExiting(Class sourceClass, String sourceMethod, Object result) {
        LOGGER.exiting(sourceClass.getName(), sourceMethod, result);
    }

    /**
     * Logs "THROW" at FINER with the throwable attached to the record.
     */
    public final static void logThrowing(Class sourceClass, String sourceMethod, Throwable throwable) {
        LOGGER.throwing(sourceClass.getName(), sourceMethod, throwable);
    }

    /**
     * source.getClass() has static type Class, so the call resolves to the Class overload rather
     * than back to this one. A null source throws NullPointerException.
     */
    public final static void logSevere(Object source, String sourceMethod, String message) {
        Logger.logSevere(source.getClass(), sourceMethod, message);
    }

    public final static void logSevere(Object source, String sourceMethod, String message, Object param) {
        Logger.logSevere(source.getClass(), sourceMethod, message, param);
    }

    public final static void logSevere(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logSevere(source.getClass(), sourceMethod, message, params);
    }

    /**
     * A Class object passed with static type Object lands in these overloads and is logged as
     * java.lang.Class.
     */
    public final static void logWarning(Object source, String sourceMethod, String message) {
        Logger.logWarning(source.getClass(), sourceMethod, message);
    }

    public final static void logWarning(Object source, String sourceMethod, String message, Object param) {
        Logger.logWarning(source.getClass(), sourceMethod, message, param);
    }

    public final static void logWarning(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logWarning(source.getClass(), sourceMethod, message, params);
    }

    /**
     * An anonymous or nested class instance is reported by its binary name, such as Outer$1.
     */
    public final static void logInfo(Object source, String sourceMethod, String message) {
        Logger.logInfo(source.getClass(), sourceMethod, message);
    }

    public final static void logInfo(Object source, String sourceMethod, String message, Object param) {
        Logger.logInfo(source.getClass(), sourceMethod, message, param);
    }

    public final static void logInfo(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logInfo(source.getClass(), sourceMethod, message, params);
    }

    public final static void logConfig(Object source, String sourceMethod, String message) {
        Logger.logConfig(source.getClass(), sourceMethod, message);
    }

    public final static void logConfig(Object source, String sourceMethod, String message, Object param) {
        Logger.logConfig(source.getClass(), sourceMethod, message, param);
    }

    public final static void logConfig(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logConfig(source.getClass(), sourceMethod, message, params);
    }

    /**
     * The runtime class is used, so a subclass instance is logged under the subclass name, not
     * under the class that declares the calling method.
     */
    public final static void logFine(Object source, String sourceMethod, String message) {
        Logger.logFine(source.getClass(), sourceMethod, message);
    }

    public final static void logFine(Object source, String sourceMethod, String message, Object param) {
        Logger.logFine(source.getClass(), sourceMethod, message, param);
    }

    public final static void logFine(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logFine(source.getClass(), sourceMethod, message, params);
    }

    public final static void logFiner(Object source, String sourceMethod, String message) {
        Logger.logFiner(source.getClass(), sourceMethod, message);
    }

    public final static void logFiner(Object source, String sourceMethod, String message, Object param) {
        Logger.logFiner(source.getClass(), sourceMethod, message, param);
    }

    public final static void logFiner(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logFiner(source.getClass(), sourceMethod, message, params);
    }

    public final static void logFinest(Object source, String sourceMethod, String message) {
        Logger.logFinest(source.getClass(), sourceMethod, message);
    }

    public final static void logFinest(Object source, String sourceMethod, String message, Object param) {
        Logger.logFinest(source.getClass(), sourceMethod, message, param);
    }

    public final static void logFinest(Object source, String sourceMethod, String message, Object[] params) {
        Logger.logFinest(source.getClass(), sourceMethod, message, params);
    }

    /**
     * Although unqualified, the call resolves to the Class overload because getClass() returns a
     * Class.
     */
    public final static void logEntering(Object source, String sourceMethod) {
        logEntering(source.getClass(), sourceMethod);
    }

    public final static void logEntering(Object source, String sourceMethod, Object param) {
        logEntering(source.getClass(), sourceMethod, param);
    }

    public final static void logEntering(Object source, String sourceMethod, Object[] params) {
        logEntering(source.getClass(), sourceMethod, params);
    }

    /**
     * Forwards the message to the Class form, which prefixes it with "ENTRY ".
     */
    public final static void logEntering(Object source, String sourceMethod, String message, Object param) {
        logEntering(source.getClass(), sourceMethod, message, param);
    }

    public final static void logEntering(Object source, String sourceMethod, String message, Object[] params) {
        logEntering(source.getClass(), sourceMethod, message, params);
    }

    public final static void logExiting(Object source, String sourceMethod) {
        logExiting(source.getClass(), sourceMethod);
    }

    /**
     * Forwards to the standard exiting, giving "RETURN {0}" with the result.
     */
    public final static void logExiting(Object source, String sourceMethod, Object result) {
        logExiting(source.getClass(), sourceMethod, result);
    }

    /**
     * The throwable travels on the record, so only formatters that read getThrown show it.
     */
    public final static void logThrowing(Object source, String sourceMethod, Throwable throwable) {
        logThrowing(source.getClass(), sourceMethod, throwable);
    }

}
