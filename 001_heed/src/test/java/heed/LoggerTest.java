/*
 * Exercises the static Logger, whose records go to a PrintStream that can be swapped, headed by
 * the calling class and method and filtered by one global level. Each test saves the level and
 * stream, logs at FINEST into an in-memory buffer, and restores both afterwards, because these
 * settings are shared across the JVM. Other tests cover the entry record of a controller's
 * validate, how checkGLErrors names where it was called, and the deprecated facade in
 * heed.logging.
 */
package heed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heed.plot3d.DefaultController;
import heed.plot3d.DefaultModel;
import heed.plot3d.DefaultProjection;
import heed.plot3d.DefaultSheetRenderer;
import heed.plot3d.util.OpenGLInfo;

import com.jogamp.opengl.awt.GLJPanel;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoggerTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Level savedLevel;
    private PrintStream savedPrintStream;

    @BeforeEach
    void logToStream() {
        savedLevel = Logger.getLevel();
        savedPrintStream = Logger.getPrintStream();
        Logger.setLevel(Level.FINEST);
        // Autoflush is on, so each record is in the buffer as soon as it is printed.
        Logger.setPrintStream(new PrintStream(out, true));
    }

    @AfterEach
    void restore() {
        Logger.setPrintStream(savedPrintStream);
        Logger.setLevel(savedLevel);
    }

    @Test
    void recordsReachThePrintStreamNamingTheirCallerDownToTheLevelSet() {
        Logger.fine("fine {0}", 1);
        Logger.entering("entering {0}", 2);
        final String logged = out.toString();
        assertTrue(logged.contains("heed.LoggerTest recordsReachThePrintStreamNamingTheirCallerDownToTheLevelSet"
                + System.lineSeparator() + "FINE: fine 1"), logged);
        assertTrue(logged.contains("FINER: ENTRY entering 2"), logged);
        // The header names the test method and never Logger itself, so the caller is found past
        // the logger's own frames.
        assertFalse(logged.contains("heed.Logger "), logged);

        Logger.setLevel(Level.INFO);
        Logger.fine("hidden");
        assertFalse(out.toString().contains("hidden"));
    }

    @Test
    void validateCapsTheLevelAtInfoAndRestoresIt() throws Exception {
        final DefaultController controller = new DefaultController(new GLJPanel(),
                new DefaultModel(new float[][]{{0, 1}, {1, 2}}, null, null),
                new DefaultSheetRenderer(new Color[]{Color.GREEN, Color.RED}), new DefaultProjection(30));
        // Clears what building the controller logged, so that only validate's records are checked.
        out.reset();
        controller.validate();
        // The empty task returns only after the work that validate queued on the event thread has
        // run.
        EventQueue.invokeAndWait(() -> { });
        final String logged = out.toString();
        assertTrue(logged.contains("FINER: ENTRY"), logged);
        // The entry record shows while nothing from validateSetupInternal does, and afterwards the
        // level reads FINEST again, so the INFO cap holds only while validate runs.
        assertFalse(logged.contains("validateSetupInternal"), logged);
        assertEquals(Level.FINEST, Logger.getLevel());
    }

    @Test
    void checkGLErrorsForAnObjectNamesItsClassAndTheLocation() {
        // A null gl is reported rather than thrown, and the location joins the object's class name
        // to the given method name.
        OpenGLInfo.checkGLErrors(null, this, "drawing", "draw");
        assertTrue(out.toString().contains("gl was null when drawing in heed.LoggerTest.draw."), out.toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    void deprecatedFacadeLogsWithTheGivenSourceAndFormatsItsParameter() {
        heed.logging.Logger.logFine(LoggerTest.class, "method", "msg {0}", 42);
        assertTrue(out.toString().contains("heed.LoggerTest method" + System.lineSeparator() + "FINE: msg 42"), out.toString());
    }

}
