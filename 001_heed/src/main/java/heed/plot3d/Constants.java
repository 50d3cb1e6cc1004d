/*
 * Shared sizes and start offsets for packed vertex floats (x, y, z, s), normals (i, j, k), colour
 * components in RGBA, ABGR and HSB order, and index counts per quad, triangle and line. Each
 * offset is the one before plus one.
 */
package heed.plot3d;

public interface Constants {

  /** Offsets and lengths of vertex data. */
  int VERTEX_S_LENGTH = 1;
  int VERTEX_XY_LENGTH = 2;
  int VERTEX_XYZ_LENGTH = VERTEX_XY_LENGTH + 1;
  /**
   * Four floats per vertex: two for x and y, one for z and one for s.
   */
  int VERTEX_XYZS_LENGTH = VERTEX_XYZ_LENGTH + VERTEX_S_LENGTH;

  int X_OFFSET = 0;
  int Y_OFFSET = X_OFFSET + 1;
  int Z_OFFSET = Y_OFFSET + 1;
  int S_OFFSET = Z_OFFSET + 1;

  int NORMAL_LENGTH = 3;

  int I_OFFSET = 0;
  int J_OFFSET = I_OFFSET + 1;
  int K_OFFSET = J_OFFSET + 1;

  /** Offsets and lengths of colour components. */
  int RGBA_COLOR_LENGTH = 4;

  int RGBA_RED_OFFSET = 0;
  int RGBA_GREEN_OFFSET = RGBA_RED_OFFSET + 1;
  int RGBA_BLUE_OFFSET = RGBA_GREEN_OFFSET + 1;
  int RGBA_ALPHA_OFFSET = RGBA_BLUE_OFFSET + 1;

  /**
   * ABGR reverses RGBA, so red is at offset 3.
   */
  int ABGR_ALPHA_OFFSET = 0;
  int ABGR_BLUE_OFFSET = ABGR_ALPHA_OFFSET + 1;
  int ABGR_GREEN_OFFSET = ABGR_BLUE_OFFSET + 1;
  int ABGR_RED_OFFSET = ABGR_GREEN_OFFSET + 1;

  int HSB_COLOR_LENGTH = 3;

  int HUE_OFFSET = 0;
  int SATURATION_OFFSET = HUE_OFFSET + 1;
  int BRIGHTNESS_OFFSET = SATURATION_OFFSET + 1;

  /** Offsets and lengths of elements index data. */
  int QUAD_ELEMENT_LENGTH = 4;

  int TRIANGLE_ELEMENT_LENGTH = 3;
  int LINE_ELEMENT_LENGTH = 2;

  int ELEMENT_0_OFFSET = 0;
  int ELEMENT_1_OFFSET = ELEMENT_0_OFFSET + 1;
  int ELEMENT_2_OFFSET = ELEMENT_1_OFFSET + 1;
  int ELEMENT_3_OFFSET = ELEMENT_2_OFFSET + 1;

  /** Constants. */
  int MAX_UNSIGNED_BYTE_VALUE = 0xff;
}
