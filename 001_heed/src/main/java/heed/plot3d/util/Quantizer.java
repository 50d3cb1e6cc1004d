/*
 * Rounds float values, singly or across one- and two-dimensional arrays, to the nearest whole
 * multiple of a settable step, which can be given directly or as base raised to factor.
 */
package heed.plot3d.util;

import java.util.Arrays;

/**
 * Provides a constant point-value (float)-point-value map on R, with
 * controllable "quantum" step-length.
 */
public class Quantizer {

	private volatile float quantum;

	/* get */
	public final float quantum() {
		return quantum;
	}

	/* set */
	public final void setQuantum(final float quantum) {
		this.quantum = quantum;
	}

	public final void setPrecision(final float base, final float factor) {
		// For example, base 10 and factor -2 give a step of 0.01.
		this.setQuantum((float) Math.pow(base, factor));
	}

	public final float quantize(final float value) {
		// The step is read once, so one call uses a single step even if another thread changes it
		// meanwhile.
		final float quantum = this.quantum();

		// Math.rint rounds halves to even: with quantum 0.25, 0.3 gives 1.2 steps and so 0.25,
		// while 0.125 gives exactly 0.5 steps and so 0.
		return (float) (Math.rint(value / quantum) * quantum);
	}

	public final float[] quantizeInPlace(final float[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = this.quantize(values[i]);
		}

		return values;
	}

	public final float[][] quantizeInPlace(final float[][] values) {
		for (final float[] l : values) {
			this.quantizeInPlace(l);
		}

		return values;
	}

	public final float[] quantize(final float[] values) {
		return this.quantizeInPlace(Arrays.copyOf(values, values.length));
	}

	public final float[][] quantize(final float[][] values) {
		final float[][] results = new float[values.length][];

		int i = 0;

		for (final float[] l : values) {
			results[i++] = this.quantize(l);
		}

		return results;
	}

	/* construct */
	public Quantizer(final float quantum) {
		this.setQuantum(quantum);
	}

	public Quantizer(final float base, final float factor) {
		this.setPrecision(base, factor);
	}
}
