/*
 * A point in model space with an element offset, ordered by a depth key. preSort must run with the
 * current matrix on every billboard before sorting, since the key starts at 0 and compareTo reads
 * only the key.
 */
package heed.plot3d;

import heed.plot3d.util.Matrix44;

class Billboard
    implements Comparable<Billboard> {

  final float _x;

  final float _y;

  final float _z;

  final int _elementOffset;

  private float _key; // Populated by a method which projects out the Z value from a Matrix.

  final void preSort(float[] matrix) {
    // Project a 3D point against the matrix using homogenous coordinates.
    float[] result = new float[] {0f, 0f, 0f, 0f};
    Matrix44.apply(matrix, new float[] {_x, _y, _z, 1f}, result);
    // The key is the transformed z before any division by w.
    _key = result[2];
  }

  @Override
  public final int compareTo(Billboard that) {
    // A null argument sorts before any billboard; otherwise the order is ascending by key.
    if (that == null) return 1;
    return (this._key == that._key)
        ? 0
        : (this._key < that._key) ? -1 : 1;
  }

  Billboard(float x, float y, float z, int elementOffset) {
    _x = x;
    _y = y;
    _z = z;
    _elementOffset = elementOffset;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder
        .append(super.toString())
        .append('[')
        .append("x=")
        .append(_x)
        .append(',')
        .append("y=")
        .append(_y)
        .append(',')
        .append("z=")
        .append(_z)
        .append(',')
        .append("elementOffset=")
        .append(_elementOffset)
        .append(',')
        .append("key=")
        .append(_key)
        .append(']');
    return builder.toString();
  }
}
