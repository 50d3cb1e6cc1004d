/*
 * Drives real plots on screen through their controller. Mouse drags and wheel turns change the
 * rotation, zoom, truck and pedestal, and printing, recolouring, widening, a new max value,
 * replaced renderers or models and re-adding the panel must each end up drawn as expected. Plots
 * are built and changed on the event thread through PlotPixels, then the screen is captured until
 * it matches or twenty seconds pass. Each test disposes its window in finally.
 */
package heed.plot3d;

import static heed.plot3d.PlotPixels.awaitColors;
import static heed.plot3d.PlotPixels.awaitImage;
import static heed.plot3d.PlotPixels.onEventThread;
import static heed.plot3d.PlotPixels.showPlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.jogamp.opengl.awt.GLJPanel;

class PlotJobsTest {

    private static final float[][] VALUES = {{0, 1, 2}, {1, 2, 3}, {2, 3, 5}};
    private static final Color[] COLORS = {Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED};
    private static final Color BACKGROUND = new Color(0xEEEEEE);

    private static void drag(final Component c, final int modifiers, final int dx, final int dy) throws Exception {
        // The press and drag carry button 1's down mask and the release only the modifiers, as in
        // a real press, drag and release.
        final int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
        onEventThread(() -> {
            // All three events go in one event-thread task, from (100, 100) to (100 + dx, 100 +
            // dy), so the controller sees the whole gesture before any other queued work runs.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, down, 100, 100, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, down, 100 + dx, 100 + dy, 0, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, modifiers, 100 + dx, 100 + dy, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void wheel(final Component c, final int modifiers) throws Exception {
        wheel(c, modifiers, 1);
    }

    private static void wheel(final Component c, final int modifiers, final int rotation) throws Exception {
        onEventThread(() -> {
            c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, modifiers, 100, 100, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
            return null;
        });
    }

    @Test
    void mouseTurnsZoomsAndMovesThePlot() throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultSheetRenderer(COLORS));
        try {
            final DefaultController controller = plot.controller();
            final Component gl = plot.glPanel();
            // Camera changes are switched on here; the last part of the test switches them off
            // again and checks what the mouse can still change.
            controller.setAllowCameraChanges(true);

            drag(gl, 0, 20, 10);
            // A drag 20 pixels right and 10 down leaves x at 50 and z at 55. The locked drag at
            // the end shows the rate: 0.5 degrees per pixel, dy turning x and dx turning z.
            assertEquals(50f, controller.xAxisRotation(), 1e-5);
            assertEquals(55f, controller.zAxisRotation(), 1e-5);

            drag(gl, InputEvent.ALT_DOWN_MASK, 50, 0);
            // An Alt drag of 50 pixels gives 1.5. A further 1500 pixels gives exactly 16, and 100
            // back gives exactly 1/16, so the test expects the zoom to stop at those limits.
            assertEquals(1.5f, controller.cameraZoom(), 1e-5);
            drag(gl, InputEvent.ALT_DOWN_MASK, 1500, 0);
            assertEquals(16f, controller.cameraZoom(), 1e-5);
            drag(gl, InputEvent.ALT_DOWN_MASK, -100, 0);
            assertEquals(1f / 16, controller.cameraZoom(), 1e-5);

            drag(gl, InputEvent.SHIFT_DOWN_MASK, 20, 10);
            // Truck 0.1 from 20 pixels right and pedestal -0.05 from 10 pixels down: 0.005 per
            // pixel, and the downward drag lowers the pedestal.
            assertEquals(0.1f, controller.cameraTruck(), 1e-5);
            assertEquals(-0.05f, controller.cameraPedestal(), 1e-5);

            wheel(gl, 0);
            // One click lowers the x rotation by 1 degree, from 50 to 49; with Shift the z
            // rotation turns instead, from 55 to 54.
            assertEquals(49f, controller.xAxisRotation(), 1e-5);
            wheel(gl, InputEvent.SHIFT_DOWN_MASK);
            assertEquals(54f, controller.zAxisRotation(), 1e-5);

            // With Alt the wheel scales the zoom, with Meta it moves the pedestal and, shifted,
            // the truck from where they are.
            wheel(gl, InputEvent.ALT_DOWN_MASK, 100);
            wheel(gl, InputEvent.ALT_DOWN_MASK, 100);
            // Two Alt turns of 100 clicks take the zoom from 1/16 to 4/16, doubling it each time.
            assertEquals(4f / 16, controller.cameraZoom(), 1e-5);
            wheel(gl, InputEvent.META_DOWN_MASK);
            // One Meta click raises the pedestal by 0.01, from -0.05; with Shift added it lowers
            // the truck by 0.01, from 0.1.
            assertEquals(-0.04f, controller.cameraPedestal(), 1e-5);
            wheel(gl, InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
            assertEquals(0.09f, controller.cameraTruck(), 1e-5);

            controller.setAllowCameraChanges(false);
            drag(gl, InputEvent.ALT_DOWN_MASK, 20, 10);
            // With camera changes off, the Alt drag rotates as a plain drag would: x goes from 49
            // to 54 and z from 54 to 64, while the zoom stays at 4/16.
            assertEquals(54f, controller.xAxisRotation(), 1e-5);
            assertEquals(64f, controller.zAxisRotation(), 1e-5);
            assertEquals(4f / 16, controller.cameraZoom(), 1e-5);
        } finally {
            plot.dispose();
        }
    }

    @Test
    void printAllPutsThePlotIntoAnImage() throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultSheetRenderer(COLORS));
        try {
            // Printing starts only after the plot has been drawn on screen once.
            awaitColors(plot.glPanel(), COLORS);
            final BufferedImage image = onEventThread(() -> {
                // The image covers the whole panel, which holds the GL panel, so the colours show
                // only if printAll puts the GL drawing into this offscreen graphics.
                final BufferedImage printed = new BufferedImage(plot.panel().getWidth(), plot.panel().getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                final Graphics2D g = printed.createGraphics();
                plot.panel().printAll(g);
                g.dispose();
                return printed;
            });
            assertTrue(PlotPixels.shows(image, COLORS));
        } finally {
            plot.dispose();
        }
    }

    @Test
    void setTopoColorsRecolorsADrawnPlot() throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultSheetRenderer(COLORS));
        try {
            awaitColors(plot.glPanel(), COLORS);
            plot.controller().setTopoColors(new Color[]{Color.MAGENTA, Color.CYAN});
            // The new colours are drawn only after validate; the capture then waits for magenta
            // and cyan.
            plot.controller().validate();
            final BufferedImage image = awaitColors(plot.glPanel(), Color.MAGENTA, Color.CYAN);
            for (final Color old : COLORS) {
                // countShades also accepts lit shades, so a count of 0 means no shade of an old
                // colour remains either.
                assertEquals(0, PlotPixels.countShades(image, old), old.toString());
            }
        } finally {
            plot.dispose();
        }
    }

    /** A drawn plot changed by the setting comes to read back as a fresh plot made with that setting. */
    private static void assertChangedPlotDrawsAsFresh(final Consumer<DefaultController> setting) throws Exception {
        // With row and column names the plot draws labels, so the labels also have to match.
        final Model model = new DefaultModel(VALUES, new String[]{"r0", "r1", "r2"}, new String[]{"c0", "c1", "c2"});
        // The fresh plot receives the setting before its first validate.
        final PlotPixels.Plot fresh = showPlot(model, new DefaultSheetRenderer(COLORS), setting);
        final BufferedImage expected;
        try {
            // Only green and the background are awaited, and the full capture becomes the
            // reference image.
            expected = awaitColors(fresh.glPanel(), Color.GREEN, BACKGROUND);
        } finally {
            fresh.dispose();
        }
        // This plot starts with no setting and must show all five colours first, so the change
        // reaches a plot that has already been drawn.
        final PlotPixels.Plot plot = showPlot(model, new DefaultSheetRenderer(COLORS), controller -> { });
        try {
            awaitColors(plot.glPanel(), COLORS);
            onEventThread(() -> {
                setting.accept(plot.controller());
                plot.controller().validate();
                return null;
            });
            // awaitImage compares the means of 8 by 8 blocks, so small antialiasing differences in
            // the labels still match.
            awaitImage(plot.glPanel(), expected);
        } finally {
            plot.dispose();
        }
    }

    @Test
    void widenedDrawnPlotDrawsAsOneWidenedFromTheStart() throws Exception {
        assertChangedPlotDrawsAsFresh(controller -> controller.setWidth(2f));
    }

    @Test
    void newMaxValueOnADrawnPlotDrawsItsLabelsAsAFreshPlot() throws Exception {
        assertChangedPlotDrawsAsFresh(controller -> controller.setMaxValue(10f));
    }

    /** Counts the buffer objects in the plot's GL context, after the pending drawing. */
    private static int bufferObjects(final Component gl) {
        // A one-element array lets the lambda hand back the count, since it cannot assign a local.
        final int[] count = {0};
        ((GLJPanel) gl).invoke(true, drawable -> {
            // With wait set to true, invoke runs this in the panel's GL context after the pending
            // drawing and blocks until it is done; only names 1 to 255 are probed.
            for (int name = 1; name < 256; name++) {
                count[0] += drawable.getGL().glIsBuffer(name) ? 1 : 0;
            }
            return true;
        });
        return count[0];
    }

    @Test
    void aRendererSetUpAgainDrawsAsBeforeAndLeavesNoBufferObjectsBehind() throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultSheetRenderer(COLORS));
        try {
            final DefaultController controller = plot.controller();
            final Renderer first = controller.renderer();
            final BufferedImage expected = awaitColors(plot.glPanel(), COLORS);
            // The count after the first drawing is the baseline that every change must return to,
            // so a renderer that is replaced or set up again must not leave buffers behind.
            final int buffers = bufferObjects(plot.glPanel());
            // A second renderer replaces the first, the first comes back, then takes a new model.
            for (final Consumer<DefaultController> change : List.<Consumer<DefaultController>>of(
                    c -> c.setRenderer(new DefaultSheetRenderer(COLORS)), c -> c.setRenderer(first),
                    c -> c.setModel(new DefaultModel(VALUES, null, null)))) {
                onEventThread(() -> {
                    change.accept(controller);
                    controller.validate();
                    return null;
                });
                // The count is taken after each change's drawing and must equal the baseline.
                assertEquals(buffers, bufferObjects(plot.glPanel()));
                awaitImage(plot.glPanel(), expected);
            }
        } finally {
            plot.dispose();
        }
    }

    @Test
    void aPlotAddedAgainToItsWindowDrawsAsBefore() throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultSheetRenderer(COLORS, true));
        try {
            final BufferedImage expected = awaitColors(plot.glPanel(), COLORS);
            // Taken out and put back, the panel draws in a new GL context.
            onEventThread(() -> {
                // Removal and re-adding run as two separate event-thread tasks, so the panel is
                // fully out of the frame before it comes back.
                plot.frame().remove(plot.panel());
                plot.frame().validate();
                return null;
            });
            onEventThread(() -> {
                plot.frame().add(plot.panel());
                plot.frame().validate();
                plot.frame().repaint();
                return null;
            });
            awaitImage(plot.glPanel(), expected);
        } finally {
            plot.dispose();
        }
    }

    @Test
    void flatModelStillDraws() throws Exception {
        // Every value is 2, so the range has zero width; the plot must still show green, the first
        // topo colour, over the background.
        final PlotPixels.Plot plot = showPlot(new float[][]{{2, 2}, {2, 2}}, new DefaultSheetRenderer(COLORS));
        try {
            awaitColors(plot.glPanel(), Color.GREEN, BACKGROUND);
        } finally {
            plot.dispose();
        }
    }

}
