/*
 * Checks that on a desktop without APP_QUIT_HANDLER support, listenWith installs nothing and never
 * asks the checker. It captures log records from the listener class's logger to see which branch
 * was taken.
 */
package climate3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class CCMacQuitListenerTest {

	@Test
	void withoutAQuitHandlerActionNothingIsInstalledAndTheCheckerIsNotAsked() {
		// Desktop calls need a display, so the test fails early without one.
		assertTrue(Desktop.isDesktopSupported(), "needs a desktop, as under Xvfb");
		final List<LogRecord> records = new ArrayList<>();
		final Handler handler = new Handler() {
			@Override public void publish(LogRecord record) { records.add(record); }
			@Override public void flush() { }
			@Override public void close() { }
		};
		final Logger logger = Logger.getLogger(CCMacQuitListener.class.getName());
		// ALL lets CONFIG and lower records through to the capturing handler.
		logger.setLevel(Level.ALL);
		logger.addHandler(handler);
		final List<String> asked = new ArrayList<>();
		try {
			// The checker records each call, so a non-empty list would show it was asked.
			CCMacQuitListener.listenWith(() -> asked.add("shouldQuit"));
		} finally {
			// The handler is removed even if listenWith throws, so it does not keep collecting
			// records after the test.
			logger.removeHandler(handler);
		}
		assertTrue(asked.isEmpty());
		// The second record logs the support check with a false parameter, and the third is the
		// return.
		assertEquals(3, records.size());
		final LogRecord found = records.get(1);
		assertEquals(Level.CONFIG, found.getLevel());
		assertEquals("isSupported(APP_QUIT_HANDLER): {0}", found.getMessage());
		assertEquals(false, found.getParameters()[0]);
		assertEquals("RETURN", records.get(2).getMessage());
	}

}
