/*
 * Builds and draws a plot surface as a block of boxes: each model row becomes a ribbon of heights
 * along x, raised over a flat base, and each grid cell gets a top, four walls and a bottom quad.
 * setup must run before draw. It writes interleaved vertices, texture coordinates, normals and
 * quad indices into caller buffers and records byte offsets and counts in fields that draw reads.
 * The top is drawn with per-vertex normals under the main material and texture delegates. The
 * walls and bottom then use fixed face normals under the aux delegates, which are held in volatile
 * fields that setters may replace.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;
import static com.jogamp.opengl.GL2.*;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureUtil;
import heed.plot3d.util.VectorMath;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class DefaultSolidRibbonSurfacePartRenderer
    implements Constants, PartRenderer, TopoRenderer
{
    /**
     * Weight with which the aux spectrum is blended with white; the aux texture colors the walls
     * and bottom.
     */
    private static final float DEFAULT_AUX_TOPO_DELEGATE_BLENDING = 0.33f;

    /**
     * Volatile, so a delegate set from any thread is seen by the next setup, init, draw or deinit.
     */
    private volatile MaterialDelegate _materialDelegate;
    private volatile TopoTextureDelegate _topoTextureDelegate;
    private volatile MaterialDelegate _auxMaterialDelegate;
    private volatile TopoTextureDelegate _auxTopoTextureDelegate;

    /**
     * Byte offsets from the start of the vertex buffer for the top vertices, the base vertices and
     * the normals; set by setup and passed by draw to the pointer calls.
     */
    private volatile int _vertexOffset;
    private volatile int _baseVertexOffset;
    private volatile int _normalOffset;

    /**
     * Byte offset of each face group's indices in the element buffer; these pair with the counts
     * below.
     */
    private volatile int _topElementOffset;

    private volatile int _frontElementOffset;
    private volatile int _rightElementOffset;
    private volatile int _rearElementOffset;
    private volatile int _leftElementOffset;
    private volatile int _bottomElementOffset;

    /**
     * Index counts for each face group, as returned by buildElements: (rows-1)*(columns-1) quads
     * of ELEMENT_LENGTH indices each.
     */
    private volatile int _topElementCount;

    private volatile int _frontElementCount;
    private volatile int _rightElementCount;
    private volatile int _rearElementCount;
    private volatile int _leftElementCount;
    private volatile int _bottomElementCount;

    private OpenGLInfo _openGLInfo;

    /**
     * Top and base vertices share one interleaved layout, so a single vertex pointer with this
     * stride covers both regions, and base vertices can be addressed by index right after the top
     * ones.
     */
    private static final int TOP_CELL_VERTEX_STRIDE = VERTEX_XYZS_LENGTH * Float.BYTES;
    /**
     * A top cell is one column of one ribbon: a front vertex at the row's y and a rear vertex at
     * the next row's y, both at that column's height.
     */
    private static final int TOP_CELL_VERTEX_COUNT = 2;
    private static final int TOP_CELL_VERTEX_LENGTH = TOP_CELL_VERTEX_COUNT * VERTEX_XYZS_LENGTH;

    private static final int BASE_CELL_VERTEX_STRIDE = VERTEX_XYZS_LENGTH * Float.BYTES;
    /**
     * The base has one vertex per grid point, all at BASE_Z.
     */
    private static final int BASE_CELL_VERTEX_COUNT = 1;
    private static final int BASE_CELL_VERTEX_LENGTH = BASE_CELL_VERTEX_COUNT * VERTEX_XYZS_LENGTH;

    private static final int CELL_NORMAL_STRIDE = NORMAL_LENGTH * Float.BYTES;
    /**
     * Two normals per top cell, one per top vertex, so top vertex indices also index the normal
     * array.
     */
    private static final int CELL_NORMAL_COUNT = 2;
    private static final int CELL_NORMAL_LENGTH = CELL_NORMAL_COUNT * NORMAL_LENGTH;

    /**
     * Four indices per quad.
     */
    private static final int ELEMENT_LENGTH = QUAD_ELEMENT_LENGTH;
    /**
     * Within a top cell, index 0 is the front vertex (lower y) and 1 the rear vertex (higher y),
     * matching the write order in buildVertices.
     */
    private static final int ELEMENT_FRONT_OFFSET = 0;
    private static final int ELEMENT_REAR_OFFSET = 1;

    /**
     * Each cell emits six quads (top, front, rear, left, right, bottom), so the element buffer
     * holds six index runs.
     */
    private static final int CUBE_FACE_COUNT = 6;

    /**
     * Sits just below 0, the height the model minimum maps to, so even a cell at the minimum has
     * walls of nonzero height.
     */
    private static final float BASE_Z = -0.005f;

    /**
     * Report the byte stride and per-cell vertex count of the top vertex region.
     */
    public static final int cellVertexStride() {
        return TOP_CELL_VERTEX_STRIDE;
    }
    public static final int cellVertexCount() {
        return TOP_CELL_VERTEX_COUNT;
    }

    /**
     * Fills pair with the four vertex indices of one quad for the cell between columns index and
     * nextIndex; topCellBase is the row's first top vertex, and baseCellBase and baseCellBaseNext
     * are the first base vertices of the ribbon's front and rear grid rows.
     */
    interface ElementBuilder {
        void build(int[] pair, int topCellBase, int baseCellBase, int baseCellBaseNext, int index, int nextIndex);
    }

    /**
     * Returns valueCount evenly spaced values from 0 to end, each computed as index * d rather
     * than by summing, with the last set to end exactly. Example: valueCount 5 and end 2 give d
     * 0.5 and 0, 0.5, 1, 1.5, 2. With valueCount 1 the single entry is set to 0 and then
     * overwritten by end.
     */
    private static float[] buildGridArray(int valueCount, float end) {
        final int n = valueCount - 1;
        final float d = end / n;
        final float[] values = new float[valueCount];
        values[0] = 0f;
        values[n] = end;
        int index;
        for (index = 1; index < n; ++index) {
            values[index] = index * d;
        }
        return values;
    }

    /**
     * Writes the top vertices and then the base vertices through vertexBuffer from its current
     * position, and the normals through a duplicate placed at normalOffset. It needs
     * vertexBufferSize floats of room, and normalOffset must fall where the base vertices end, as
     * setup computes it.
     */
    private static void buildVertices(final Model model,
        final float modelMinY, final float modelMaxY, final float sizeX, final float sizeY, final float sizeZ,
        final FloatBuffer vertexBuffer, final int m, final int n, final int i, final int j,
        final int vertexOffset, final int baseVertexOffset, final int normalOffset, final float[] texGenCoeffs)
    {
        // The cell spacing equals the grid arrays' step, since xv holds n = j + 1 values over
        // sizeX.
        final float dx = sizeX / j;
        final float dy = sizeY / i;

        // Maps model values onto 0..sizeZ, with z = (v - modelMinY) * scaleZ. Example: min 10, max
        // 30 and sizeZ 1 give scaleZ 0.05 and c -0.5, so a value of 20 lands at 0.5.
        final float scaleZ = sizeZ / (modelMaxY - modelMinY);
        // 0 = (z*scaleZ)+c
        final float c = -(modelMinY * scaleZ);

        final float[] xv = buildGridArray(n, sizeX);
        final float[] yv = buildGridArray(m, sizeY);

        // each vertex: x, y, z, generated texture coordinate
        final float[] baked = new float[4];
        final float[] normal = new float[3];

        // The duplicate has its own position, so normals can be written in their region while
        // vertex puts go on in theirs.
        final FloatBuffer normalBuffer = vertexBuffer.duplicate();
        normalBuffer.position(normalOffset / Float.BYTES);

        int row, col;
        float[] rowValues;
        float z, nextZ;
        for (row = 0; row < i; ++row)
        {
            // Model row row becomes the ribbon from yv[row] to yv[row + 1] at that row's heights;
            // the values of the last model row are not read here.
            rowValues = model.rowAtIndex(row);

            for (col = 0; col < j; ++col)
            {
                z = (rowValues[col] * scaleZ) + c;
                nextZ = (rowValues[col + 1] * scaleZ) + c;

                baked[0] = xv[col];
                baked[1] = yv[row];
                baked[2] = z;
                // s is the dot product of (x, y, z, 1) with the four coefficients, the same linear
                // form that OpenGL object-linear texture generation uses, computed here once per
                // vertex.
                baked[3] = (baked[0] * texGenCoeffs[0]) + (baked[1] * texGenCoeffs[1]) +
                    (baked[2] * texGenCoeffs[2]) + texGenCoeffs[3];
                // Front vertex first, then the rear vertex, which differs only in y, matching
                // ELEMENT_FRONT_OFFSET and ELEMENT_REAR_OFFSET.
                vertexBuffer.put(baked);
                baked[1] = yv[row + 1];
                vertexBuffer.put(baked);

                // Computed from the step to the next column (dx, 0, nextZ - z) and the step across
                // the ribbon (0, dy, 0); within a ribbon the surface has no slope along y.
                VectorMath.normal(normal,
                    dx, 0f, nextZ - z, 0f, dy, 0f);
                // One copy per top vertex, which keeps the normals index-aligned with the top
                // vertices.
                normalBuffer.put(normal);
                normalBuffer.put(normal);
            }

            // The last column gets its own vertex pair because each top quad reaches to column col
            // + 1, but it has no slope of its own, so the previous normal is repeated. Under flat
            // shading a quad takes the normal of its last vertex, p[3] at column ci, so this
            // repeat never decides a top quad's shading.
            baked[0] = xv[j];
            baked[1] = yv[row];
            baked[2] = (rowValues[j] * scaleZ) + c;
            baked[3] = (baked[0] * texGenCoeffs[0]) + (baked[1] * texGenCoeffs[1]) +
                (baked[2] * texGenCoeffs[2]) + texGenCoeffs[3];
            vertexBuffer.put(baked);
            baked[1] = yv[row + 1];
            vertexBuffer.put(baked);
            normalBuffer.put(normal);
            normalBuffer.put(normal);
        }

        // Base grid of m by n points in row-major order, so point (row, col) is base index row * n
        // + col after the top vertices.
        baked[2] = BASE_Z;
        for (row = 0; row < m; ++row)
        {
            baked[1] = yv[row];
            for (col = 0; col < n; ++col)
            {
                baked[0] = xv[col];
                baked[3] = (baked[0] * texGenCoeffs[0]) + (baked[1] * texGenCoeffs[1]) +
                    (baked[2] * texGenCoeffs[2]) + texGenCoeffs[3];
                vertexBuffer.put(baked);
            }
        }

        // Leaves vertexBuffer after the normals, the end of everything written, so the caller's
        // next data follows.
        vertexBuffer.position(normalBuffer.position());
    }

    /**
     * Appends i*j quads, one per cell in row-major order, and returns the index count. Example: m
     * 3 and n 4 give 8 top and 4 base vertices per row and baseVertexOffset 16. Cell row 1, col 2
     * has tcb 8, bcb 20 and bcbn 24, so its top quad is 12, 14, 15, 13 and its front wall is 22,
     * 23, 14, 12.
     */
    private static int buildElements(final IntBuffer elementBuffer,
        final int n, final int i, final int j, final int baseVertexOffset,
        final ElementBuilder builder)
    {
        final int[] pair = new int[ELEMENT_LENGTH];
        final int topCellStride = n * TOP_CELL_VERTEX_COUNT;
        final int baseCellStride = n * BASE_CELL_VERTEX_COUNT;

        int row, col, topCellBase, baseCellBase, baseCellBaseNext;
        for (row = 0; row < i; ++row)
        {
            topCellBase = row * topCellStride;
            baseCellBase = (row * baseCellStride) + baseVertexOffset;
            baseCellBaseNext = baseCellBase + baseCellStride;
            for (col = 0; col < j; ++col)
            {
                builder.build(pair, topCellBase, baseCellBase, baseCellBaseNext, col, col + 1);
                elementBuffer.put(pair);
            }
        }

        return (i * j * ELEMENT_LENGTH);
    }

    /**
     * With a null buffer the offsets are byte offsets into the bound array buffer object;
     * otherwise they locate the same data in the client-side buffer. Positions and s use the top
     * stride, so the base vertices that follow the top ones are covered by the same pointers.
     */
    private static void prepareVertexBufferForDrawing(final GL2 gl, final FloatBuffer vertexBuffer,
        final int vertexDataOffset, final int normalDataOffset)
    {
        Logger.entering();
        if (vertexBuffer == null) {
            gl.glVertexPointer(3, GL_FLOAT, TOP_CELL_VERTEX_STRIDE, vertexDataOffset);
            gl.glTexCoordPointer(1, GL_FLOAT, TOP_CELL_VERTEX_STRIDE, vertexDataOffset + S_OFFSET * Float.BYTES);
            gl.glNormalPointer(GL_FLOAT, CELL_NORMAL_STRIDE, normalDataOffset);
        } else {
            // JOGL takes each pointer from the buffer's position at call time. The position is
            // moved in floats (bytes / Float.BYTES) for each array and then restored for the caller.
            int position = vertexBuffer.position();
            vertexBuffer.position(vertexDataOffset / Float.BYTES);
            gl.glVertexPointer(3, GL_FLOAT, TOP_CELL_VERTEX_STRIDE, vertexBuffer);
            vertexBuffer.position(vertexDataOffset / Float.BYTES + S_OFFSET);
            gl.glTexCoordPointer(1, GL_FLOAT, TOP_CELL_VERTEX_STRIDE, vertexBuffer);
            vertexBuffer.position(normalDataOffset / Float.BYTES);
            gl.glNormalPointer(GL_FLOAT, CELL_NORMAL_STRIDE, vertexBuffer);
            vertexBuffer.position(position);
        }
        Logger.exiting();
    }

    /**
     * A null buffer means the offset is into the bound element array buffer; otherwise the buffer
     * is positioned there for the call and then restored. elementCount counts indices, not quads.
     */
    private static void drawElements(final GL2 gl, final IntBuffer elementBuffer,
        final int elementBufferOffset, final int elementCount)
    {
        Logger.entering();
        if (elementBuffer == null) {
            gl.glDrawElements(GL_QUADS, elementCount, GL_UNSIGNED_INT, elementBufferOffset);
        } else {
            int position = elementBuffer.position();
            elementBuffer.position(elementBufferOffset / Integer.BYTES);
            gl.glDrawElements(GL_QUADS, elementCount, GL_UNSIGNED_INT, elementBuffer);
            elementBuffer.position(position);
        }
        Logger.exiting();
    }

    /**
     * Aux material for the walls and bottom: the inherited willDraw saves lighting state first,
     * then strong ambient and weak diffuse make these faces depend little on the light direction.
     * Light model ambient is lighting state, so the inherited didDraw pop restores it as well.
     */
    public static final MaterialDelegate createAuxSurfaceMaterialDelegate() {
        return new DefaultSurfaceMaterialDelegate() {
            @Override
            public final void willDraw(final GL2 gl) {
                super.willDraw(gl);
                gl.glLightModelfv(GL_LIGHT_MODEL_AMBIENT, new float[] { 0.75f, 0.75f, 0.75f, 1f }, 0);
                gl.glMaterialfv(GL_FRONT, GL_AMBIENT,
                    new float[] { 1f, 1f, 1f, 1f }, 0);
                gl.glMaterialfv(GL_FRONT, GL_DIFFUSE,
                    new float[] { 0.2f, 0.2f, 0.2f, 1f }, 0);
            }
        };
    }

    /**
     * No topo min or max is copied here; setTopoTextureDelegateAndSource does that.
     */
    public static final DefaultTopoTextureDelegate createAuxTopoTextureDelegate(final Color[] colors, final int preferredCanvasTextureWidth) {
        return new DefaultTopoTextureDelegate(
            TextureUtil.blendColors(colors, Color.WHITE, DEFAULT_AUX_TOPO_DELEGATE_BLENDING), preferredCanvasTextureWidth);
    }

    public static final DefaultTopoTextureDelegate createAuxTopoTextureDelegate(final TopoTextureSource source) {
        return createAuxTopoTextureDelegate(source.colors(), source.preferredTextureWidth());
    }

    public final void setMaterialDelegates(final MaterialDelegate materialDelegate, final MaterialDelegate auxSurfaceMaterialDelegate) {
        _materialDelegate = materialDelegate;
        _auxMaterialDelegate = auxSurfaceMaterialDelegate;
    }

    public final void setTopoTextureDelegates(final TopoTextureDelegate topoDelegate, final TopoTextureDelegate auxTopoDelegate) {
        _topoTextureDelegate = topoDelegate;
        _auxTopoTextureDelegate = auxTopoDelegate;
    }

    /**
     * Also installs a new default aux material in place of the current aux delegate.
     */
    public final void setMaterialDelegate(final MaterialDelegate materialDelegate) {
        setMaterialDelegates(materialDelegate, createAuxSurfaceMaterialDelegate());
    }

    public MaterialDelegate materialDelegate() {
        return _materialDelegate;
    }

    public TopoTextureDelegate topoTextureDelegate() {
        return _topoTextureDelegate;
    }

    public MaterialDelegate auxMaterialDelegate() {
        return _auxMaterialDelegate;
    }

    public TopoTextureDelegate auxTopoTextureDelegate() {
        return _auxTopoTextureDelegate;
    }

    /**
     * Derives the aux texture from the source and, when the main delegate is a
     * DefaultTopoTextureDelegate, copies its topo min and max so that both textures map values
     * over the same range. For other delegate types the aux range stays as created.
     */
    @Override
    public final void setTopoTextureDelegateAndSource(final TopoTextureDelegate topoTextureDelegate, final TopoTextureSource topoTextureSource)
    {
        DefaultTopoTextureDelegate auxTexDel = createAuxTopoTextureDelegate(topoTextureSource);
        if (topoTextureDelegate instanceof DefaultTopoTextureDelegate) {
            auxTexDel.setTopoMinValue(((DefaultTopoTextureDelegate) topoTextureDelegate).topoMinValue());
            auxTexDel.setTopoMaxValue(((DefaultTopoTextureDelegate) topoTextureDelegate).topoMaxValue());
        }
        setTopoTextureDelegates(topoTextureDelegate, auxTexDel);
    }

    /**
     * Floats needed: two top vertices and two normals for each column of the rows-1 ribbons, plus
     * one base vertex per grid point. Example: 3 rows by 4 columns give 8 top cells and 12 base
     * vertices.
     */
    @Override
    public int vertexBufferSize(final Model model) {
        return ((model.rowCount() - 1) * model.columnCount() *
            (TOP_CELL_VERTEX_LENGTH + CELL_NORMAL_LENGTH)) +
            (model.rowCount() * model.columnCount() * BASE_CELL_VERTEX_LENGTH);
    }

    /**
     * Indices needed: six quads for each of the (rows-1)*(columns-1) cells, matching the six
     * buildElements calls in setup. Example: 3 by 4 gives 6 cells and 36 quads.
     */
    @Override
    public int elementBufferSize(final Model model) {
        return ((model.rowCount() - 1) * (model.columnCount() - 1) *
            ((CUBE_FACE_COUNT * ELEMENT_LENGTH)));
    }

    /**
     * draw uses only the offsets and counts recorded here, so this must run before it. Both
     * buffers are written from their current positions and left after the written data, so they
     * need at least vertexBufferSize and elementBufferSize of room.
     */
    @Override
    public void setup(final Model model,
        final float modelMinY, final float modelMaxY, final float modelReferenceY,
        final float sizeX, final float sizeY, final float sizeZ,
        final FloatBuffer vertexBuffer, final IntBuffer elementBuffer)
    {
        Logger.entering("model: {0}, minValue: {1}, maxValue: {2}, width: {3}, depth: {4}, height: {5}, vertexBuffer: {6}, elementBuffer: {7}",
            model,
            modelMinY, modelMaxY,
            sizeX, sizeY, sizeZ,
            vertexBuffer, elementBuffer);

        final TopoTextureDelegate topoDel = topoTextureDelegate();
        Logger.fine("topoTextureDelegate: {0}", topoDel);
        final TopoTextureDelegate auxTopoDel = auxTopoTextureDelegate();
        Logger.fine("auxTopoTextureDelegate: {0}", auxTopoDel);

        // The delegates get the model and sizes first, so texGenCoefficients below is read only
        // after the main delegate has seen them.
        if (topoDel != null)
            topoDel.setup(model, modelMinY, modelMaxY, sizeX, sizeY, sizeZ);
        if (auxTopoDel != null)
            auxTopoDel.setup(model, modelMinY, modelMaxY, sizeX, sizeY, sizeZ);

        final int m = model.rowCount();
        final int n = model.columnCount();
        final int i = m - 1;
        final int j = n - 1;

        // topCellCount has one entry per column of each of the rows-1 ribbons; baseCellCount has
        // one per grid point.
        final int topCellCount = (m - 1) * n;
        final int baseCellCount = m * n;

        int offset;

        // The buffer position is a float index, and times Float.BYTES it becomes a byte offset.
        // Top vertices start here, base vertices follow all top vertices, and normals follow all
        // base vertices.
        _vertexOffset = offset = (vertexBuffer.position() * Float.BYTES);
        _baseVertexOffset = (offset += topCellCount * TOP_CELL_VERTEX_LENGTH * Float.BYTES);
        _normalOffset = (offset += baseCellCount * BASE_CELL_VERTEX_STRIDE);

        // Texture coordinates come only from the main delegate's coefficients. The aux texture
        // reads the same coordinates on the sides and bottom; without a main delegate they are 0.
        final float[] texGenCoeffs = topoDel != null ? topoDel.texGenCoefficients() : new float[4];
        buildVertices(model, modelMinY, modelMaxY,
            sizeX, sizeY, sizeZ,
            vertexBuffer, m, n, i, j,
            _vertexOffset, _baseVertexOffset, _normalOffset,
            texGenCoeffs);

        _topElementOffset = offset = (elementBuffer.position() * Integer.BYTES);

        /*
         *  used as base offset for base cell vertices
         */
        final int baseCellVertexOffset = topCellCount * TOP_CELL_VERTEX_COUNT;

        // Top quad: front vertices of columns ci and cni, then their rear vertices in reverse.
        _topElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Top
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (tcb + (ci * TOP_CELL_VERTEX_COUNT) + ELEMENT_FRONT_OFFSET);
                p[1] = (tcb + (cni * TOP_CELL_VERTEX_COUNT) + ELEMENT_FRONT_OFFSET);
                p[2] = (tcb + (cni * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
                p[3] = (tcb + (ci * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
            }
        });

        // Each buildElements call appends, so offsets must be assigned in build order: top, front,
        // rear, left, right, bottom. The draw code relies on these offsets, not on field order.
        // Counts are indices; times Integer.BYTES gives byte offsets.
        _frontElementOffset = (offset += _topElementCount * Integer.BYTES);
        // Front wall at the ribbon's lower y, from base points ci and cni of grid row row up to
        // the front top vertices.
        _frontElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Front
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (bcb + ci);
                p[1] = (bcb + cni);
                p[2] = (tcb + (cni * TOP_CELL_VERTEX_COUNT));
                p[3] = (tcb + (ci * TOP_CELL_VERTEX_COUNT));
            }
        });

        _rearElementOffset = (offset += _frontElementCount * Integer.BYTES);
        // Rear wall at yv[row + 1], from the next grid row's base points up to the rear top
        // vertices.
        _rearElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Rear
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (bcbn + cni);
                p[1] = (bcbn + ci);
                p[2] = (tcb + (ci * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
                p[3] = (tcb + (cni * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
            }
        });

        _leftElementOffset = (offset += _rearElementCount * Integer.BYTES);
        // Left wall at xv[ci], across the cell's y range, up to column ci's height.
        _leftElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Left
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (bcbn + ci);
                p[1] = (bcb + ci);
                p[2] = (tcb + (ci * TOP_CELL_VERTEX_COUNT));
                p[3] = (tcb + (ci * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
            }
        });

        _rightElementOffset = (offset += _leftElementCount * Integer.BYTES);
        // Right wall at xv[cni], up to column cni's height, which differs from the left wall's
        // height where the top slopes.
        _rightElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Right
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (bcb + cni);
                p[1] = (bcbn + cni);
                p[2] = (tcb + (cni * TOP_CELL_VERTEX_COUNT) + ELEMENT_REAR_OFFSET);
                p[3] = (tcb + (cni * TOP_CELL_VERTEX_COUNT));
            }
        });

        _bottomElementOffset = (offset += _rightElementCount * Integer.BYTES);
        // Bottom quad on the base grid, from the next grid row back to this one.
        _bottomElementCount = buildElements(elementBuffer, n, i, j, baseCellVertexOffset, new ElementBuilder() {
            // Bottom
            @Override
            public final void build(int[] p, int tcb, int bcb, int bcbn, int ci, int cni) {
                p[0] = (bcbn + ci);
                p[1] = (bcbn + cni);
                p[2] = (bcb + cni);
                p[3] = (bcb + ci);
            }
        });

        Logger.exiting();
    }

    @Override
    public void reshape(int width, int height) {
    }

    @Override
    public void init(final GL2 gl, final OpenGLInfo openGLInfo, final boolean forNewContext) {
        Logger.entering("forNewContext: {0}", forNewContext);

        _openGLInfo = openGLInfo;

        // Each non-null delegate gets init, main ones before aux ones.
        final MaterialDelegate materialDel = materialDelegate();
        final TopoTextureDelegate topoDel = topoTextureDelegate();
        final MaterialDelegate auxMaterialDel = auxMaterialDelegate();
        final TopoTextureDelegate auxTopoDel = auxTopoTextureDelegate();

        if (materialDel != null)
            materialDelegate().init(gl, openGLInfo, forNewContext);
        if (topoDel != null)
            topoDel.init(gl, openGLInfo, forNewContext);
        if (auxMaterialDel != null)
            auxMaterialDelegate().init(gl, openGLInfo, forNewContext);
        if (auxTopoDel != null)
            auxTopoDel.init(gl, openGLInfo, forNewContext);

        Logger.exiting();
    }

    @Override
    public void deinit(GL2 gl) {
        Logger.entering();

        final MaterialDelegate materialDel = materialDelegate();
        final TopoTextureDelegate topoDel = topoTextureDelegate();
        final MaterialDelegate auxMaterialDel = auxMaterialDelegate();
        final TopoTextureDelegate auxTopoDel = auxTopoTextureDelegate();

        if (materialDel != null)
            materialDelegate().deinit(gl);
        if (topoDel != null)
            topoDel.deinit(gl);
        if (auxMaterialDel != null)
            auxMaterialDelegate().deinit(gl);
        if (auxTopoDel != null)
            auxTopoDel.deinit(gl);

        Logger.exiting();
    }

    /**
     * Logs each element through a read-only view whose position is separate from buf's.
     */
    private static void dumpBuffer(FloatBuffer buf) {
        Logger.entering("FloatBuffer");
        FloatBuffer b = buf.asReadOnlyBuffer();
        int limit = b.limit(), i;
        for (i = 0; i < limit; ++i)
            Logger.fine("buffer[{0}]: {1}", i, b.get());
        Logger.exiting();
    }

    private static void dumpBuffer(IntBuffer buf) {
        Logger.entering("IntBuffer");
        IntBuffer b = buf.asReadOnlyBuffer();
        int limit = b.limit(), i;
        for (i = 0; i < limit; ++i)
            Logger.fine("buffer[{0}]: {1}", i, b.get());
        Logger.exiting();
    }

    /**
     * Draws two passes over the same client arrays: the top with the main delegates and per-vertex
     * normals, then the walls and bottom with the aux delegates. Lighting and polygon state are
     * pushed around both passes, and the pop also undoes glShadeModel(GL_FLAT). Delegate calls
     * nest: the main topo finishes before the aux pair begins, and the aux pair finishes before
     * the main material, which keeps attribute pushes such as DefaultSurfaceMaterialDelegate's in
     * stack order.
     */
    @Override
    public void draw(final GL2 gl, MatrixSet unused,
        FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        Logger.entering();

        final MaterialDelegate materialDel = materialDelegate();
        final TopoTextureDelegate topoDel = topoTextureDelegate();
        // Taken once, so each didDraw goes to the delegate whose willDraw ran.
        final MaterialDelegate auxMaterialDel = auxMaterialDelegate();
        final TopoTextureDelegate auxTopoDel = auxTopoTextureDelegate();

        OpenGLInfo.checkGLErrors(gl, "Starting");

        gl.glPushAttrib(GL_LIGHTING_BIT | GL_POLYGON_BIT);
        gl.glShadeModel(GL_FLAT);

        if (materialDel != null)
            materialDel.willDraw(gl);

        if (topoDel != null)
            topoDel.willDraw(gl);

        // The vertex and texture arrays stay enabled for both passes; only the normal array is
        // dropped before the second pass.
        gl.glEnableClientState(GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL_NORMAL_ARRAY);

        prepareVertexBufferForDrawing(gl, vertexBuffer,
            _vertexOffset, _normalOffset);

        // top surface

        drawElements(gl, elementBuffer,
            _topElementOffset, _topElementCount);

        if (topoDel != null)
            topoDel.didDraw(gl);

        if (auxMaterialDel != null)
            auxMaterialDel.willDraw(gl);

        if (auxTopoDel != null)
            auxTopoDel.willDraw(gl);

        // sides, bottom

        gl.glDisableClientState(GL_NORMAL_ARRAY);

        // front

        gl.glNormal3f(0f, -1f, 0f);
        // The normal array is off because wall and bottom indices reach into the base vertices,
        // past the normals, which exist only for top vertices. Each face group instead uses the
        // constant normal set just before its draw.
        drawElements(gl, elementBuffer,
            _frontElementOffset, _frontElementCount);

        // rear

        gl.glNormal3f(0f, 1f, 0f);
        drawElements(gl, elementBuffer,
            _rearElementOffset, _rearElementCount);

        // left

        gl.glNormal3f(-1f, 0f, 0f);
        drawElements(gl, elementBuffer,
            _leftElementOffset, _leftElementCount);

        // right

        gl.glNormal3f(1f, 0f, 0f);
        drawElements(gl, elementBuffer,
            _rightElementOffset, _rightElementCount);

        // bottom

        gl.glNormal3f(0f, 0f, -1f);
        drawElements(gl, elementBuffer,
            _bottomElementOffset, _bottomElementCount);

        gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL_VERTEX_ARRAY);

        // Undone in the reverse of the willDraw order.
        if (auxTopoDel != null)
            auxTopoDel.didDraw(gl);

        if (auxMaterialDel != null)
            auxMaterialDel.didDraw(gl);

        if (materialDel != null)
            materialDel.didDraw(gl);

        gl.glPopAttrib();

        OpenGLInfo.checkGLErrors(gl, "Ending");

        Logger.exiting();
    }

    /**
     * Installs all four delegates as given; any may be null, since each use in this class checks
     * for null.
     */
    public DefaultSolidRibbonSurfacePartRenderer(
        final MaterialDelegate materialDelegate,
        final TopoTextureDelegate topoTextureDelegate,
        final MaterialDelegate auxMaterialDelegate,
        final TopoTextureDelegate auxTopoTextureDelegate)
    {
        setMaterialDelegates(materialDelegate, auxMaterialDelegate);
        setTopoTextureDelegates(topoTextureDelegate, auxTopoTextureDelegate);
    }

    /**
     * The main texture delegate also serves as the source of the aux texture's colors and width;
     * unlike setTopoTextureDelegateAndSource, no topo min or max is copied.
     */
    public DefaultSolidRibbonSurfacePartRenderer(
        final MaterialDelegate materialDelegate,
        final DefaultTopoTextureDelegate topoTextureDelegate)
    {
        this(materialDelegate,
            topoTextureDelegate,
            createAuxSurfaceMaterialDelegate(),
            createAuxTopoTextureDelegate(topoTextureDelegate));
    }

    public DefaultSolidRibbonSurfacePartRenderer(
        final DefaultTopoTextureDelegate topoTextureDelegate)
    {
        this(new DefaultSurfaceMaterialDelegate(),
            topoTextureDelegate,
            createAuxSurfaceMaterialDelegate(),
            createAuxTopoTextureDelegate(topoTextureDelegate));
    }

    public DefaultSolidRibbonSurfacePartRenderer(
        final TopoTextureDelegate topoTextureDelegate,
        final TopoTextureSource topoTextureSource)
    {
        this(new DefaultSurfaceMaterialDelegate(),
            topoTextureDelegate,
            createAuxSurfaceMaterialDelegate(),
            createAuxTopoTextureDelegate(topoTextureSource));
    }

    /**
     * Both textures come from the same spectrum and width, the aux one blended with white.
     */
    public DefaultSolidRibbonSurfacePartRenderer(
        final Color[] spectrum,
        final int preferredTextureWidth)
    {
        this(new DefaultSurfaceMaterialDelegate(),
            new DefaultTopoTextureDelegate(spectrum, preferredTextureWidth),
            createAuxSurfaceMaterialDelegate(),
            createAuxTopoTextureDelegate(spectrum, preferredTextureWidth));
    }

    public DefaultSolidRibbonSurfacePartRenderer(Color[] spectrum) {
        this(spectrum, 0);
    }
}
