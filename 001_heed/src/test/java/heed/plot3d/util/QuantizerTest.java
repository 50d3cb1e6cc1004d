/*
 * Checks how a Quantizer rounds values to a multiple of its quantum, using ties to even, and how
 * it builds that quantum from a base and a power. The array forms are tested both ways: quantize
 * returns new arrays and leaves the input unchanged, while quantizeInPlace overwrites the input
 * and returns the same array.
 */
package heed.plot3d.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class QuantizerTest {

    @Test
    void roundsToTheNearestMultipleWithTiesToEven() {
        // With quantum 0.5, 1.3 is 2.6 quanta and rounds to 3, giving 1.5. Both 0.25 and 0.75 fall
        // exactly on ties, at 0.5 and 1.5 quanta, so they round to the even counts 0 and 2.
        final Quantizer quantizer = new Quantizer(0.5f);
        assertEquals(1.5f, quantizer.quantize(1.3f));
        assertEquals(0f, quantizer.quantize(0.25f));
        assertEquals(1f, quantizer.quantize(0.75f));
    }

    @Test
    void precisionIsBaseToThePowerOfFactor() {
        final Quantizer quantizer = new Quantizer(10, -2);
        assertEquals(0.01f, quantizer.quantum());
        // 0.01 is not exact as a float, so the result is compared within a tolerance.
        assertEquals(3.14f, quantizer.quantize(3.14159f), 1e-6f);
    }

    @Test
    void arrayFormsCopyOrChangeInPlaceAsNamed() {
        final Quantizer quantizer = new Quantizer(1f);
        final float[] row = {0.4f, 1.6f};
        final float[] copy = quantizer.quantize(row);
        assertNotSame(row, copy);
        assertArrayEquals(new float[]{0.4f, 1.6f}, row);
        assertArrayEquals(new float[]{0f, 2f}, copy);

        // 2.5 is a tie between 2 and 3, so it rounds to the even value 2.
        final float[][] rows = {{0.4f}, {2.5f}};
        final float[][] copies = quantizer.quantize(rows);
        assertArrayEquals(new float[]{0.4f}, rows[0]);
        assertArrayEquals(new float[]{2f}, copies[1]);

        assertSame(row, quantizer.quantizeInPlace(row));
        assertArrayEquals(new float[]{0f, 2f}, row);
        assertSame(rows, quantizer.quantizeInPlace(rows));
        assertArrayEquals(new float[]{2f}, rows[1]);
    }

}
