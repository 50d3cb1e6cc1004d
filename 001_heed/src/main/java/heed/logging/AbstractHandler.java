/*
 * Base handler that formats each record with the formatter given at construction and hands the
 * resulting text to the subclass's publish(String). Its flush and close are final and do nothing.
 */
package heed.logging;

/**
 * A custom <code>java.util.logging.Handler</code>.
 *
 */
@Deprecated
public abstract class AbstractHandler extends java.util.logging.Handler {

    public abstract void publish(String publishedText);

    public AbstractHandler(java.util.logging.Formatter formatter) {
        this.setFormatter(formatter);
    }

    @Override
    public void publish(java.util.logging.LogRecord record) {
        publish(getFormatter().format(record));
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }

}
