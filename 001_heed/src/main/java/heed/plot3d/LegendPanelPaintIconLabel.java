/*
 * Shows one legend swatch icon as a JLabel aligned to the trailing edge, and logs its sizes when
 * built and its size on each paint, to help trace legend layout.
 */
package heed.plot3d;

import heed.Logger;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.Border;

class LegendPanelPaintIconLabel extends JLabel {

    @Override
    public void paint(final Graphics g) {
        Logger.fine("size: {0}", getSize());
        super.paint(g);
    }

    LegendPanelPaintIconLabel(final LegendPanelPaintIcon icon, final Border iconBorder) {
        super(icon, JLabel.TRAILING);

        setBorder(iconBorder);

        Logger.fine("preferred size: {0}", getPreferredSize());
        Logger.fine("minimum size: {0}", getMinimumSize());
        Logger.fine("maximum size: {0}", getMaximumSize());
    }
}
