package heed.plot3d;

import static heed.plot3d.PlotPixels.awaitColors;
import static heed.plot3d.PlotPixels.showPlot;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class RenderersTest {

    private static final float[][] VALUES = {{0, 1, 2}, {1, 2, 3}, {2, 3, 5}};
    private static final Color[] COLORS = {Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED};
    private static final Color BACKGROUND = new Color(0xEEEEEE);

    private static BufferedImage drawn(final Renderer renderer, final Color... colors) throws Exception {
        final PlotPixels.Plot plot = showPlot(VALUES, renderer);
        try {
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
        unlitRenderer.setLightingDelegate(new DefaultLightingDelegate(0, false));
        final BufferedImage unlit = drawn(unlitRenderer, COLORS);
        for (final Color color : COLORS) {
            // the adornment's outline is drawn unlit in the topo colours; the surface is shaded
            assertTrue(PlotPixels.count(lit, color) < PlotPixels.countShades(lit, color) / 2, "lit " + color);
            assertTrue(PlotPixels.count(unlit, color) >= 10, "unlit " + color);
        }
    }

    @Test
    void legendedSheetPlotDrawsItsLegendInTheLowerLeftCorner() {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            final BufferedImage image = drawn(new DefaultSheetRenderer(COLORS, true), Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED, BACKGROUND);
            final BufferedImage corner = image.getSubimage(0, image.getHeight() / 2, image.getWidth() / 3, image.getHeight() / 2);
            for (final Color color : COLORS) {
                assertTrue(PlotPixels.count(corner, color) >= 10, color.toString());
            }
        });
    }

}
