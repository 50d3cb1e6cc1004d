/*
 * Checks that LogFormatter and HEEDFormatter put each record's time into their output correctly
 * while four threads format at once. Each thread builds its own formatter from the supplier and
 * its own SimpleDateFormat as the reference, so a mismatch can only come from state shared between
 * instances or threads. The pool is shut down whether or not a task fails.
 */
package heed.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class FormattersTest {

    /** Each thread formats records of its own times with its own formatter; every time must come out as it is. */
    private static void formatsTimesOnThreadsAtOnce(final Supplier<Formatter> formatters) throws Exception {
        final ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            final List<Future<Void>> results = new ArrayList<>();
            for (int thread = 0; thread < 4; thread++) {
                // Bases 7,777,777 ms apart give each thread different times; stepping by 7 ms
                // through 20,000 ms gives 2,858 records per thread.
                final long base = thread * 7_777_777L;
                final Callable<Void> task = () -> {
                    final Formatter formatter = formatters.get();
                    final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
                    for (long millis = base; millis < base + 20_000; millis += 7) {
                        final LogRecord record = new LogRecord(Level.INFO, "message");
                        record.setMillis(millis);
                        // The second space-separated token of the output is taken as the time,
                        // which must match HH:mm:ss.SSS in the default time zone, as the reference
                        // formats it.
                        assertEquals(time.format(millis), formatter.format(record).split(" ")[1]);
                    }
                    return null;
                };
                results.add(threads.submit(task));
            }
            for (final Future<Void> result : results) {
                // get rethrows a task's assertion failure wrapped in an ExecutionException, so the
                // test fails if any thread failed.
                result.get();
            }
        } finally {
            // Shutting down in finally lets the pool's threads end even after a failure.
            threads.shutdown();
        }
    }

    @Test
    void formattersFormatTimesOnThreadsAtOnce() throws Exception {
        formatsTimesOnThreadsAtOnce(LogFormatter::new);
        formatsTimesOnThreadsAtOnce(HEEDFormatter::new);
    }

}
