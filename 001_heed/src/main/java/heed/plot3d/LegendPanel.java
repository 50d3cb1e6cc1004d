/*
 * Builds a Swing legend for a 3-D plot, in which each color of a topo texture source becomes a row
 * with a swatch and the value range it covers, laid out with GridBagLayout. createModels splits
 * the value range into equal bands, one per color, and orders them highest first, so the top row
 * shows the largest values. paintChildrenOffScreen lets a caller paint the panel and its children
 * into any Graphics, such as an image's.
 */
package heed.plot3d;

import heed.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Simple legend <code>Panel</code> for 3-D plots.
 */
class LegendPanel extends JPanel {

    private static final int SCALE = 1;

    private static final int ICON_WIDTH = 30;

    private static final int ICON_HEIGHT = 12;

    private static final int ICON_BORDER_WIDTH = 1;

    private static final String RANGE_SEPARATOR_STRING = "~";

    private static final Paint ICON_BORDER_PAINT = Color.BLACK;

    private static final BasicStroke ICON_BORDER_STROKE = new BasicStroke(ICON_BORDER_WIDTH);

    /**
     * Splits the value range into one band per color. For example, minimum 0, maximum 10 and five
     * colors give bands of width 2, with color 0 covering 0 to 2 and stored last, and color 4
     * covering 8 to 10 and stored first.
     */
    private static PaintForNumericRangeModel[] createModels(float defaultMinValue, float defaultMaxValue,
            TopoTextureSource src) {
        final Color[] colors = src.colors();
        final float minValue = src.topoMinValue();
        final float maxValue = src.topoMaxValue();
        // A NaN bound in the source means unset, so the caller's default is used in its place.
        final float myMinValue = Float.isNaN(minValue) ? defaultMinValue : minValue;
        final float myMaxValue = Float.isNaN(maxValue) ? defaultMaxValue : maxValue;
        // Equal bounds collapse to one band of width zero using colors[0], so at least one color
        // is needed then; with unequal bounds, an empty color array yields no bands.
        final int nColors = myMaxValue == myMinValue ? 1 : colors.length;
        final float valueRangeSize = (myMaxValue - myMinValue) / nColors;
        final PaintForNumericRangeModel[] result = new PaintForNumericRangeModel[nColors];

        final int iColorLast = nColors - 1;

        for (int iColor = 0; iColor < nColors; ++iColor) {
            final float minRangeValue = myMinValue + iColor * valueRangeSize;
            final float maxRangeValue = minRangeValue + valueRangeSize;
            final PaintForNumericRangeModel pNRangeModel = new PaintForNumericRangeModel(colors[iColor], minRangeValue,
                    maxRangeValue);

            // Filling from the end reverses the order, so the rows later run from the highest band
            // down to the lowest.
            result[iColorLast - iColor] = pNRangeModel;
        }

        return result;
    }

    /**
     * Distinct from <code>{@link #paint(java.awt.Graphics) paint}</code>, this method will paint each child in the
     * usual way and provide appropriate log reports.
     *
     * @param graphics offscreen graphics context to paint the children into
     */
    public final void paintChildrenOffScreen(final Graphics graphics) {
        Logger.entering();

        // Each translate is relative to the previous component's origin, so the net translation
        // equals the current component's bounds origin; for example, children at (0,0) then (0,20)
        // translate by (0,0) then by (0,20).
        int xOrigin = 0;
        int yOrigin = 0;
        final Component[] components = getComponents();
        final Rectangle bounds = new Rectangle();

        paintComponent(graphics);

        paintBorder(graphics);

        for (final Component component : components) {
            component.getBounds(bounds);
            Logger.fine("bounds: {0}", bounds);
            graphics.translate(bounds.x - xOrigin, bounds.y - yOrigin);
            component.paint(graphics);
            xOrigin = bounds.x;
            yOrigin = bounds.y;
        }
    }

    /**
     * Lays out one row per model. GridBagLayout ends a row at any constraint whose gridwidth is
     * REMAINDER, so the title and each label placed with maxValueGridBagConstraint close their
     * rows.
     */
    LegendPanel(final PaintForNumericRangeModel[] models, final NumberFormat numberFormatter,
            final int iconWidth, final int iconHeight, final Paint iconBorderPaint,
            final BasicStroke iconBorderStroke, final String separator, final String title) {
        super(new GridBagLayout());

        final GridBagConstraints titleGridBagConstraints = new GridBagConstraints();

        titleGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

        add(new LegendPanelTextLabel(title), titleGridBagConstraints);

        final GridBagConstraints iconGridBagConstraints = new GridBagConstraints();
        final GridBagConstraints maxValueGridBagConstraint = new GridBagConstraints();

        maxValueGridBagConstraint.gridwidth = GridBagConstraints.REMAINDER;

        final Border iconBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

        setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.RED));

        // With a single model, as from equal bounds, the row shows only the swatch and that
        // model's minimum value in column 1 beside it, with no separator.
        if (models.length == 1) {
            iconGridBagConstraints.anchor = GridBagConstraints.LINE_END;
            maxValueGridBagConstraint.gridx = 1;
            maxValueGridBagConstraint.anchor = GridBagConstraints.LINE_START;

            final PaintForNumericRangeModel model0 = models[0];
            final LegendPanelPaintIcon icon = new LegendPanelPaintIcon(iconWidth, iconHeight, model0.paint(),
                    iconBorderPaint, iconBorderStroke);
            final LegendPanelPaintIconLabel legendItem = new LegendPanelPaintIconLabel(icon, iconBorder);

            add(legendItem, iconGridBagConstraints);
            add(new LegendPanelTextLabel(numberFormatter.format(model0.minValue())), maxValueGridBagConstraint);
        } else {
            iconGridBagConstraints.anchor = GridBagConstraints.LINE_START;
            maxValueGridBagConstraint.anchor = GridBagConstraints.LINE_END;

            final GridBagConstraints minValueGridBagConstraint = new GridBagConstraints();
            final GridBagConstraints labelGridBagConstraint = new GridBagConstraints();

            minValueGridBagConstraint.anchor = GridBagConstraints.LINE_END;

            // Each row holds swatch, minimum, separator and maximum. The shared constraint objects
            // can be reused because GridBagLayout copies the constraints on each add.
            for (final PaintForNumericRangeModel model : models) {
                final LegendPanelPaintIcon icon = new LegendPanelPaintIcon(iconWidth, iconHeight, model.paint(),
                        iconBorderPaint, iconBorderStroke);
                final LegendPanelPaintIconLabel legendItem = new LegendPanelPaintIconLabel(icon, iconBorder);

                add(legendItem, iconGridBagConstraints);
                add(new LegendPanelTextLabel(numberFormatter.format(model.minValue())), minValueGridBagConstraint);
                add(new LegendPanelTextLabel(separator), labelGridBagConstraint);
                add(new LegendPanelTextLabel(numberFormatter.format(model.maxValue())), maxValueGridBagConstraint);
            }
        }

        // Left transparent so whatever lies beneath shows around the labels, which paint their own
        // opaque backgrounds.
        setOpaque(false);
    }

    LegendPanel(final PaintForNumericRangeModel[] models, final String title) {
        this(models, LegendNumberFormatter.createNumberFormat(), ICON_WIDTH, ICON_HEIGHT, ICON_BORDER_PAINT,
                ICON_BORDER_STROKE, RANGE_SEPARATOR_STRING, title);
    }

    LegendPanel(final float minValue, final float maxValue, final TopoTextureSource src, final String title) {
        this(createModels(minValue, maxValue, src), title);
    }
}
