/*
 * Holds an immutable set of texture settings for topographic plots: a color list, border and
 * smoothing flags, a preferred texture width, and an optional value range. The color array is
 * copied both on the way in and on the way out, so no caller can change another's view of it. The
 * value bounds default to NaN, which LegendPanel.createModels treats as unset and replaces with
 * the range it is given.
 */
package heed.plot3d;

import java.awt.Color;
import java.util.Arrays;

public class DefaultTopoTextureSource implements TopoTextureSource {

    public static final boolean DEFAULT_BORDERED = false;

    public static final boolean DEFAULT_SMOOTH = false;

    public static final boolean DEFAULT_SMOOTH_WITH_PREFERRED_TEXTURE_WIDTH = true;

    public static final int DEFAULT_PREFERRED_TEXTURE_WIDTH = 0;

    /**
     * NaN marks a bound as unset. Consumers test it with Float.isNaN, since NaN never compares
     * equal to itself.
     */
    public static final float DEFAULT_TOPO_MIN_VALUE = Float.NaN;

    public static final float DEFAULT_TOPO_MAX_VALUE = Float.NaN;

    private final Color[] colors;

    private final boolean bordered;

    private final boolean smooth;

    private final int preferredTextureWidth;

    private final float topoMinValue;

    private final float topoMaxValue;

    @Override
    public String toString() {
        return super.toString() + "["
                + "topoMinValue=" + topoMinValue
                + ",topoMaxValue=" + topoMaxValue
                + ",bordered=" + bordered
                + ",smooth=" + smooth
                + ",preferredTextureWidth=" + preferredTextureWidth
                + ",colors=" + Arrays.toString(colors)
                + "]";
    }

    /**
     * Throws NullPointerException on a null colors array, because its length is read; an empty
     * array is accepted.
     */
    public DefaultTopoTextureSource(Color[] colors, boolean bordered, boolean smooth, int preferredTextureWidth,
            float topoMinValue, float topoMaxValue) {
        this.colors = Arrays.copyOf(colors, colors.length);
        this.bordered = bordered;
        this.smooth = smooth;
        this.preferredTextureWidth = preferredTextureWidth;
        this.topoMinValue = topoMinValue;
        this.topoMaxValue = topoMaxValue;
    }

    /**
     * Unlike the one-argument form, this turns smoothing on through
     * DEFAULT_SMOOTH_WITH_PREFERRED_TEXTURE_WIDTH.
     */
    public DefaultTopoTextureSource(Color[] colors, int preferredTextureWidth) {
        this(colors, DEFAULT_BORDERED, DEFAULT_SMOOTH_WITH_PREFERRED_TEXTURE_WIDTH, preferredTextureWidth,
                DEFAULT_TOPO_MIN_VALUE, DEFAULT_TOPO_MAX_VALUE);
    }

    public DefaultTopoTextureSource(Color[] colors) {
        this(colors, DEFAULT_BORDERED, DEFAULT_SMOOTH, DEFAULT_PREFERRED_TEXTURE_WIDTH, DEFAULT_TOPO_MIN_VALUE,
                DEFAULT_TOPO_MAX_VALUE);
    }

    /**
     * Returns a fresh copy on every call, so changes to the result leave this source unchanged.
     */
    @Override
    public final Color[] colors() {
        return Arrays.copyOf(colors, colors.length);
    }

    @Override
    public final boolean bordered() {
        return bordered;
    }

    @Override
    public final boolean smooth() {
        return smooth;
    }

    @Override
    public final int preferredTextureWidth() {
        return preferredTextureWidth;
    }

    @Override
    public final float topoMinValue() {
        return topoMinValue;
    }

    @Override
    public final float topoMaxValue() {
        return topoMaxValue;
    }
}
