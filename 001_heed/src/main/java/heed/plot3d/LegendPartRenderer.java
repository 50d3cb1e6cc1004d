/*
 * Paints a legend for a Model's value range, either into a Graphics context, optionally within
 * given bounds, or into a new image of a given size.
 */
package heed.plot3d;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public interface LegendPartRenderer {

    void paint(Graphics g, Model legendModel, final float minValueAtMinPosition, final float maxValueAtMaxPosition,
            final Rectangle legendBounds);

    void paint(Graphics g, Model legendModel, final float minValueAtMinPosition, final float maxValueAtMaxPosition);

    BufferedImage legend(final int width, final int height, Model legendModel, final float minValueAtCenter,
            final float maxValueAtCenter);
}
