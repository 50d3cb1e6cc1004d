/*
 * Describes one text label to be drawn as a texture: its font, color, string, a 3D position, two
 * pairs of anchor values and two precomputed rectangles. The constructor measures the string once
 * and fixes both rectangles, so later code reads sizes from the fields instead of measuring again.
 * Every field is final and package-visible, so code in the same package reads them directly.
 */
package heed.plot3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

class Pretexture {

    final Font              _font;
    final Color             _color;
    final String            _string;
    final float             _x;
    final float             _y;
    final float             _z;
    final float             _anchorXBoundsRelative;
    final float             _anchorYBoundsRelative;
    final float             _anchorXViewSpace;
    final float             _anchorYViewSpace;
    /**
     * Keeps the layout's own x offset, which can be nonzero, while the texture rectangle below
     * always starts at the origin.
     */
    final Rectangle2D       _textBounds;
    final Rectangle         _textureBounds;

    Pretexture(final Font font, final Color color, final String string, final float x, final float y, final float z, final float anchorXBoundsRelative, final float anchorYBoundsRelative, final float anchorXViewSpace, final float anchorYViewSpace, final FontRenderContext frc, final int textureMargin) {
        _font = font;
        _color = color;
        _string = string;
        _x = x;
        _y = y;
        _z = z;
        _anchorXBoundsRelative = anchorXBoundsRelative;
        _anchorYBoundsRelative = anchorYBoundsRelative;
        _anchorXViewSpace = anchorXViewSpace;
        _anchorYViewSpace = anchorYViewSpace;

        // An empty string makes the TextLayout constructor throw IllegalArgumentException, so
        // callers must pass non-empty text.
        final Rectangle2D logicalBounds = new TextLayout(string, font, frc).getBounds();
        final Rectangle2D vMetrics = font.getStringBounds(string, frc); // only the vertical metrics are used
        // Horizontal extent comes from the drawn glyphs, but the vertical part comes from the
        // font's logical line metrics, which do not depend on which glyphs are present, so labels
        // in the same font share one height and baseline offset.
        _textBounds = new Rectangle2D.Double(logicalBounds.getX(), vMetrics.getY(), logicalBounds.getWidth(), vMetrics.getHeight());

        // texture width from the layout bounds, height from the vertical metrics, each plus the margin
        final int w = (int) Math.ceil(logicalBounds.getWidth()) + textureMargin;
        // Each dimension is rounded up before the margin is added once, not per side; for example
        // a width of 37.2 and height of 14.6 with margin 2 give a 40 by 17 texture.
        final int h = (int) Math.ceil(vMetrics.getHeight()) + textureMargin;
        _textureBounds = new Rectangle(0, 0, w, h);
    }

    @Override
    public String toString() {
        return super.toString() + "["         +
                "font="                       + _font                  +
                ",color="                     + _color                 +
                ",string="                    + _string                +
                ",x="                         + _x                     +
                ",y="                         + _y                     +
                ",z="                         + _z                     +
                ",anchorXBoundsRelative="     + _anchorXBoundsRelative +
                ",anchorYBoundsRelative="     + _anchorYBoundsRelative +
                ",anchorXViewSpace="          + _anchorXViewSpace      +
                ",anchorYViewSpace="          + _anchorYViewSpace      +
                ",textBounds="                + _textBounds            +
                ",textureBounds="             + _textureBounds         +
              "]";
    }
}
