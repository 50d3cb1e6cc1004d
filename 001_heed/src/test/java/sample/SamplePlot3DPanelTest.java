/*
 * Starts the sample program once through its main method and finds its frame on the event thread.
 * All tests share that one frame and its card state. Swing calls run on the event thread, and each
 * test that presses the card button leaves the first card showing again, so the tests do not
 * depend on their order. A small depth-first search finds components by type.
 */
package sample;

import static heed.plot3d.PlotPixels.awaitColors;
import static heed.plot3d.PlotPixels.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import heed.plot3d.Panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SamplePlot3DPanelTest {

    private static SampleGLFrame frame;

    @BeforeAll
    static void startMain() throws Exception {
        SamplePlot3DPanel.main(new String[0]);
        // main may show the frame after it returns, so the frame list is polled every 100 ms for
        // up to 20 seconds. Only a SampleGLFrame that is already showing counts.
        final long deadline = System.currentTimeMillis() + 20_000;
        while (frame == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            frame = onEventThread(() -> (SampleGLFrame) Arrays.stream(Frame.getFrames())
                    .filter(f -> f instanceof SampleGLFrame && f.isShowing()).findFirst().orElse(null));
        }
        assertNotNull(frame, "GLFrame not shown");
    }

    @AfterAll
    static void closeFrame() throws Exception {
        // The frame is disposed on the event thread, like the other Swing calls in these tests.
        onEventThread(() -> {
            frame.dispose();
            return null;
        });
    }

    /**
     * Searches depth first in component order and returns the first match, even if it is nested,
     * or null if nothing matches.
     */
    private static <T> T find(final Container container, final Class<T> type) {
        for (final Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                final T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A CardLabel is reported by its text and any other card by its simple class name. The result
     * is null when no card is visible.
     */
    private static String visibleCard(final CardPanel cards) throws Exception {
        return onEventThread(() -> {
            for (final Component card : cards.getComponents()) {
                if (card.isVisible()) {
                    return card instanceof CardLabel ? ((CardLabel) card).getText() : card.getClass().getSimpleName();
                }
            }
            return null;
        });
    }

    private static void pressNext() throws Exception {
        onEventThread(() -> {
            // Clicks the first CardButton found anywhere in the frame.
            find(frame, CardButton.class).doClick();
            return null;
        });
    }

    @Test
    void mainOpensTheGLFrameShowingTheFirstCard() throws Exception {
        assertEquals("GLFrame", frame.getTitle());
        final SampleGLPanel glPanel = find(frame, SampleGLPanel.class);
        assertEquals("GL Panel", ((TitledBorder) ((JComponent) glPanel).getBorder()).getTitle());
        assertEquals("Next Card", find(glPanel, CardButton.class).getText());
        assertEquals("First", visibleCard(find(glPanel, CardPanel.class)));
    }

    @Test
    void nextCardCyclesThroughThePlotThirdAndFirst() throws Exception {
        final CardPanel cards = find(frame, CardPanel.class);
        // The cards cycle with a period of three, so the third press brings back the first card.
        pressNext();
        assertEquals("Panel", visibleCard(cards));
        pressNext();
        assertEquals("Third", visibleCard(cards));
        pressNext();
        assertEquals("First", visibleCard(cards));
    }

    @Test
    void plotCardDrawsTheTopoColors() throws Exception {
        final CardPanel cards = find(frame, CardPanel.class);
        pressNext();
        try {
            final Component gl = ((Panel) cards.getSecond()).getGLJPanel();
            final Color background = new Color(0xEEEEEE);
            // The expected colours include the 0xEEEEEE background as well as the plot colours.
            awaitColors(gl, Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED, background);
        } finally {
            // Two more presses go from the plot card through Third back to First, even if the
            // check fails, so later tests still start on the first card.
            pressNext();
            pressNext();
        }
    }

}
