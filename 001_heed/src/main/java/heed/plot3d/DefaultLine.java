/*
 * Stores a line's color and nominal width with a minimum and maximum, and derives the drawn width
 * for a scale factor by clamping into that range.
 */
package heed.plot3d;

import java.awt.Color;

public class DefaultLine implements Line {

	private volatile Color color;
	private volatile float width;
	private volatile float minWidth;
	private volatile float maxWidth;
	
	// setters
	public final void setColor(Color color) { this.color = color; }
	public final void setWidth(float width) { this.width = width; }
	public final void setMinWidth(float minWidth) { this.minWidth = minWidth; }
	public final void setMaxWidth(float maxWidth) { this.maxWidth = maxWidth; }

	// Line interface
	@Override
	public Color color() {
		return color;
	}
	
	@Override
	public float width() {
		return width;
	}
	
	@Override
	public float minWidth() {
		return minWidth;
	}
	
	@Override
	public float maxWidth() {
		return maxWidth;
	}

	@Override
	public float scaledWidth(float scaleFactor) {
		float w = width() * scaleFactor;
		// Clamps into the range, testing the minimum first: width 2 at scale 3 gives 6, which
		// becomes 4 with limits 1 and 4.
		return minWidth > w? minWidth: maxWidth < w? maxWidth: w;
	}

	@Override
	public boolean scales() {
		// Equal limits pin every scaled width to that one value, so this reports false for them.
		return minWidth() < maxWidth();
	}
	
	//
	// DefaultLine
	//
	
	public DefaultLine(Color color, float width, float minWidth, float maxWidth) {
		setColor(color);
		setWidth(width);
		setMinWidth(minWidth);
		setMaxWidth(maxWidth);
	}
	
	//
	// Object overrides
	//
	
	@Override
	public String toString() {
		return super.toString() + "[color=" + color + ",width=" + width + ",minWidth=" + minWidth + ",maxWidth=" + maxWidth + "]";
	}
	
}
