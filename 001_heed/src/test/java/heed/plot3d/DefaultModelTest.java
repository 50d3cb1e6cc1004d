/*
 * Checks DefaultModel's summary values. Min, max and column count span ragged rows and skip a null
 * row, and the reference value is 0 only when the range contains 0, NaN otherwise.
 */
package heed.plot3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DefaultModelTest {

    @Test
    void rangeAndColumnCountCoverRaggedAndNullRows() {
        final DefaultModel model = new DefaultModel(new float[][]{{3, -1}, null, {2, 5, 0}}, null, null);
        assertEquals(-1f, model.minValue());
        assertEquals(5f, model.maxValue());
        assertEquals(3, model.rowCount());
        // The longest row, {2, 5, 0}, sets the column count to 3, and the null row still counts as
        // a row.
        assertEquals(3, model.columnCount());
        assertNull(model.rowAtIndex(1));
    }

    @Test
    void referenceValueIsZeroOnlyWhenZeroLiesInTheRange() {
        assertEquals(0f, new DefaultModel(new float[][]{{0, 5}}, null, null).referenceValue());
        // assertEquals treats NaN as equal to NaN, so this comparison can pass.
        assertEquals(Float.NaN, new DefaultModel(new float[][]{{1, 5}}, null, null).referenceValue());
        assertEquals(Float.NaN, new DefaultModel(new float[][]{{-5, -1}}, null, null).referenceValue());
    }

}
