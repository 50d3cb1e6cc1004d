/*
 * Supplies a color list, bordered and smooth flags, a preferred texture width and a value range,
 * with named constants for both flags.
 */
package heed.plot3d;

import java.awt.Color;

public interface TopoTextureSource extends Constants {

    boolean BORDERED_NO = false;
    boolean BORDERED_YES= true;
    boolean SMOOTH_NO   = false;
    boolean SMOOTH_YES  = true;

    Color[] colors();

    boolean bordered();

    boolean smooth();

    int preferredTextureWidth();

    float topoMinValue();

    float topoMaxValue();

}
