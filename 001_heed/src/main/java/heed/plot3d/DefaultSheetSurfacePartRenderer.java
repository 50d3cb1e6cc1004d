/*
 * Turns a height grid from a Model into an OpenGL triangle surface and draws it with
 * fixed-function client arrays. setup scales the heights and fills the vertex buffer. For each
 * grid point it writes a corner vertex and a cell center vertex, then after all vertices it writes
 * their normals. It also writes index triangles into the element buffer, grouped into four row and
 * column parity cycles, and records byte offsets and per-cycle counts in fields. draw binds the
 * vertex and texture coordinate arrays once, then issues one indexed draw per cycle, each time
 * pointing the normal array at a different one of four normal slots per vertex, so a shared corner
 * gets the face normal of whichever cell is being drawn. The material and topo texture delegates
 * are forwarded init and deinit and bracket the drawing, and setup must run before draw because
 * draw relies on the offsets and counts it stores.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.VectorMath;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

public class DefaultSheetSurfacePartRenderer implements Constants, PartRenderer, TopoRenderer {

    /**
     * Each grid point contributes two vertices: a corner at the point itself and the center of the
     * cell toward the next row and column; a center's index is always its corner's index plus one.
     */
    static final int CELL_VERTEX_COUNT = 2;
    private static final int CELL_VERTICES_LENGTH = CELL_VERTEX_COUNT * VERTEX_XYZS_LENGTH;
    // in bytes
    static final int CELL_VERTEX_STRIDE = VERTEX_XYZS_LENGTH * Float.BYTES;
    /**
     * Every vertex carries four normal slots, one per parity cycle, and CELL_NORMALS_STRIDE steps
     * over all four so the normal array reads exactly one slot per vertex.
     */
    private static final int VERTEX_NORMAL_COUNT = 4;
    private static final int CELL_NORMAL_COUNT = VERTEX_NORMAL_COUNT * 2;
    private static final int CELL_NORMALS_LENGTH = CELL_NORMAL_COUNT * NORMAL_LENGTH;
    // in bytes
    private static final int CELL_NORMALS_STRIDE = VERTEX_NORMAL_COUNT * NORMAL_LENGTH * Float.BYTES;
    // in floats
    private static final int CYCLE_0_INDEX = 0;
    /**
     * A cell's cycle index is its row parity times two plus its column parity, which is the order
     * in which buildElements emits cells and draw issues cycles.
     */
    private static final int CYCLE_1_INDEX = 1;
    private static final int CYCLE_2_INDEX = 2;
    private static final int CYCLE_3_INDEX = 3;
    /**
     * Float offset of each cycle's slot within one vertex's four normals.
     */
    private static final int CYCLE_0_NORMAL_OFFSET = CYCLE_0_INDEX * NORMAL_LENGTH;
    private static final int CYCLE_1_NORMAL_OFFSET = CYCLE_1_INDEX * NORMAL_LENGTH;
    private static final int CYCLE_2_NORMAL_OFFSET = CYCLE_2_INDEX * NORMAL_LENGTH;
    private static final int CYCLE_3_NORMAL_OFFSET = CYCLE_3_INDEX * NORMAL_LENGTH;
    // in floats
    private static final int CORNER_VERTEX_OFFSET = 0;
    /**
     * Within a point's block the center vertex follows the corner, and the center's four normal
     * slots follow the corner's four.
     */
    private static final int CENTER_VERTEX_OFFSET = CORNER_VERTEX_OFFSET + VERTEX_XYZS_LENGTH;
    private static final int CORNER_VERTEX_NORMAL_OFFSET = 0;
    private static final int CENTER_VERTEX_NORMAL_OFFSET = CORNER_VERTEX_NORMAL_OFFSET + VERTEX_NORMAL_COUNT * NORMAL_LENGTH;
    // in ints
    private static final int CELL_TRIANGLE_COUNT = 4;
    /**
     * Four triangles of TRIANGLE_ELEMENT_LENGTH indices each per cell.
     */
    private static final int CELL_ELEMENT_LENGTH = TRIANGLE_ELEMENT_LENGTH * CELL_TRIANGLE_COUNT;
    private static final int ROW_CYCLE_COUNT = 2;
    private static final int COLUMN_CYCLE_COUNT = 2;
    private static final int CYCLE_COUNT = ROW_CYCLE_COUNT * COLUMN_CYCLE_COUNT;
    /**
     * Marks a neighbour column that lies outside the row; the height difference toward it is then
     * taken as zero.
     */
    private static final int NON_EXISTANT_INDEX = -1;
    private static final boolean WANT_SEPARATE_FRONT_AND_BACK_PASSES = false;
    /**
     * Indexed by the row parity pair (0 or 2) plus the column parity of a grid point; each row
     * lists, for the quadrants in the order top right, top left, bottom left, bottom right, the
     * normal slot of the cycle that draws the cell in that quadrant. Example, an even row and even
     * column: the top-right cell is cycle 0, top-left (odd column) cycle 1, bottom-left (odd row,
     * odd column) cycle 3 and bottom-right cycle 2, which is the table's first row.
     */
    private static final int GRID_MODULUS_QUADRANT_NORMAL_OFFSETS[][] = new int[][]{{CYCLE_0_NORMAL_OFFSET, CYCLE_1_NORMAL_OFFSET, CYCLE_3_NORMAL_OFFSET, CYCLE_2_NORMAL_OFFSET}, {CYCLE_1_NORMAL_OFFSET, CYCLE_0_NORMAL_OFFSET, CYCLE_2_NORMAL_OFFSET, CYCLE_3_NORMAL_OFFSET}, {CYCLE_2_NORMAL_OFFSET, CYCLE_3_NORMAL_OFFSET, CYCLE_1_NORMAL_OFFSET, CYCLE_0_NORMAL_OFFSET}, {CYCLE_3_NORMAL_OFFSET, CYCLE_2_NORMAL_OFFSET, CYCLE_0_NORMAL_OFFSET, CYCLE_1_NORMAL_OFFSET}};
    /**
     * Per-cycle index counts, and byte offsets relative to _elementsOffset, filled by setup and
     * read by draw.
     */
    private final int _cycleElementCounts[] = new int[CYCLE_COUNT];
    private final int _cycleElementsOffsets[] = new int[CYCLE_COUNT];
    /**
     * Volatile, so values stored by the setters or by setup are visible to a thread that later
     * calls draw.
     */
    private volatile MaterialDelegate _materialDelegate;
    private volatile TopoTextureDelegate _topoTextureDelegate;
    /**
     * Byte offsets taken from the buffer positions at setup; draw uses them as buffer object
     * offsets or, divided by the element size, as client buffer positions.
     */
    private volatile int _verticesOffset;
    private volatile int _textureVerticesOffset;
    private volatile int _normalsOffset;
    private volatile int _elementsOffset;

    /*
     * Convenience function.
     */
    private static void normal(float[] normals, int normalsOffset, float xA, float yA, float zA, float xB, float yB, float zB) {
        // Cross product A × B scaled to unit length. Example: on flat ground A = (deltaX, 0, 0)
        // and B = (0, deltaY, 0) give (0, 0, deltaX·deltaY), normalised to (0, 0, 1).
        float xN = yA * zB - zA * yB;
        float yN = zA * xB - xA * zB;
        float zN = xA * yB - yA * xB;
        float i = 1f / VectorMath.hypot3(xN, yN, zN);
        normals[normalsOffset + 0] = (xN * i);
        normals[normalsOffset + 1] = (yN * i);
        normals[normalsOffset + 2] = (zN * i);
    }

    /*
     * Convenience function.
     */
    private static void averageNormals(float[] normals, int normalsOffset, float[] tempNormals, int tempNormalsOffset, int count) {
        // Sums count consecutive three-float normals and rescales the sum to unit length; source
        // and destination may overlap, as in the center vertex call, because every read ends
        // before the writes.
        float xN = 0;
        float yN = 0;
        float zN = 0;
        for (int j = 0,  k = tempNormalsOffset; j < count; j++, k += 3) {
            xN += tempNormals[k + 0];
            yN += tempNormals[k + 1];
            zN += tempNormals[k + 2];
        }
        float i = 1f / VectorMath.hypot3(xN, yN, zN);
        normals[normalsOffset + 0] = (xN * i);
        normals[normalsOffset + 1] = (yN * i);
        normals[normalsOffset + 2] = (zN * i);
    }

    /*
     * Reads the heights around one grid point from the previous, current and next rows of the model.
     * The corner vertex and, except on the last row or column, the cell's center vertex are stored
     * in the provided vertex array, and their normals in the provided normal array.
     */
    private static void buildCellVerticesAndNormals(float[] vertices, float[] normals, int normalMapping[],
            float[] row0, float[] row1, float[] row2, int i0, int i1, int i2,
            float x, float y, float deltaX, float deltaY, float spanX, float spanY, float[] texGenQ) {
        // row1[i1] is this point's height; the fourth float is the one-dimensional texture
        // coordinate.
        float z11 = row1[i1];
        vertices[CORNER_VERTEX_OFFSET] = x;
        vertices[CORNER_VERTEX_OFFSET + 1] = y;
        vertices[CORNER_VERTEX_OFFSET + 2] = z11;
        vertices[CORNER_VERTEX_OFFSET + 3] = x * texGenQ[0] + y * texGenQ[1] + z11 * texGenQ[2] + texGenQ[3];

        // Height differences to the four neighbours; a neighbour beyond the grid edge counts as
        // level, so quadrants on that side see flat ground.
        float z12 = (i2 == NON_EXISTANT_INDEX) ? 0f : row1[i2] - z11;
        float z21 = (row2 == null) ? 0f : row2[i1] - z11;
        float z10 = (i0 == NON_EXISTANT_INDEX) ? 0f : row1[i0] - z11;
        float z01 = (row0 == null) ? 0f : row0[i1] - z11;

        // Top right.
        normal(normals, normalMapping[0], deltaX, 0f, z12, 0f, deltaY, z21);
        // Top left.
        normal(normals, normalMapping[1], 0f, deltaY, z21, -deltaX, 0f, z10);
        // Bottom left.
        normal(normals, normalMapping[2], -deltaX, 0f, z10, 0f, -deltaY, z01);
        // Bottom right.
        normal(normals, normalMapping[3], 0f, -deltaY, z01, deltaX, 0f, z12);

        // No center vertex on the last row or column.
        if ((row2 == null) || (i2 == NON_EXISTANT_INDEX)) {
            // The center slots keep the previous point's values and still go to the buffer, but no
            // triangle indexes them, since cells stop one short of the last row and column.
            return;
        }
        // z22, z11a and z00 are the heights at the next column, the next row and the diagonal
        // point; the center sits spanX and spanY (half a cell in the caller) from the corner, at
        // the mean of the four heights.
        final float z22 = row1[i2];
        final float z11a = row2[i1];
        final float z00 = row2[i2];
        final float cX = x + spanX;
        final float cY = y + spanY;
        final float cZ = (z11 + z22 + z11a + z00) / 4f;
        vertices[CENTER_VERTEX_OFFSET] = cX;
        vertices[CENTER_VERTEX_OFFSET + 1] = cY;
        vertices[CENTER_VERTEX_OFFSET + 2] = cZ;
        vertices[CENTER_VERTEX_OFFSET + 3] = cX * texGenQ[0] + cY * texGenQ[1] + cZ * texGenQ[2] + texGenQ[3];

        // Corner heights relative to the center, so each edge vector below is (±spanX, ±spanY,
        // dz).
        float z11_cZ = z11 - cZ;
        float z22_cZ = z22 - cZ;
        float z11a_cZ = z11a - cZ;
        float z00_cZ = z00 - cZ;

        // One normal per triangle of the fan around the center, averaged into the first slot; with
        // four equal corner heights each one is (0, 0, 1).
        normal(normals, CENTER_VERTEX_NORMAL_OFFSET + 0, -spanX, -spanY, z11_cZ, spanX, -spanY, z22_cZ);
        normal(normals, CENTER_VERTEX_NORMAL_OFFSET + 3, spanX, -spanY, z22_cZ, spanX, spanY, z00_cZ);
        normal(normals, CENTER_VERTEX_NORMAL_OFFSET + 6, spanX, spanY, z00_cZ, -spanX, spanY, z11a_cZ);
        normal(normals, CENTER_VERTEX_NORMAL_OFFSET + 9, -spanX, spanY, z11a_cZ, -spanX, -spanY, z11_cZ);
        averageNormals(normals, CENTER_VERTEX_NORMAL_OFFSET, normals, CENTER_VERTEX_NORMAL_OFFSET, VERTEX_NORMAL_COUNT);

        // Copy the normals to simplify things at the other end.
        for (int j = 1,  k = CENTER_VERTEX_NORMAL_OFFSET + 3; j < 4; j++, k += 3) {
            // Whichever cycle slot draw selects, a center therefore reads the same averaged
            // normal.
            normals[k + 0] = normals[CENTER_VERTEX_NORMAL_OFFSET + 0];
            normals[k + 1] = normals[CENTER_VERTEX_NORMAL_OFFSET + 1];
            normals[k + 2] = normals[CENTER_VERTEX_NORMAL_OFFSET + 2];
        }
    }

    /*
     * Calls the cell method above for every column of a row.
     * Results are stored in the buffers.
     */
    private static void buildCellRowVerticesAndNormals(FloatBuffer vertexBuffer, FloatBuffer normalsBuffer,
            float[] row0, float[] row1, float[] row2, int columnCount, int normalsModulus,
            float[] x, float y, float deltaX, float deltaY, float spanX, float spanY, float[] texGenQ,
            float[] vertices, float[] normals) {
        // i0, i1 and i2 are the previous, current and next column. The loop handles every point
        // that has a right neighbour, and the call after it handles the last point with none, so
        // each row appends exactly columnCount vertex blocks and normal blocks.
        int i0 = NON_EXISTANT_INDEX;
        int i1 = 0;
        int i2 = 0;
        int i;
        // The column parity of the current point picks the normal mapping within the row's pair.
        for (i = 1,  i2 = 1; i < columnCount; i += 1,  i2 += 1) {
            buildCellVerticesAndNormals(vertices, normals, GRID_MODULUS_QUADRANT_NORMAL_OFFSETS[normalsModulus + (i1 & 0x1)], row0, row1, row2, i0, i1, i2, x[i1], y, deltaX, deltaY, spanX, spanY, texGenQ);
            // The whole scratch arrays are appended, so each buffer advances by one point's block
            // per call.
            vertexBuffer.put(vertices);
            normalsBuffer.put(normals);
            // Shift 
            i0 = i1;
            i1 = i2;
        }
        buildCellVerticesAndNormals(vertices, normals, GRID_MODULUS_QUADRANT_NORMAL_OFFSETS[normalsModulus + (i1 & 0x1)], row0, row1, row2, i0, i1, NON_EXISTANT_INDEX, x[i1], y, deltaX, deltaY, spanX, spanY, texGenQ);
        vertexBuffer.put(vertices);
        normalsBuffer.put(normals);
    }

    /*
     * Builds an array of equally spaced floats.
     */
    private static float[] buildGridArray(int size, float length) {
        // The last entry is set to length exactly rather than computed, so rounding in j * delta
        // cannot leave the far edge short. Example: size 5 and length 2 give 0, 0.5, 1, 1.5, 2.
        // With size 1 the single entry ends up as length.
        int last = size - 1;
        float delta = length / last;
        float[] grid = new float[size];
        grid[0] = 0.0f;
        grid[last] = length;
        for (int j = 1; j < last; j++) {
            grid[j] = j * delta;
        }
        return grid;
    }

    /*
     * All the vertices are written to the buffer first, followed by all the normals.
     */
    private static void buildVerticesAndNormals(Model model, float minHeight, float maxHeight,
            float width, float height, float length, FloatBuffer buffer,
            int rowSize, int columnSize, int rowCount, int columnCount, float[] texGenQ) {
        // rowCount and columnCount are cell counts here, so these steps match the spacing of the
        // grid arrays; the halves are a center's offset from its corner.
        float xDim = width / columnCount;
        float yDim = height / rowCount;
        float xDimHalf = xDim / 2f;
        float yDimHalf = yDim / 2f;

        // Maps heights linearly so minHeight lands at 0 and maxHeight at length. Example: min 10,
        // max 30 and length 4 give factor 0.2 and addend -2, so a height of 20 becomes 2.
        final float factor = length / (maxHeight - minHeight);
        final float addend = -minHeight * factor;

        float xGridValues[] = buildGridArray(columnSize, width);
        float yGridValues[] = buildGridArray(rowSize, height);
        /* Scratch arrays for one cell's vertices and normals. */
        float vertices[] = new float[CELL_VERTICES_LENGTH];
        float normals[] = new float[CELL_NORMALS_LENGTH];
        /* The normals follow the vertices in the same buffer, in the same cell order. */
        FloatBuffer normalsBuffer = buffer.duplicate();
        // Normals begin rowSize * columnSize * 8 floats after the vertices, the same length setup
        // adds, in bytes, for _normalsOffset.
        normalsBuffer.position(buffer.position() + rowSize * columnSize * CELL_VERTICES_LENGTH);

        // Rolling window of previous, current and next row; the first row has no previous row, so
        // its downward neighbours count as level.
        float[] row0 = null;
        float[] row1 = null;
        float[] row2 = model.rowAtIndex(0);
        // Adjust heights
        for (int j = 0; j < row2.length; j++) {
            // Scaled values are written back into the array rowAtIndex returned; each row is
            // scaled once, when it enters the window as the next row.
            row2[j] = row2[j] * factor + addend;
        }
        int i1 = 0;
        int i2 = 0;
        // Alternates between 0 and 2 to select the row parity's pair of normal mappings.
        int normalsModulus = 0;
        // Each pass emits row i1 with row i2 as its next neighbour; when the loop ends i1 is the
        // last row and normalsModulus holds that row's parity pair.
        for (i2 = 1; i2 < rowSize; i1 = i2,  i2 += 1,  normalsModulus = 2 - normalsModulus) {

            row0 = row1;
            row1 = row2;
            row2 = model.rowAtIndex(i2);
            // Adjust heights
            for (int j = 0; j < row1.length; j++) {
                row2[j] = row2[j] * factor + addend;
            }
            buildCellRowVerticesAndNormals(buffer, normalsBuffer, row0, row1, row2, columnSize, normalsModulus, xGridValues, yGridValues[i1], xDim, yDim, xDimHalf, yDimHalf, texGenQ, vertices, normals);
        }

        // The last row goes out with no next row, which also skips its center vertices.
        buildCellRowVerticesAndNormals(buffer, normalsBuffer, row1, row2, null, columnSize, normalsModulus, xGridValues, yGridValues[i1], xDim, yDim, xDimHalf, yDimHalf, texGenQ, vertices, normals);
        // Bump it
        buffer.position(normalsBuffer.position());
    }

    /**
     * Writes index triangles for rowSize by columnSize cells. Indices count vertices, not floats:
     * rowLengthInVertexFloats is the number of vertices in one grid row, two per point. Cells go
     * out in four parity passes, cycle 0 first, which is the grouping setup assumes when it
     * computes per-cycle counts and offsets.
     */
    private static void buildElements(IntBuffer buffer, int rowSize, int columnSize, int verticesOffset, int rowLengthInVertexFloats) {
        final int rowStart = 0;
        final int rowIncr = 2;
        int rowEnd = rowSize;
        final int columnStart = 0;
        final int columnIncr = 2;
        int columnEnd = columnSize;
        // Stepping two rows and two columns keeps cells of one pass from sharing a corner, so
        // within a pass each vertex is drawn with a single normal slot.
        int rowDoubleStride = 2 * rowLengthInVertexFloats;
        /* The strategy here is to iterate over the 4 row and column parity
         * cycles of cells, one after the other.  Each cell is a fan of four
         * triangles around its center vertex.
         */

        int elements[] = new int[TRIANGLE_ELEMENT_LENGTH];
        for (int rowIndex = rowStart; rowIndex < ROW_CYCLE_COUNT; rowIndex++) {
            // Row parity.
            for (int columnIndex = columnStart; columnIndex < COLUMN_CYCLE_COUNT; columnIndex++) {
                // Column parity.
                for (int j = rowIndex,  j2 = j * rowLengthInVertexFloats; j < rowEnd; j += rowIncr, j2 += rowDoubleStride) {
                    for (int i = columnIndex,  i2 = j2 + i * CELL_VERTEX_COUNT; i < columnEnd; i += columnIncr, i2 += 2 * CELL_VERTEX_COUNT) {
                        // Example with three points per row (six vertices): the cell at row 1,
                        // column 0 has v00 = 6, center 7, v01 = 8, v10 = 12 and v11 = 14. Each
                        // triangle runs counterclockwise seen from positive z.
                        int v00 = verticesOffset + i2;
                        int v01 = v00 + CELL_VERTEX_COUNT;
                        int v10 = v00 + rowLengthInVertexFloats;
                        int v11 = v10 + CELL_VERTEX_COUNT;
                        int c00 = v00 + 1;
                        elements[0] = c00;
                        elements[1] = v00;
                        elements[2] = v01;
                        buffer.put(elements);
                        elements[0] = c00;
                        elements[1] = v01;
                        elements[2] = v11;
                        buffer.put(elements);
                        elements[0] = c00;
                        elements[1] = v11;
                        elements[2] = v10;
                        buffer.put(elements);
                        elements[0] = c00;
                        elements[1] = v10;
                        elements[2] = v00;
                        buffer.put(elements);
                    }
                }
            }
        }
    }

    /*
     * Points the vertex and texture coordinate arrays at the buffer,
     * or at the bound buffer object when no buffer is given.
     * The texture coordinate follows the three vertex coordinates.
     */
    private static void prepareVertexBufferForDrawing(GL2 gl, FloatBuffer eightFloatOverlay, int verticesOffset) {
        // A null overlay means the data sits in a bound buffer object and verticesOffset is a byte
        // offset; otherwise the overlay's position is set in floats for each pointer call and then
        // restored, leaving the caller's position unchanged.
        if (eightFloatOverlay == null) {
            gl.glVertexPointer(3, GL2.GL_FLOAT, CELL_VERTEX_STRIDE, verticesOffset);
            gl.glTexCoordPointer(1, GL2.GL_FLOAT, CELL_VERTEX_STRIDE, verticesOffset + S_OFFSET * Float.BYTES);
        } else {
            int savePos = eightFloatOverlay.position();
            eightFloatOverlay.position(verticesOffset / Float.BYTES);
            gl.glVertexPointer(3, GL2.GL_FLOAT, CELL_VERTEX_STRIDE, eightFloatOverlay);
            eightFloatOverlay.position(verticesOffset / Float.BYTES + S_OFFSET);
            gl.glTexCoordPointer(1, GL2.GL_FLOAT, CELL_VERTEX_STRIDE, eightFloatOverlay);
            eightFloatOverlay.position(savePos);
        }
    }

    /**
     * Draws one cycle's triangles with its own normal slot. Offsets are in bytes. For client
     * buffers they become float or int positions by dividing by the size of a float or an int.
     */
    private final void drawCycleElements(GL2 gl, FloatBuffer eightFloatOverlay, IntBuffer elementsBuffer, int count, int elementsOffset, int normalsOffset) {
        // With CELL_NORMALS_STRIDE spanning four slots, normalsOffset picks which slot every
        // vertex supplies for this cycle.
        if (eightFloatOverlay == null) {
            gl.glNormalPointer(GL2.GL_FLOAT, CELL_NORMALS_STRIDE, normalsOffset);
        } else {
            int savePos = eightFloatOverlay.position();
            eightFloatOverlay.position(normalsOffset / Float.BYTES);
            gl.glNormalPointer(GL2.GL_FLOAT, CELL_NORMALS_STRIDE, eightFloatOverlay);
            eightFloatOverlay.position(savePos);
        }
        // count is in indices, as GL_TRIANGLES with GL_UNSIGNED_INT expects.
        if (elementsBuffer == null) {
            gl.glDrawElements(GL2.GL_TRIANGLES, count, GL2.GL_UNSIGNED_INT, elementsOffset);
        } else {
            int savePos = elementsBuffer.position();
            elementsBuffer.position(elementsOffset / Integer.BYTES);
            gl.glDrawElements(GL2.GL_TRIANGLES, count, GL2.GL_UNSIGNED_INT, elementsBuffer);
            elementsBuffer.position(savePos);
        }
    }

    public final void setMaterialDelegate(MaterialDelegate delegate) {
        _materialDelegate = delegate;
    }

    public final void setTopoTextureDelegate(TopoTextureDelegate delegate) {
        _topoTextureDelegate = delegate;
    }

    public TopoTextureDelegate topoTextureDelegate() {
        return _topoTextureDelegate;
    }

    public MaterialDelegate materialDelegate() {
        return _materialDelegate;
    }

    @Override
    public final void setTopoTextureDelegateAndSource(TopoTextureDelegate del, TopoTextureSource src) {
        setTopoTextureDelegate(del);
    }

    @Override
    public int vertexBufferSize(Model model) {
        // Counts floats: every grid point, including those on the last row and column, gets a full
        // block of two vertices and eight normals.
        return model.rowCount() * model.columnCount() * (CELL_VERTICES_LENGTH + CELL_NORMALS_LENGTH);
    }

    @Override
    public int elementBufferSize(Model model) {
        // Counts ints: four triangles for each of the (rows - 1) by (columns - 1) cells; a 3 by 4
        // grid has 6 cells.
        return (model.rowCount() - 1) * (model.columnCount() - 1) * CELL_ELEMENT_LENGTH;
    }

    @Override
    public void setup(Model model, float minHeight, float maxHeight, float baseHeight,
            float width, float height, float length,
            FloatBuffer vertexBuffer, IntBuffer elementBuffer) {

        TopoTextureDelegate tDelegate = topoTextureDelegate();
        Logger.fine("topoTextureDelegate: {0}", tDelegate);
        // texGenCoefficients is read below only after the delegate's setup has seen this model and
        // height range.
        if (tDelegate != null) {
            tDelegate.setup(model, minHeight, maxHeight, width, height, length);
        }

        int rowCount = model.rowCount();
        int columnCount = model.columnCount();
        int cellColumnCount = columnCount - 1;
        int cellRowCount = rowCount - 1;
        // Offsets are taken from the buffer positions before the builders advance them; normals
        // begin after every point's vertex block.
        _verticesOffset = vertexBuffer.position() * Float.BYTES;
        _normalsOffset = _verticesOffset + rowCount * columnCount * CELL_VERTICES_LENGTH * Float.BYTES;
        _elementsOffset = elementBuffer.position() * Integer.BYTES;
        // The four coefficients are applied to x, y, z and 1 to give each vertex's texture
        // coordinate; without a delegate nothing reads it.
        float texGenQ[] = tDelegate != null ? tDelegate.texGenCoefficients() : new float[4];
        Logger.fine("texGenCoefficients: {0}", Arrays.toString(texGenQ));
        buildVerticesAndNormals(model, minHeight, maxHeight, width, height, length, vertexBuffer, rowCount, columnCount, cellRowCount, cellColumnCount, texGenQ);
        int rowLengthInVertexFloats = columnCount * CELL_VERTEX_COUNT;
        // The indices count from the vertex pointer, which already starts at _verticesOffset.
        buildElements(elementBuffer, cellRowCount, cellColumnCount, 0, rowLengthInVertexFloats);

        // Even parities get the larger half when a count is odd. Example: 5 cell rows give 3 even
        // rows (0, 2, 4) and 2 odd ones.
        int rowCountHalf0 = cellRowCount / 2;
        int rowCountHalf1 = cellRowCount - rowCountHalf0;
        int columnCountHalf0 = cellColumnCount / 2;
        int columnCountHalf1 = cellColumnCount - columnCountHalf0;
        _cycleElementCounts[CYCLE_0_INDEX] = rowCountHalf1 * columnCountHalf1 * CELL_ELEMENT_LENGTH;
        _cycleElementCounts[CYCLE_1_INDEX] = rowCountHalf1 * columnCountHalf0 * CELL_ELEMENT_LENGTH;
        _cycleElementCounts[CYCLE_2_INDEX] = rowCountHalf0 * columnCountHalf1 * CELL_ELEMENT_LENGTH;
        _cycleElementCounts[CYCLE_3_INDEX] = rowCountHalf0 * columnCountHalf0 * CELL_ELEMENT_LENGTH;
        // Byte offsets relative to _elementsOffset, accumulated in the order buildElements emits
        // the cycles.
        _cycleElementsOffsets[CYCLE_0_INDEX] = 0;
        _cycleElementsOffsets[CYCLE_1_INDEX] = _cycleElementsOffsets[CYCLE_0_INDEX] + (_cycleElementCounts[CYCLE_0_INDEX] * Integer.BYTES);
        _cycleElementsOffsets[CYCLE_2_INDEX] = _cycleElementsOffsets[CYCLE_1_INDEX] + (_cycleElementCounts[CYCLE_1_INDEX] * Integer.BYTES);
        _cycleElementsOffsets[CYCLE_3_INDEX] = _cycleElementsOffsets[CYCLE_2_INDEX] + (_cycleElementCounts[CYCLE_2_INDEX] * Integer.BYTES);
        Logger.exiting();
    }

    @Override
    public void init(GL2 gl, OpenGLInfo info, boolean forNewContext) {
        Logger.entering("forNewContext: {0}", forNewContext);
        MaterialDelegate materialDelegate = materialDelegate();
        TopoTextureDelegate tDelegate = topoTextureDelegate();
        // Forwards context setup to each delegate that is present.
        if (materialDelegate != null) {
            materialDelegate().init(gl, info, forNewContext);
        }
        if (tDelegate != null) {
            tDelegate.init(gl, info, forNewContext);
        }
        Logger.exiting();
    }

    @Override
    public void deinit(GL2 gl) {
        Logger.entering();
        MaterialDelegate materialDelegate = materialDelegate();
        TopoTextureDelegate tDelegate = topoTextureDelegate();
        if (materialDelegate != null) {
            materialDelegate().deinit(gl);
        }
        if (tDelegate != null) {
            tDelegate.deinit(gl);
        }
        Logger.exiting();
    }

    @Override
    public void draw(GL2 gl, MatrixSet matrices, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        Logger.entering();
        Logger.entering("vertexBuffer: {0}, elementBuffer: {1}", vertexBuffer, elementBuffer);
        TopoTextureDelegate tDelegate = topoTextureDelegate();
        MaterialDelegate materialDelegate = materialDelegate();
        OpenGLInfo.checkGLErrors(gl, "Starting");
        // Polygon state is saved and culling is turned off so both faces of the sheet draw; the
        // pop at the end restores it.
        gl.glPushAttrib(GL2.GL_POLYGON_BIT);
        gl.glDisable(GL2.GL_CULL_FACE);
        if (materialDelegate != null) {
            // Delegates are opened material first and closed in reverse order.
            materialDelegate.willDraw(gl);
        }
        if (tDelegate != null) {
            tDelegate.willDraw(gl);
        }
        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        // The vertex and texture coordinate pointers serve all four cycles; only the normal
        // pointer changes per cycle.
        prepareVertexBufferForDrawing(gl, vertexBuffer, _verticesOffset);
        for (int j = 0; j < CYCLE_COUNT; j++) {
            // Cycle j reads slot j of every vertex's normals, the slot its cells were written to
            // through the quadrant table.
            int normalsOffset = _normalsOffset + j * NORMAL_LENGTH * Float.BYTES;
            drawCycleElements(gl, vertexBuffer, elementBuffer, _cycleElementCounts[j], _elementsOffset + _cycleElementsOffsets[j], normalsOffset);
        }
        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        if (tDelegate != null) {
            tDelegate.didDraw(gl);
        }
        if (materialDelegate != null) {
            materialDelegate.didDraw(gl);
        }
        gl.glPopAttrib();
        OpenGLInfo.checkGLErrors(gl, "Ending");
        Logger.exiting();
    }

    @Override
    public void reshape(int w, int h) {
    }

    public DefaultSheetSurfacePartRenderer(MaterialDelegate mDelegate, TopoTextureDelegate tDelegate) {
        // Either delegate may be null; setup, init, deinit and draw skip a missing one.
        setMaterialDelegate(mDelegate);
        setTopoTextureDelegate(tDelegate);
    }

    // Convenience constructors
    public DefaultSheetSurfacePartRenderer(TopoTextureDelegate tDelegate) {
        // The convenience constructors pair a DefaultSurfaceMaterialDelegate with a texture
        // delegate given directly or built from a source or a colour table.
        this(new DefaultSurfaceMaterialDelegate(), tDelegate);
    }

    public DefaultSheetSurfacePartRenderer(TopoTextureSource src) {
        this(new DefaultSurfaceMaterialDelegate(), new DefaultTopoTextureDelegate(src));
    }

    public DefaultSheetSurfacePartRenderer(Color[] topoTextureColors, int preferredTextureWidth) {
        this(new DefaultSurfaceMaterialDelegate(), new DefaultTopoTextureDelegate(topoTextureColors, preferredTextureWidth));
    }

    public DefaultSheetSurfacePartRenderer(Color[] topoTextureColors) {
        this(new DefaultSurfaceMaterialDelegate(), new DefaultTopoTextureDelegate(topoTextureColors));
    }
}
