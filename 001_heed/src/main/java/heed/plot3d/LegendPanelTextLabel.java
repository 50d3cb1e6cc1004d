/*
 * Makes an opaque legend text label on a yellow background, with its font size multiplied by
 * SCALE, which at 1 leaves it unchanged.
 */
package heed.plot3d;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

class LegendPanelTextLabel extends JLabel {

    private static final int SCALE = 1;

    LegendPanelTextLabel(final String text) {
        super(text);

        setOpaque(true);
        setBackground(Color.YELLOW);

        final Font font = getFont();

        setFont(font.deriveFont(font.getSize2D() * SCALE));
    }
}
