package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Draws grid lines over vertices the surface renderer has already written, adding only line
 * indices. Lines follow rows and columns and are split into minor and major by whether the row or
 * column has a tic name.
 */
public class DefaultSheetGridPartRenderer extends AbstractGridPartRenderer implements Constants {
    // Represent the surface renderer cell vertex count.
    private static final int SURFACE_PART_RENDERER_CELL_VERTEX_COUNT = 2;
    // Represent the surface renderer packed vertex stride, in bytes.
    private static final int SURFACE_PART_RENDERER_CELL_VERTEX_STRIDE = Float.BYTES * VERTEX_XYZS_LENGTH;
    // Represent the surface renderer normal stride, in bytes: four three-float normals per vertex.
    private static final int SURFACE_PART_RENDERER_NORMAL_STRIDE = Float.BYTES * NORMAL_LENGTH * 4;
    // Represent an element length.
    private static final int ELEMENT_LENGTH = 2;
    // Internal: The default value used for basisCanvasSize
    private static final int DEFAULT_BASIS_CANVAS_SIZE = 300;
    // Internal: The default value used for lightingEnabled
    private static final boolean DEFAULT_LIGHTING_ENABLED = false;
    // Internal: The default value used for lineWidthsScale
    private static final boolean DEFAULT_LINE_WIDTHS_SCALE = true;
    // Internal: The default value used for lineSmooth
    private static final boolean DEFAULT_LINE_SMOOTH = true;
    // Internal: The default value used for minorGridColor
    private static final Color DEFAULT_MINOR_GRID_LINE_COLOR = Color.WHITE;
    // Internal: The default value used for majorGridColor
    private static final Color DEFAULT_MAJOR_GRID_LINE_COLOR = Color.WHITE;
    // Internal: The default value used for minorGridWidth
    private static final float DEFAULT_MINOR_GRID_LINE_WIDTH = 1.0f;
    // Internal: The default value used for majorGridWidth
    private static final float DEFAULT_MAJOR_GRID_LINE_WIDTH = 2.0f;
    // Internal: The default value used for minorGridMinimumWidth
    private static final float DEFAULT_MINOR_GRID_LINE_MIN_WIDTH = 0.25f;
    // Internal: The default value used for majorGridMinimumWidth
    private static final float DEFAULT_MAJOR_GRID_LINE_MIN_WIDTH = 0.5f;
    // Internal: The default value used for minorGridMaximumWidth
    private static final float DEFAULT_MINOR_GRID_LINE_MAX_WIDTH = 10.0f;
    // Internal: The default value used for majorGridMaximumWidth
    private static final float DEFAULT_MAJOR_GRID_LINE_MAX_WIDTH = 20.0f;

    public final void setBasisCanvasSize(final float size) {
        basisCanvasSize = size;
    }

    public final void setlightingEnabled(final boolean enable) {
        lightingEnabled = enable;
    }

    public final void setLineSmooth(final boolean enable) {
        lineSmooth = enable;
    }

    // Set the minor grid line and load its color bytes.
    public final void setMinorGridLine(final Line line) {
        minorGridLine = line;
        // line must not be null. Its color is converted once here so that every draw reuses the
        // bytes.
        TextureUtil.loadRGBAColorBytes(minorLineRGBAColorBytes, line.color());
    }

    // Set the major grid line and load its color bytes.
    public final void setMajorGridLine(final Line line) {
        majorGridLine = line;
        TextureUtil.loadRGBAColorBytes(majorLineRGBAColorBytes, line.color());
    }

    public final void setMaterialDelegate(final MaterialDelegate delegate) {
        materialDelegate = delegate;
    }

    /**
     * Volatile so that settings changed from another thread are seen by the rendering calls.
     */
    private volatile float basisCanvasSize;
    private volatile boolean lightingEnabled;
    private volatile boolean lineSmooth;
    private volatile Line minorGridLine;
    private volatile Line majorGridLine;
    private volatile MaterialDelegate materialDelegate;

    public float basisCanvasSize() {
        return basisCanvasSize;
    }

    public boolean lightingEnabled() {
        return lightingEnabled;
    }

    public boolean lineSmooth() {
        return lineSmooth;
    }

    public Line minorGridLine() {
        return minorGridLine;
    }

    public Line majorGridLine() {
        return majorGridLine;
    }

    public MaterialDelegate materialDelegate() {
        return materialDelegate;
    }

    // Color byte arrays.
    private final byte[] minorLineRGBAColorBytes = new byte[4];
    private final byte[] majorLineRGBAColorBytes = new byte[4];

    /**
     * Indexes the surface vertices as two per grid point, so point (row, column) is vertex (row *
     * columns + column) * 2. Emits one two-index segment between neighbours along each selected
     * row, then along each selected column. Returns the index count, which is twice the segment
     * count. For 3 rows and 4 columns, all minor, that is 3*3 + 4*2 = 17 segments and 34 indices.
     */
    private static final int buildGridElements(final IntBuffer buffer,
                                               final int rows,
                                               final int columns,
                                               final String[] rowTics,
                                               final String[] columnTics,
                                               final boolean isMajor) {
        // Initialize the elements array.
        final int[] elements = new int[ELEMENT_LENGTH];
        // Index the column elements.
        final int rings = rows - 1;
        final int stacks = columns - 1;
        int count = 0;
        // Process all ring intervals.
        for (int ring = 0; ring < rows; ring++) {
            // Specify elements only for major (or minor) intervals
            if (DefaultModel.haveNameAtIndex(rowTics, ring) == isMajor) {
                // Fetch the first vertex in the ring
                int vertex = ring * columns * SURFACE_PART_RENDERER_CELL_VERTEX_COUNT;
                // Process all stacks intervals
                for (int stack = 0; stack < stacks; stack++) {
                    // Emit the segment
                    elements[0] = vertex;
                    // Steps to the next column's vertex within the same row.
                    vertex += SURFACE_PART_RENDERER_CELL_VERTEX_COUNT;
                    elements[1] = vertex;
                    buffer.put(elements);
                    ++count;
                }
            }
        }
        // Process all stack intervals.
        for (int stack = 0; stack < columns; stack++) {
            // Specify elements only for major (or minor) intervals
            if (DefaultModel.haveNameAtIndex(columnTics, stack) == isMajor) {
                // Fetch the first vertex in the stack
                int vertex = stack * SURFACE_PART_RENDERER_CELL_VERTEX_COUNT;
                // Process all rings intervals
                for (int ring = 0; ring < rings; ring++) {
                    // Emit the segment
                    elements[0] = vertex;
                    // Steps down one whole row, columns * 2 vertices. With 4 columns, column 2
                    // visits 4, 12 and 20.
                    vertex += columns * SURFACE_PART_RENDERER_CELL_VERTEX_COUNT;
                    elements[1] = vertex;
                    buffer.put(elements);
                    ++count;
                }
            }
        }
        return count * 2;
    }

    @Override
    public int vertexBufferSize(final Model model) {
        // Writes no vertices; it draws from those of the surface renderer.
        return 0;
    }

    @Override
    public int elementBufferSize(final Model model) {
        final int rows = model.rowCount();
        final int columns = model.columnCount();
        // Total number of edges in graph is 2*(x*y) but
        // we need to remove edges along the boundary.
        return (2 * (rows * columns) - (rows + columns)) * ELEMENT_LENGTH;
    }

    private volatile int vertexBufferOffset;
    private volatile int minorGridElementBufferOffset;
    private volatile int majorGridElementBufferOffset;
    private volatile int minorGridElementCount;
    private volatile int majorGridElementCount;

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
        // Retain the positions. The normals are the surface's, which follow its vertices at the
        // buffer start.
        vertexBufferOffset = model.rowCount() * model.columnCount() *
                             SURFACE_PART_RENDERER_CELL_VERTEX_COUNT *
                             SURFACE_PART_RENDERER_CELL_VERTEX_STRIDE;
        // Recorded in bytes before the minor pass advances the position.
        minorGridElementBufferOffset = elementBuffer.position() * Integer.BYTES;
        // Fetch the row and column count.
        final int rows = model.rowCount();
        final int columns = model.columnCount();
        // Fetch the row and column names.
        final String[] rowNames = model.rowNames();
        final String[] columnNames = model.columnNames();
        // Fill in the minor grid tics.
        minorGridElementCount = buildGridElements(elementBuffer,
                                             rows, columns,
                                             rowNames, columnNames,
                                             false);
        // Major indices follow the minor ones in the same buffer, so their byte offset can only be
        // computed after the minor pass has returned its count.
        majorGridElementBufferOffset = minorGridElementBufferOffset +
                                       minorGridElementCount * Integer.BYTES;
        // Fill in the major grid tics.
        majorGridElementCount = buildGridElements(elementBuffer,
                                             rows, columns,
                                             rowNames, columnNames,
                                             true);
    }

    private OpenGLInfo openGLInfo;

    @Override
    public void init(final GL2 gl, final OpenGLInfo openGLInfo,
                     final boolean forNewContext) {
        Logger.entering("forNewContext: {0}", forNewContext);
        // Retain the openGL information.
        this.openGLInfo = openGLInfo;
        Logger.exiting();
    }

    @Override
    public void deinit(final GL2 gl) {
        Logger.entering();
        Logger.exiting();
    }

    /**
     * Must be paired with didDrawGrids, which pops the attributes pushed here and disables the
     * client states enabled here.
     */
    @Override
    public void willDrawGrids(final GL2 gl, final MatrixSet matrixSet,
                              final FloatBuffer vertexBuffer,
                              final IntBuffer elementBuffer) {
        // Enable the necessary GL Client execution states.
        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        // Configure the GL Client pipeline
        if (vertexBuffer == null) {
            // Positions use the surface vertex stride from the buffer start. Normals are read
            // with the surface normal stride from the offset recorded in setup.
            gl.glVertexPointer(3, GL2.GL_FLOAT,
                               SURFACE_PART_RENDERER_CELL_VERTEX_STRIDE,
                               0L);
            gl.glNormalPointer(GL2.GL_FLOAT, SURFACE_PART_RENDERER_NORMAL_STRIDE,
                               vertexBufferOffset);
        } else {
            gl.glVertexPointer(3, GL2.GL_FLOAT,
                               SURFACE_PART_RENDERER_CELL_VERTEX_STRIDE,
                               vertexBuffer);
            // Set position to normal offset
            final int position = vertexBuffer.position();
            vertexBuffer.position(vertexBufferOffset / Float.BYTES);
            gl.glNormalPointer(GL2.GL_FLOAT, SURFACE_PART_RENDERER_NORMAL_STRIDE,
                               vertexBuffer);
            vertexBuffer.position(position);
        }
        // Save the attributes.
        final int attributeBits =
            GL2.GL_CURRENT_BIT | GL2.GL_LINE_BIT |
            GL2.GL_LIGHTING_BIT | GL2.GL_DEPTH_BUFFER_BIT;
        // The current, line, lighting and depth bits cover the color, line width and smoothing,
        // lighting enable and depth mask changed for the grid draws.
        gl.glPushAttrib(attributeBits);
        // Disable depth buffer writes
        gl.glDepthMask(false);
        // Enable or disable line smoothing.
        if (lineSmooth) {
            gl.glEnable(GL2.GL_LINE_SMOOTH);
        } else {
            gl.glDisable(GL2.GL_LINE_SMOOTH);
        }
        if (lightingEnabled()) {
            // Lighting needs a material delegate. The constructor sets none, so
            // setMaterialDelegate must be called before lighting is enabled.
            materialDelegate.willDraw(gl);
        } else {
            gl.glDisable(GL2.GL_LIGHTING);
        }
    }

    @Override
    public void drawMinorGrid(final GL2 gl, final MatrixSet matrixSet,
                   final FloatBuffer vertexBuffer,
                   final IntBuffer elementBuffer) {
        // The minor and major grids read separate ranges of the same element buffer.
        drawGrid(gl,
                 minorLineRGBAColorBytes,
                 minorGridLine,
                 lineWidthScale,
                 minorGridElementCount,
                 elementBuffer,
                 minorGridElementBufferOffset);
    }

    @Override
    public void drawMajorGrid(final GL2 gl, final MatrixSet matrixSet,
                   final FloatBuffer vertexBuffer,
                   final IntBuffer elementBuffer) {
        drawGrid(gl,
                 majorLineRGBAColorBytes,
                 majorGridLine,
                 lineWidthScale,
                 majorGridElementCount,
                 elementBuffer,
                 majorGridElementBufferOffset);
    }

    @Override
    public void didDrawGrids(final GL2 gl, final MatrixSet matrixSet,
                             final FloatBuffer vertexBuffer,
                             final IntBuffer elementBuffer) {
        // Finish the material, if lighting.
        if (lightingEnabled()) {
            materialDelegate.didDraw(gl);
        }
        // Restore the attributes.
        gl.glPopAttrib();
        // Reset  the GL execution states
        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
    }

    private float lineWidthScale;
    @Override
    public void reshape(final int width, final int height) {
        // The scale is the smaller canvas side over basisCanvasSize; a 600 x 450 canvas with the
        // default 300 gives 1.5. Until reshape runs, the scale is 0.
        lineWidthScale = Math.min(width, height) / basisCanvasSize();
        Logger.fine("lineWidthScale: {0}", lineWidthScale);
    }


    /**
     * Defaults are lighting off, smoothing on and a basis of 300. Minor lines are white, width 1,
     * limited to 0.25 through 10. Major lines are white, width 2, limited to 0.5 through 20.
     */
    public DefaultSheetGridPartRenderer() {
        // Initialize the parameters.
        setBasisCanvasSize(DEFAULT_BASIS_CANVAS_SIZE);
        setlightingEnabled(DEFAULT_LIGHTING_ENABLED);
        setLineSmooth(DEFAULT_LINE_SMOOTH);
        // Initialize the line parameters.
        setMinorGridLine(new DefaultLine(DEFAULT_MINOR_GRID_LINE_COLOR,
                                         DEFAULT_MINOR_GRID_LINE_WIDTH,
                                         DEFAULT_MINOR_GRID_LINE_MIN_WIDTH,
                                         DEFAULT_MINOR_GRID_LINE_MAX_WIDTH));
        setMajorGridLine(new DefaultLine(DEFAULT_MAJOR_GRID_LINE_COLOR,
                                         DEFAULT_MAJOR_GRID_LINE_WIDTH,
                                         DEFAULT_MAJOR_GRID_LINE_MIN_WIDTH,
                                         DEFAULT_MAJOR_GRID_LINE_MAX_WIDTH));
    }

    @Override
    public String toString() {
        return super.toString() + "[" +
               "basisCanvasSize=" + basisCanvasSize +
               ",lightingEnabled=" + lightingEnabled +
               ",lineSmooth=" + lineSmooth +
               ",minorGridLine=" + minorGridLine +
               ",majorGridLine=" + majorGridLine +
               ",materialDelegate=" + materialDelegate +
               "]";
    }
}
