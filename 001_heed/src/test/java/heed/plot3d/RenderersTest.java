/*
 * Draws each kind of renderer on screen and checks the pixels. Ribbons and sheets show their topo
 * colours over the background, lighting shades the sheet, surfaces draw without a topo texture
 * delegate, lit grid lines stay light, and a legend lands in the lower left. One test needs no
 * screen: it sets up surface part renderers in plain buffers at two offsets and compares what they
 * write. drawn shows a plot, waits for the given colours and disposes the window, returning the
 * capture.
 */
package heed.plot3d;

import static heed.plot3d.PlotPixels.awaitColors;
import static heed.plot3d.PlotPixels.showPlot;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RenderersTest {

    private static final float[][] VALUES = {{0, 1, 2}, {1, 2, 3}, {2, 3, 5}};
    private static final Color[] COLORS = {Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED};
    /**
     * The colour the tests expect wherever nothing is drawn.
     */
    private static final Color BACKGROUND = new Color(0xEEEEEE);

    private static BufferedImage drawn(final Renderer renderer, final Color... colors) throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, renderer);
        try {
            // awaitColors fails the test if the colours do not appear within twenty seconds, and
            // the window is disposed either way.
            return awaitColors(plot.glPanel(), colors);
        } finally {
            plot.dispose();
        }
    }

    @Test
    void ribbonPlotDrawsTheTopoColorsOverTheBackground() throws Exception {
        drawn(new DefaultRibbonRenderer(COLORS), Color.GREEN, Color.YELLOW, Color.BLUE, BACKGROUND);
    }

    @Test
    void solidRibbonPlotDrawsTheTopoColorsOverTheBackground() throws Exception {
        drawn(new DefaultSolidRibbonRenderer(COLORS), Color.GREEN, Color.YELLOW, Color.BLUE, BACKGROUND);
    }

    @Test
    void sheetPlotIsShadedByItsLightingAndPureWithLightingOff() throws Exception {
        final BufferedImage lit = drawn(new DefaultSheetRenderer(COLORS), COLORS);
        final DefaultSheetRenderer unlitRenderer = new DefaultSheetRenderer(COLORS);
        // With this lighting delegate the colours are expected to appear unshaded.
        unlitRenderer.setLightingDelegate(new DefaultLightingDelegate(0, false));
        final BufferedImage unlit = drawn(unlitRenderer, COLORS);
        for (final Color color : COLORS) {
            // the adornment's outline is drawn unlit in the topo colours; the surface is shaded
            assertTrue(PlotPixels.count(lit, color) < PlotPixels.countShades(lit, color) / 2, "lit " + color);
            assertTrue(PlotPixels.count(unlit, color) >= 10, "unlit " + color);
        }
    }

    @Test
    void surfacesWithoutATopoTextureDelegateStillDraw() throws Exception {
        for (final DefaultRenderer renderer : new DefaultRenderer[]{new DefaultSheetRenderer(COLORS),
                new DefaultRibbonRenderer(COLORS), new DefaultSolidRibbonRenderer(COLORS)}) {
            // With a null delegate and a topo texture source set, each surface must still draw at
            // least green.
            renderer.setTopoTextureDelegateAndSource(null, new DefaultTopoTextureSource(COLORS));
            drawn(renderer, Color.GREEN, BACKGROUND);
        }
    }

    @Test
    void litGridLinesTakeTheSurfaceNormals() throws Exception {
        final DefaultSheetRenderer sheet = new DefaultSheetRenderer(COLORS);
        final DefaultSheetGridPartRenderer sheetGrid = (DefaultSheetGridPartRenderer) sheet.gridPartRenderer();
        sheetGrid.setMaterialDelegate(new DefaultGridMaterialDelegate());
        // setlightingEnabled is spelled here as it stands, unlike the ribbons' setLightingEnabled.
        sheetGrid.setlightingEnabled(true);
        final DefaultRibbonRenderer ribbon = new DefaultRibbonRenderer(COLORS);
        ((DefaultRibbonGridPartRenderer) ribbon.gridPartRenderer()).setLightingEnabled(true);
        final DefaultSolidRibbonRenderer solid = new DefaultSolidRibbonRenderer(COLORS);
        ((DefaultRibbonGridPartRenderer) solid.gridPartRenderer()).setLightingEnabled(true);
        // The value is row + column, 0 to 10, a plane whose normal is the same everywhere, so
        // lines lit by the surface normals have one light shade.
        final float[][] slope = new float[6][6];
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 6; column++) {
                slope[row][column] = row + column;
            }
        }
        for (final Renderer renderer : new Renderer[]{sheet, ribbon, solid}) {
            // Lit as the surface is, the white lines stay light; normals read from elsewhere turn
            // parts of them dark.
            final PlotPixels.Plot plot = showPlot(slope, renderer);
            try {
                final BufferedImage image = awaitColors(plot.glPanel(), Color.GREEN, BACKGROUND);
                // No pixel may have every channel at 40 or below, which is where normals read from
                // elsewhere would show.
                assertEquals(0, PlotPixels.count(image, pixel -> Math.max(pixel.getRed(),
                        Math.max(pixel.getGreen(), pixel.getBlue())) <= 40), renderer.getClass().getSimpleName());
            } finally {
                plot.dispose();
            }
        }
    }

    /** A surface set up behind other data in the shared buffers writes the same data there. */
    @Test
    void surfacesSetUpAtABufferOffsetWriteTheSameData() {
        // No GL is needed here; setup writes straight into heap buffers.
        final Model model = new DefaultModel(VALUES, null, null);
        for (final PartRenderer surface : new PartRenderer[]{new DefaultSheetSurfacePartRenderer(COLORS),
                new DefaultRibbonSurfacePartRenderer(COLORS)}) {
            final int vertices = surface.vertexBufferSize(model);
            final int elements = surface.elementBufferSize(model);
            final float[][] vertexData = new float[2][];
            final int[][] elementData = new int[2][];
            for (int offset = 0; offset < 2; offset++) {
                // The 5 extra floats and 3 extra ints make room for the padding that comes before
                // the data at offset 1.
                final FloatBuffer vertexBuffer = FloatBuffer.allocate(vertices + 5);
                final IntBuffer elementBuffer = IntBuffer.allocate(elements + 3);
                vertexBuffer.position(5 * offset);
                elementBuffer.position(3 * offset);
                // The arguments are the same in both runs, and only the buffers' starting
                // positions differ.
                surface.setup(model, 0, 5, 0, 1, 1, 0.25f, vertexBuffer, elementBuffer);
                // array() works because allocate makes heap buffers. Each slice starts where that
                // run's data began, so anything written from an absolute position shows up as a
                // difference.
                vertexData[offset] = Arrays.copyOfRange(vertexBuffer.array(), 5 * offset, 5 * offset + vertices);
                elementData[offset] = Arrays.copyOfRange(elementBuffer.array(), 3 * offset, 3 * offset + elements);
            }
            assertArrayEquals(vertexData[0], vertexData[1], surface.toString());
            assertArrayEquals(elementData[0], elementData[1], surface.toString());
        }
    }

    @Test
    void sheetSurfaceDrawnBehindAnotherPartsElementsDrawsAsAlone() throws Exception {
        // A renderer with only the sheet surface, with null as it stands for the other parts,
        // gives the reference image.
        final BufferedImage alone = drawn(new DefaultRenderer(new DefaultSheetSurfacePartRenderer(COLORS), null, null, null),
                Color.GREEN, BACKGROUND);
        // The grid's line indices come first in the element buffer; it draws under the sheet.
        final PlotPixels.Plot plot = showPlot(VALUES, new DefaultRenderer(null, new DefaultSheetGridPartRenderer(),
                new DefaultSheetSurfacePartRenderer(COLORS), null));
        try {
            // Drawn with the grid's indices ahead of its own, the sheet must read back block for
            // block as it does alone.
            PlotPixels.awaitImage(plot.glPanel(), alone);
        } finally {
            plot.dispose();
        }
    }

    private static long displayableFrames() {
        // Counts the frames not yet disposed, to check that no extra frame outlives the plot.
        return Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable).count();
    }

    @Test
    void legendedSheetPlotDrawsItsLegendInTheLowerLeftCorner() {
        // The body runs on another thread and is abandoned after 30 seconds, so a hang while
        // laying out the legend fails the test instead of stalling it.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            final long frames = displayableFrames();
            final BufferedImage image = drawn(new DefaultSheetRenderer(COLORS, true), Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED, BACKGROUND);
            // The lower half of the left third: in a 240 by 240 capture, x 0 to 79 and y 120 to
            // 239.
            final BufferedImage corner = image.getSubimage(0, image.getHeight() / 2, image.getWidth() / 3, image.getHeight() / 2);
            for (final Color color : COLORS) {
                assertTrue(PlotPixels.count(corner, color) >= 10, color.toString());
            }
            // The frame that lays the legend out is released with the plot's.
            assertEquals(frames, displayableFrames());
        });
    }

}
