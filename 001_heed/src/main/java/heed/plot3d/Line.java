package heed.plot3d;

import java.awt.Color;

/**
 * Drawing style for a line: its color, its width with limits, and whether the width follows the
 * model's scale.
 */
public interface Line {

    /**
     *
     * @return the line color
     */
    Color color();

    /**
     *
     * @return the line width
     */
    float width();

    /**
     *
     * @return the minimum line width
     */
    float minWidth();

    /**
     *
     * @return the maximum line width
     */
    float maxWidth();

    /**
     *
     * @return the line width, scaled if {@link #scales() } returns <code>true</code>
     */
    float scaledWidth(final float scale);

    /**
     *
     * @return <code>true</code> if the line scales with the model, <code>false</code> otherwise
     */
    boolean scales();
}
