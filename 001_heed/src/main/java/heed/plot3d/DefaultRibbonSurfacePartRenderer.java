package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.VectorMath;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Renders the surface as ribbons. Each ring between two model rows becomes a strip at the first
 * row's heights, stepped along x. Every column adds one cell of two vertices: the base at the
 * ring's y and the rear at the next row's y. The quads are drawn twice, once for each facing.
 */
public class DefaultRibbonSurfacePartRenderer implements Constants, PartRenderer, TopoRenderer {
    // Represent a single (flat-shaded) packed vertex: three coords, one
    // TexGen coordinate and three normal components.
    private static final int PACKED_VERTEX_LENGTH = 3 + 4;
    // Represent a single (flat-shaded) packed vertex stride: one packed
    // vertex of floats.
    private static final int PACKED_VERTEX_STRIDE = Float.BYTES *
                                                    PACKED_VERTEX_LENGTH;
    // Represent a cell vertex count
    private static final int CELL_VERTEX_COUNT = 2;
    // The cell vertex length is the 2 packed vertices.
    private static final int CELL_VERTEX_LENGTH = CELL_VERTEX_COUNT *
                                                  PACKED_VERTEX_LENGTH;
    // Represent an element length.
    private static final int ELEMENT_LENGTH = 4;
    // Represent a cell base vertex index.
    private static final int BASE_VERTEX_OFFSET = 0;
    // Represent a cell rear vertex index.
    private static final int REAR_VERTEX_OFFSET = 1;

    // Return the cell vertex stride, in units of bytes.
    public static final int cellVertexStride() {
        return PACKED_VERTEX_STRIDE;
    }

    // Return the cell vertex count, in units of vertices, not floats.
    public static final int cellVertexCount() {
        return CELL_VERTEX_COUNT;
    }

    /**
     * Returns count evenly spaced values from 0 through length. Both ends are assigned directly,
     * so the last value is exactly length rather than last * step. For count 5 and length 2 this
     * gives 0, 0.5, 1, 1.5 and 2. With count 1 the step divides by zero, but the loop does not
     * run, and the single entry ends as length because it is written last.
     */
    private static final float[] buildGridArray(final int count,
                                                final float length) {
        final int last = count - 1;
        final float step = length / last;
        final float[] array = new float[count];
        array[0] = 0.0f;
        array[last] = length;
        for (int index = 1; index < last; index++) {
            array[index] = index * step;
        }
        return array;
    }

    /**
     * Writes rings * columns cells, each two packed vertices of seven floats. The buffer therefore
     * needs CELL_VERTEX_LENGTH * rings * columns free floats, which matches vertexBufferSize. Each
     * row read by rowAtIndex must hold at least columns values, because values[segments] is read.
     */
    private static final void buildVertices(final Model model,
                                            final float minimum,
                                            final float maximum,
                                            final float width,
                                            final float depth,
                                            final float height,
                                            final FloatBuffer buffer,
                                            final int rows,
                                            final int columns,
                                            final int rings,
                                            final int segments,
                                            final float[] sCoef) {
        Logger.entering();
        // Set the unit x, unit y, and scaled unit z
        final float unitX = width / segments;
        final float unitY = depth / rings;
        // Maps minimum to 0 and maximum to height. With minimum 10, maximum 30 and height 2, unitZ
        // is 0.1 and offsetZ is -1, so a value of 20 lands at z 1. Equal minimum and maximum make
        // the scale infinite.
        final float unitZ = height / (maximum - minimum);
        final float offsetZ = -minimum * unitZ;
        // Initialize the coordinate arrays.
        final float[] xCoords = buildGridArray(columns, width);
        final float[] yCoords = buildGridArray(rows, depth);
        // Initialize the packed coordinates (x, y, z and texture s) and
        // normal arrays.
        final float[] packed = new float[4];
        // Both scratch arrays are reused for every vertex. Together they form the seven floats of
        // one packed vertex, and each put copies their current contents into the buffer.
        final float[] normal = new float[3];
        // Write vertices, one strip at a time.
        for (int ring = 0; ring < rings; ring++) {
            // Fetch the values for the current ring
            final float[] values = model.rowAtIndex(ring);
            // Process all the segments.
            for (int segment = 0; segment < segments; segment++) {
                final float x = xCoords[segment];
                final float y = yCoords[ring];
                final float z = (values[segment] * unitZ) + offsetZ;
                // The normal below is built from the edge to the next column (unitX, 0, nextZ - z)
                // and the edge to the next ring (0, unitY, 0). It follows this segment's slope
                // along x only.
                final float nextZ = (values[segment + 1] * unitZ) + offsetZ;

                packed[0] = x;
                packed[1] = y;
                packed[2] = z;
                // s evaluates the texGen plane a*x + b*y + c*z + d on the CPU, using the
                // delegate's four coefficients.
                packed[3] = sCoef[0] * x + sCoef[1] * y + sCoef[2] * z + sCoef[3];

                // Build the normal
                VectorMath.normal(normal,
                                  unitX, 0.0f, nextZ - z,
                                  0.0f, unitY, 0.0f);

                // Write the base vertex.
                buffer.put(packed);
                buffer.put(normal);
                // Write the rear vertex.
                packed[1] = yCoords[ring + 1];
                buffer.put(packed);
                buffer.put(normal);
            }
            // Write the last column, reusing the last normal.
            {
                // The last column has no next value to slope toward, so its cell reuses the normal
                // left by the final segment. With a single column the loop never runs, and that
                // normal is still the zero vector it was created with.
                final float x = xCoords[segments];
                final float y = yCoords[ring];
                final float z = (values[segments] * unitZ) + offsetZ;

                packed[0] = x;
                packed[1] = y;
                packed[2] = z;
                packed[3] = sCoef[0] * x + sCoef[1] * y + sCoef[2] * z + sCoef[3];
            }
            buffer.put(packed);
            buffer.put(normal);
            packed[1] = yCoords[ring + 1];
            buffer.put(packed);
            buffer.put(normal);
        }
        Logger.exiting();
    }

    /**
     * Emits one quad per segment of each ring, joining the base and rear vertices of cell segment
     * and cell segment + 1. cellBase is the vertex count of one ring, two per column. With
     * cellBase 8, ring 1 and segment 2 give ringBase + 4, + 6, + 7 and + 5, where ringBase =
     * indexBase + 8. Returns the number of ints written, which is the index count used for
     * drawing.
     */
    private static final int buildElements(final IntBuffer buffer,
                                           final int rings,
                                           final int segments,
                                           final int indexBase,
                                           final int cellBase) {
        Logger.entering();
        // Initialize the elements array.
        final int[] elements = new int[ELEMENT_LENGTH];
        // Process all rings
        for (int ring = 0; ring < rings; ring++) {
            // Compute the ring base
            final int ringBase = indexBase + ring * cellBase;
            // Process all segments
            for (int segment = 0; segment < segments; segment++) {
                // Build the elements quad
                final int nextSegment = segment + 1;
                // The order base, next base, next rear, rear runs +x then +y, which is
                // counterclockwise seen from +z. Under flat shading, an OpenGL quad takes its
                // normal from its fourth vertex: the rear vertex of this segment, which carries
                // this segment's normal.
                elements[0] = ringBase + segment * CELL_VERTEX_COUNT +
                              BASE_VERTEX_OFFSET;
                elements[1] = ringBase + nextSegment * CELL_VERTEX_COUNT +
                              BASE_VERTEX_OFFSET;
                elements[2] = ringBase + nextSegment * CELL_VERTEX_COUNT +
                              REAR_VERTEX_OFFSET;
                elements[3] = ringBase + segment * CELL_VERTEX_COUNT +
                              REAR_VERTEX_OFFSET;
                // Write the elements
                buffer.put(elements);
            }
        }
        Logger.exiting(rings * segments * ELEMENT_LENGTH);
        return rings * segments * ELEMENT_LENGTH;
    }

    /**
     * With a null buffer, the pointers are byte offsets into the bound array buffer. Otherwise
     * they address the client buffer starting at its current position, so offset is turned back
     * into a float index and the caller's position is restored afterwards.
     */
    private static final void prepareVertexBufferForDrawing(final GL2 gl,
                                                            final FloatBuffer
                                                            buffer,
                                                            final int offset) {
        Logger.entering();
        if (buffer == null) {
            gl.glVertexPointer(3, GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                               offset);
            gl.glTexCoordPointer(1, GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                                 offset + Float.BYTES * 3);
            gl.glNormalPointer(GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                               offset + Float.BYTES * 4);
        } else {
            final int position = buffer.position();
            // Set position to vertices, which is start of buffer.
            buffer.position(offset / Float.BYTES);
            gl.glVertexPointer(3, GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                               buffer);
            // Need buffer position to be passed as the arg: s is float 3, the normal float 4.
            buffer.position(offset / Float.BYTES + 3);
            gl.glTexCoordPointer(1, GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                                 buffer);
            buffer.position(offset / Float.BYTES + 4);
            gl.glNormalPointer(GL2.GL_FLOAT, PACKED_VERTEX_STRIDE,
                               buffer);
            // Return the buffer to its position.
            buffer.position(position);
        }
        Logger.exiting();
    }

    /**
     * With a null buffer, offset is a byte offset into the bound element buffer. Otherwise offset
     * / Integer.BYTES becomes the start position, and the caller's position is restored
     * afterwards. count is the number of indices, four per quad.
     */
    private static final void drawElements(final GL2 gl,
                                           final IntBuffer buffer,
                                           final int offset,
                                           final int count) {
        Logger.entering();
        if (buffer == null) {
            gl.glDrawElements(GL2.GL_QUADS, count,
                              GL2.GL_UNSIGNED_INT, offset);
        } else {
            final int position = buffer.position();
            // Set position to offset, but translate to Ints
            buffer.position(offset / Integer.BYTES);
            gl.glDrawElements(GL2.GL_QUADS, count,
                              GL2.GL_UNSIGNED_INT, buffer);
            // Return the buffer to its position.
            buffer.position(position);

        }
        Logger.exiting();
    }

    /**
     * Volatile so that a delegate set from another thread is seen by the rendering calls.
     */
    private volatile TopoTextureDelegate topoTextureDelegate;
    private volatile MaterialDelegate materialDelegate;

    public final void setTopoTextureDelegate(final TopoTextureDelegate delegate) {
        topoTextureDelegate = delegate;
    }

    public final void setMaterialDelegate(final MaterialDelegate delegate) {
        materialDelegate = delegate;
    }

    public TopoTextureDelegate topoTextureDelegate() {
        return topoTextureDelegate;
    }

    public MaterialDelegate materialDelegate() {
        return materialDelegate;
    }

    @Override
    public final void setTopoTextureDelegateAndSource(final TopoTextureDelegate delegate,
                                                final TopoTextureSource source) {
        setTopoTextureDelegate(delegate);
        // source unused for this topo renderer.
    }

    @Override
    public int vertexBufferSize(final Model model) {
        // Size in floats: two seven-float vertices for every column of every ring. A 3 x 4 model
        // needs 14 * 2 * 4 = 112 floats.
        return CELL_VERTEX_LENGTH * (model.rowCount() - 1) * model.columnCount();
    }

    @Override
    public int elementBufferSize(final Model model) {
        // Size in ints: four indices per cell quad. A 3 x 4 model needs 2 * 3 * 4 = 24.
        return (model.rowCount() - 1) * (model.columnCount() - 1) * ELEMENT_LENGTH;
    }


    private volatile int vertexBufferOffset;
    private volatile int elementBufferOffset;
    private volatile int elementCount;

    @Override
    public void setup(final Model model,
                      final float minimum,
                      final float maximum,
                      final float referenceValue,
                      final float width,
                      final float depth,
                      final float height,
                      final FloatBuffer vertexBuffer,
                      final IntBuffer elementBuffer) {
        Logger.entering("model: {0}, minValue: {1}, maxValue: {2}, width: {3}, depth: {4}, height: {5}, vertexBuffer: {6}, elementBuffer: {7}", model, minimum, maximum, width, depth, height, vertexBuffer, elementBuffer);
        // Set the naive parameters.
        final TopoTextureDelegate delegate = topoTextureDelegate();
        if (delegate != null) {
            delegate.setup(model, minimum, maximum, width, depth, height);
        }
        final int rowCount = model.rowCount();
        final int columnCount = model.columnCount();
        final int segments = columnCount - 1;
        final int rings = rowCount - 1;
        // Position the buffers.
        vertexBufferOffset = vertexBuffer.position() * Float.BYTES;
        elementBufferOffset = elementBuffer.position() * Integer.BYTES;
        // Compute the texGen S coefficients; without a delegate nothing reads s.
        final float sCoef[] = delegate != null ? delegate.texGenCoefficients() : new float[4];
        Logger.fine("texGenCoefficients: {0}", Arrays.toString(sCoef));
        // Create, initialize, and finish the vertex buffer.
        buildVertices(model,
                      minimum, maximum,
                      width, depth, height,
                      vertexBuffer, rowCount, columnCount,
                      rings, segments,
                      sCoef);
        // Create, initialize, and finish the element buffer. The indices count from the vertex
        // pointer, which already starts at vertexBufferOffset.
        elementCount = buildElements(elementBuffer, rings, segments,
                                     0, cellVertexCount() * columnCount);
        Logger.exiting();
    }

    @Override
    public void init(final GL2 gl, final OpenGLInfo openGLInfo,
                     final boolean forNewContext) {
        Logger.entering();
        // Retain the openGL information.
        this.openGLInfo = openGLInfo;
        // Chain.
        final TopoTextureDelegate delegate = topoTextureDelegate();
        final MaterialDelegate material = materialDelegate();
        if (delegate != null) {
            delegate.init(gl, openGLInfo, forNewContext);
        }
        if (material != null) {
            materialDelegate().init(gl, openGLInfo, forNewContext);
        }
        Logger.exiting();
    }

    @Override
    public void deinit(final GL2 gl) {
        Logger.entering();
        // Chain.
        final TopoTextureDelegate delegate = topoTextureDelegate();
        final MaterialDelegate material = materialDelegate();
        if (delegate != null) {
            delegate.deinit(gl);
        }
        if (material != null) {
            materialDelegate().deinit(gl);
        }
        Logger.exiting();
    }

    private OpenGLInfo openGLInfo;

    @Override
    public void draw(final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer) {
        Logger.entering();
        // Fetch the delegates
        final TopoTextureDelegate delegate = topoTextureDelegate();
        final MaterialDelegate material = materialDelegate();
        // Confirm that there is no error in the pipeline.
        OpenGLInfo.checkGLErrors(gl, "Starting");
        // Set the attributes.
        gl.glPushAttrib(GL2.GL_LIGHTING_BIT | GL2.GL_POLYGON_BIT);
        gl.glShadeModel(GL2.GL_FLAT);
        // Let the delegates set up their state.
        if (delegate != null) {
            delegate.willDraw(gl);
        }
        if (material != null) {
            material.willDraw(gl);
        }
        // Enable the vertex array client states
        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        // The same pointers and indices serve two passes. The first uses the current cull face.
        // The second culls front faces and uses a negative polygon offset, so back sides are drawn
        // slightly nearer the viewer.
        gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        // Prepare the buffer for rendering
        prepareVertexBufferForDrawing(gl, vertexBuffer, vertexBufferOffset);
        // Now draw front faces
        drawElements(gl, elementBuffer, elementBufferOffset, elementCount);
        // Switch to draw back faces. The back-face pass pushes and pops its own polygon state:
        // the delegates' inner pops may leave the outer pop restoring nothing on some drivers.
        gl.glPushAttrib(GL2.GL_POLYGON_BIT);
        gl.glCullFace(GL2.GL_FRONT);
        // Lower the polygonOffset.
        gl.glPolygonOffset(-1.0f, -1.0f);
        // Now draw back faces.
        drawElements(gl, elementBuffer, elementBufferOffset, elementCount);
        gl.glPopAttrib();
        // Reset the client state.
        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        // Delegates are finished in the reverse of the order they were started, so their state
        // changes nest.
        if (material != null) {
            material.didDraw(gl);
        }
        if (delegate != null) {
            delegate.didDraw(gl);
        }
        // Restore the attributes.
        gl.glPopAttrib();
        // Confirm that there is no error in the pipeline.
        OpenGLInfo.checkGLErrors(gl, "Ending");
        Logger.exiting();
    }

    @Override
    public void reshape(int width, int height) {
    }

    // Construct with material and topography texture delegates.
    public DefaultRibbonSurfacePartRenderer(MaterialDelegate materialDelegate,
                                            TopoTextureDelegate topoTextureDelegate) {
        setMaterialDelegate(materialDelegate);
        setTopoTextureDelegate(topoTextureDelegate);
    }

    // Construct with a topography texture delegate and the default material.
    public DefaultRibbonSurfacePartRenderer(TopoTextureDelegate topoTextureDelegate) {
        // Uses a new default surface material.
        this(new DefaultSurfaceMaterialDelegate(),
             topoTextureDelegate);
    }

    // Construct with texture colors and texture size
    public DefaultRibbonSurfacePartRenderer(final Color[] colors, final int size) {
        this(new DefaultSurfaceMaterialDelegate(),
             new DefaultTopoTextureDelegate(colors, size));
    }

    // Construct with texture colors
    public DefaultRibbonSurfacePartRenderer(final Color[] colors) {
        this(new DefaultSurfaceMaterialDelegate(),
             new DefaultTopoTextureDelegate(colors));
    }
}
