/*
 * Pairs a Paint with the value range it stands for. LegendPanel builds one per legend row and
 * reads the paint and both bounds when laying out the row.
 */
package heed.plot3d;

import java.awt.Paint;

class PaintForNumericRangeModel {

    final Paint paint;

    final float minValue;

    final float maxValue;

    public PaintForNumericRangeModel(final Paint paint, final float minValue, final float maxValue) {
        this.paint = paint;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public final Paint paint() {
        return paint;
    }

    public final float minValue() {
        return minValue;
    }

    public final float maxValue() {
        return maxValue;
    }
}
