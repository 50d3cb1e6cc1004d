/*
 * Draws a fixed-size legend swatch: a filled rectangle in one paint, then an outline in another
 * paint and stroke, and either paint may be null to skip that step. The constructor works out once
 * how far to inset the outline so a thick stroke stays inside the icon, and paintIcon reuses those
 * numbers on each paint.
 */
package heed.plot3d;

import heed.Logger;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;

class LegendPanelPaintIcon implements Icon {

    private static final int UNIT_LINE_WIDTH = 1;

    private final int width;

    private final int height;

    private final Paint fillPaint;

    private final Paint drawPaint;

    private final BasicStroke stroke;

    private final int drawOffset;

    private final int drawWidth;

    private final int drawHeight;

    public LegendPanelPaintIcon(final int width, final int height, final Paint fillPaint, final Paint drawPaint,
            final BasicStroke stroke) {
        super();

        this.width = width;
        this.height = height;
        this.fillPaint = fillPaint;
        this.drawPaint = drawPaint;
        this.stroke = stroke;

        // With a null stroke, the inset is computed as for a one-pixel line.
        final float lineWidth = stroke != null ? stroke.getLineWidth() : UNIT_LINE_WIDTH;
        final float unit = lineWidth / UNIT_LINE_WIDTH;

        // drawRect covers one pixel more than its width and height. A 3-pixel stroke on a 30 by 12
        // icon gives offset 1 and a 27 by 9 outline. A 1-pixel stroke gives offset 0 and a 29 by
        // 11 outline, which covers the icon's 30 by 12 pixels.
        this.drawOffset = (int) (unit / 2);
        this.drawWidth = (int) (width - unit);
        this.drawHeight = (int) (height - unit);

        Logger.fine("lineWidth: {0}, drawOffset: {1}, drawWidth: {2}, drawHeight: {3}",
                lineWidth, drawOffset, drawWidth, drawHeight);
    }

    @Override
    public final int getIconWidth() {
        return width;
    }

    @Override
    public final int getIconHeight() {
        return height;
    }

    @Override
    public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        Logger.fine("x: {0}, y: {1}", x, y);

        // Needs a Graphics2D, as Swing supplies, for setPaint and setStroke; any other Graphics
        // makes this cast throw.
        final Graphics2D g2 = (Graphics2D) g;

        if (fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fillRect(x, y, width, height);
        }

        if (drawPaint != null) {
            g2.setPaint(drawPaint);

            if (stroke != null) {
                g2.setStroke(stroke);
            }

            // The outline uses the inset computed in the constructor and is drawn after the fill,
            // so the border stays on top.
            g2.drawRect(x + drawOffset, y + drawOffset, drawWidth, drawHeight);
        }
    }
}
