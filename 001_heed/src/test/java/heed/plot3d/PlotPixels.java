package heed.plot3d;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JFrame;

/**
 * Test helper: shows a plot in a window and reads back the pixels it drew on the screen.
 */
public final class PlotPixels {

    private static final int TOLERANCE = 8;
    private static final int MIN_PIXELS = 10;
    private static final int BLOCK = 8;

    private PlotPixels() {
    }

    public static <T> T onEventThread(final java.util.concurrent.Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** A shown plot: its window, panel and controller. */
    public record Plot(JFrame frame, Panel panel, DefaultController controller) {

        public Component glPanel() {
            return panel.getGLJPanel();
        }

        public void dispose() throws Exception {
            onEventThread(() -> {
                frame.dispose();
                return null;
            });
        }
    }

    /** Shows a new panel with a controller for the values and renderer, validated before it shows as main does. */
    public static Plot showPlot(final float[][] values, final Renderer renderer) throws Exception {
        return showPlot(new DefaultModel(values, null, null), renderer, controller -> { });
    }

    /** As above, for a model, with the settings made before the first validate. */
    public static Plot showPlot(final Model model, final Renderer renderer,
            final Consumer<DefaultController> settings) throws Exception {
        return onEventThread(() -> {
            final Panel panel = new Panel();
            final DefaultController controller = new DefaultController(panel.getGLAutoDrawable(),
                    model, renderer, new DefaultProjection(30));
            settings.accept(controller);
            controller.validate();
            final JFrame frame = new JFrame("plot");
            frame.add(panel);
            frame.setSize(240, 240);
            frame.setVisible(true);
            return new Plot(frame, panel, controller);
        });
    }

    public static BufferedImage capture(final Component component) throws Exception {
        final Rectangle bounds = onEventThread(() -> new Rectangle(component.getLocationOnScreen(), component.getSize()));
        return new Robot().createScreenCapture(bounds);
    }

    public static int count(final BufferedImage image, final Predicate<Color> matches) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (matches.test(new Color(image.getRGB(x, y)))) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int count(final BufferedImage image, final Color color) {
        return count(image, pixel -> Math.abs(pixel.getRed() - color.getRed()) <= TOLERANCE
                && Math.abs(pixel.getGreen() - color.getGreen()) <= TOLERANCE
                && Math.abs(pixel.getBlue() - color.getBlue()) <= TOLERANCE);
    }

    /**
     * Counts the 8 x 8 blocks whose mean colour differs from the expected image's by more than the
     * tolerance, so that antialiased label edges sampled a little differently still match.
     */
    public static int differing(final BufferedImage image, final BufferedImage expected) {
        int count = 0;
        for (int y = 0; y + BLOCK <= image.getHeight(); y += BLOCK) {
            for (int x = 0; x + BLOCK <= image.getWidth(); x += BLOCK) {
                for (int shift = 0; shift < 24; shift += 8) {
                    int sum = 0;
                    for (int j = y; j < y + BLOCK; j++) {
                        for (int i = x; i < x + BLOCK; i++) {
                            sum += ((image.getRGB(i, j) >> shift) & 0xFF) - ((expected.getRGB(i, j) >> shift) & 0xFF);
                        }
                    }
                    if (Math.abs(sum) > TOLERANCE * BLOCK * BLOCK) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Whether the pixel is the color as lighting shades it: the color's channels scaled by 0.5 to 1
     * over a grey of at most 32 (specular), within the tolerance, so the dominant channels stay
     * the color's. A grey color matches only as it is.
     */
    private static boolean isShade(final Color pixel, final Color color) {
        final int[] p = {pixel.getRed(), pixel.getGreen(), pixel.getBlue()};
        final int[] c = {color.getRed(), color.getGreen(), color.getBlue()};
        int hi = 0;
        int lo = 0;
        for (int i = 1; i < 3; i++) {
            hi = c[i] > c[hi] ? i : hi;
            lo = c[i] < c[lo] ? i : lo;
        }
        final float k = c[hi] == c[lo] ? 1 : (float) (p[hi] - p[lo]) / (c[hi] - c[lo]);
        final float grey = c[hi] == c[lo] ? 0 : p[lo] - k * c[lo];
        if (k < 0.5f || k > 1.05f || grey < -TOLERANCE || grey > 32) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (Math.abs(p[i] - (k * c[i] + grey)) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    public static int countShades(final BufferedImage image, final Color color) {
        return count(image, pixel -> isShade(pixel, color));
    }

    /** Whether every color shows, lit or not. */
    public static boolean shows(final BufferedImage image, final Color... colors) {
        return Arrays.stream(colors).allMatch(color -> countShades(image, color) >= MIN_PIXELS);
    }

    /** Captures the component until every color shows, failing after twenty seconds. */
    public static BufferedImage awaitColors(final Component component, final Color... colors) throws Exception {
        final long deadline = System.currentTimeMillis() + 20_000;
        BufferedImage image;
        do {
            Thread.sleep(200);
            image = capture(component);
            if (shows(image, colors)) {
                return image;
            }
        } while (System.currentTimeMillis() < deadline);
        fail("colors not drawn: " + Arrays.toString(colors));
        return image;
    }

    /** Captures the component until it reads back as the expected image, failing after twenty seconds. */
    public static void awaitImage(final Component component, final BufferedImage expected) throws Exception {
        final long deadline = System.currentTimeMillis() + 20_000;
        int differing;
        do {
            Thread.sleep(200);
            differing = differing(capture(component), expected);
        } while (differing > 0 && System.currentTimeMillis() < deadline);
        if (differing > 0) {
            fail(differing + " blocks differ from the expected image");
        }
    }

}
