/*
 * Builds index lists that draw grid lines over a ribbon surface from the surface's own vertices
 * and normals, then draws them with fixed-function OpenGL. setup writes three consecutive index
 * runs into the shared element buffer: row-direction segments, then segments for columns without a
 * name, then segments for named columns. It records each run's byte offset and index count, and
 * where the surface normals sit. A frame calls willDrawGrids, then drawMinorGrid and
 * drawMajorGrid, then didDrawGrids, because the first sets the array pointers and pushes line,
 * lighting and colour state that the last pops. reshape sets the line width scale, and the setters
 * fill reusable colour bytes that drawing hands to drawGrid.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The {@code DefaultRibbonGridPartRenderer} class draws the grid lines of a ribbon surface.
 * <p>
 * The grid lines reuse the vertices of the surface part renderer. When lighting is enabled, the
 * material delegate is asked to set up the material used for the lines.
 * <p>
 * There are up to three grid lines that are defined for this implementation:
 * <ul>
 * <li>horizontal minor (line segments are drawn along the rows of every cell)</li>
 * <li>vertical minor (line segments are drawn for those columns which have undefined column names)</li>
 * <li>major (line segments are drawn for those columns which have defined column names)</li>
 * </ul>
 * Different line widths and colors can be defined for these three line types. Line widths are
 * scaled by the ratio of the smaller canvas dimension to the basis canvas size.
 *
 * @see GridPartRenderer
 */
public class DefaultRibbonGridPartRenderer extends AbstractGridPartRenderer implements Constants {
    //----------------------------------------------------
    // Static Data Members
    //----------------------------------------------------
    private static final int ELEMENT_LENGTH = 2;

    // Byte offset of the normal in a surface vertex that holds one, after x, y, z and s.
    private static final int SURFACE_VERTEX_NORMAL_OFFSET = Float.BYTES * VERTEX_XYZS_LENGTH;

    private static final int UNIQUE_EDGES_PER_CELL = 3;

    private static final int LINES_PER_ROW = 2;

    /**
     * A canvas whose smaller side is this many pixels gives a line width scale of 1; reshape
     * divides the smaller canvas side by this value.
     */
    private static final int DEFAULT_BASIS_CANVAS_SIZE = 300;

    private static final boolean DEFAULT_LIGHTING_ENABLED = false;

    private static final boolean DEFAULT_LINE_SMOOTH = true;

    /**
     * All three line types default to white and differ only in width.
     */
    private static final Color DEFAULT_HORIZONTAL_MINOR_GRID_LINE_COLOR = Color.WHITE;

    private static final Color DEFAULT_VERTICAL_MINOR_GRID_LINE_COLOR = Color.WHITE;

    private static final Color DEFAULT_MAJOR_GRID_LINE_COLOR = Color.WHITE;

    /**
     * Each minimum width below is a quarter of its default and each maximum ten times it: 0.125
     * and 5 for 0.5, 0.25 and 10 for 1, 0.5 and 20 for 2.
     */
    private static final float DEFAULT_HORIZONTAL_MINOR_GRID_LINE_WIDTH = 0.5f;

    private static final float DEFAULT_VERTICAL_MINOR_GRID_LINE_WIDTH = 1.0f;

    private static final float DEFAULT_MAJOR_GRID_LINE_WIDTH = 2.0f;

    private static final float DEFAULT_HORIZONTAL_MINOR_GRID_LINE_MIN_WIDTH = 0.125f;

    private static final float DEFAULT_VERTICAL_MINOR_GRID_LINE_MIN_WIDTH = 0.25f;

    private static final float DEFAULT_MAJOR_GRID_LINE_MIN_WIDTH = 0.5f;

    private static final float DEFAULT_HORIZONTAL_MINOR_GRID_LINE_MAX_WIDTH = 5.0f;

    private static final float DEFAULT_VERTICAL_MINOR_GRID_LINE_MAX_WIDTH = 10.0f;

    private static final float DEFAULT_MAJOR_GRID_LINE_MAX_WIDTH = 20.0f;
    //----------------------------------------------------
    // Building Grid Elements
    //----------------------------------------------------
    // Emits one segment per row gap for every column whose name presence equals majorOnly
    private static int buildVerticalGridElements(
            IntBuffer elementBuffer,
            int rowCount,
            int columnCount,
            String[] rowNames,
            String[] columnNames,
            int cellVertexCount,
            boolean majorOnly) {

        // One scratch pair is refilled for every segment; IntBuffer.put copies its contents, so
        // reusing the array does not alter segments already written.
        int[] columnElements = new int[ ELEMENT_LENGTH ];
        int uColumn;
        int uRow;
        int columnCount_1 = columnCount - 1;
        int rowCount_1 = rowCount - 1;
        // Index distance between the same column in consecutive rows, since cells are laid out row
        // by row with cellVertexCount vertices each.
        int columnCountCellVertexCount = columnCount * cellVertexCount;
        int elementCount = 0;

        for( uColumn=0; uColumn < columnCount; uColumn++ ) {
            // Named columns go to the major run and unnamed ones to the vertical minor run, so
            // across the two calls each column is emitted exactly once.
            if( DefaultModel.haveNameAtIndex( columnNames, uColumn ) == majorOnly ) {
                int vertexIndex = uColumn * cellVertexCount;

                // Only rowCount - 1 rows of cells are indexed; with one row or none the inner loop
                // emits nothing.
                for( uRow=0; uRow < rowCount_1; uRow++ ) {
                    // Cell (uRow, uColumn) starts at uColumn * cellVertexCount + uRow *
                    // columnCount * cellVertexCount; with columnCount 3 and cellVertexCount 4, row
                    // 1, column 2 gives 8 + 12 = 20.
                    int k = vertexIndex + uRow * columnCountCellVertexCount;

                    // The segment joins the cell's first two vertices, k and k + 1, for example 20
                    // and 21.
                    columnElements[ 0 ] = k;
                    columnElements[ 1 ] = k + 1;
                    elementBuffer.put( columnElements );

                    elementCount++;
                }
            }
        }

        // Returns a count of indices, not segments; setup multiplies it by Integer.BYTES to place
        // the next run.
        return( elementCount * ELEMENT_LENGTH );
    }

    // Emits two segments per cell, connecting each cell to its neighbour in the next column
    private static int buildHorizontalMinorGridElements(
            IntBuffer elementBuffer,
            int rowCount,
            int columnCount,
            String[] rowNames,
            String[] columnNames,
            int cellVertexCount) {

        int column; int row; int k;
        int[] rowElements = new int[ ELEMENT_LENGTH ];
        int columnCount_1 = columnCount - 1;
        int rowCount_1 = rowCount - 1;
        int columnCountCellVertexCount = columnCount * cellVertexCount;

        // Walks the same rowCount - 1 rows of cells; the last column has no right neighbour, so
        // columns stop at columnCount - 1.
        for( row=0; row < rowCount_1; row++ ) {
            int baseVertexIndex = row * columnCountCellVertexCount;

            for( column=0; column < columnCount_1; column++ ) {
                k = baseVertexIndex + column * cellVertexCount;

                // Joins this cell's first vertex to the first vertex of the next column's cell,
                // which starts cellVertexCount indices later; with cellVertexCount 4, index 20
                // pairs with 24.
                rowElements[ 0 ] = k;
                rowElements[ 1 ] = k + cellVertexCount;
                elementBuffer.put( rowElements );

                // Incrementing both ends gives the matching segment between the two cells' second
                // vertices, 21 to 25 in the same example.
                rowElements[ 0 ]++; rowElements[ 1 ]++;
                elementBuffer.put( rowElements );
            }
        }

        // The count is computed to match the loops: rowCount 3 and columnCount 4 give 2 * 3 * 2
        // segments, which is 24 indices; one column gives 0.
        return( rowCount_1 * columnCount_1 * 2 * ELEMENT_LENGTH );
    }

    /**
     * Vertical minor run: the columns that have no name.
     */
    private static int buildVerticalMinorGridElements(
            IntBuffer elementBuffer,
            int rowCount,
            int columnCount,
            String[] rowNames,
            String[] columnNames,
            int cellVertexCount) {

        return(
            buildVerticalGridElements(
                elementBuffer,
                rowCount,
                columnCount,
                rowNames,
                columnNames,
                cellVertexCount,
                false
            )
        );
    }

    /**
     * Major run: the columns that have a name.
     */
    private static int buildMajorGridElements(
            IntBuffer elementBuffer,
            int rowCount,
            int columnCount,
            String[] rowNames,
            String[] columnNames,
            int cellVertexCount) {

        return(
            buildVerticalGridElements(
                elementBuffer,
                rowCount,
                columnCount,
                rowNames,
                columnNames,
                cellVertexCount,
                true
            )
        );
    }

    //----------------------------------------------------
    // Instance Data Members
    //----------------------------------------------------
    private final byte[] horizontalMinorGridLineRGBAColorBytes     = { 0, 0, 0, 0 };
    /**
     * Together with the horizontal array above, these hold each line type's RGBA colour bytes,
     * overwritten in place by the matching setter; a setter given null leaves the previous bytes
     * unchanged.
     */
    private final byte[] verticalMinorGridLineRGBAColorBytes       = { 0, 0, 0, 0 };
    private final byte[] majorGridLineRGBAColorBytes               = { 0, 0, 0, 0 };

    //----------------------------------------------------
    // Instance Data Members - Surface Part Renderer Layout
    //----------------------------------------------------
    private final int surfacePartRendererCellVertexCount;
    /**
     * Byte distance between surface vertices, used as the vertex pointer stride and to decide in
     * setup where the normals are; both layout values are fixed at construction.
     */
    private final int surfacePartRendererPackedVertexStride;

    //----------------------------------------------------
    // Instance Data Members - Published
    //----------------------------------------------------
    private volatile float basisCanvasSize;
    /**
     * The published settings are volatile, so a setter's write is visible to a thread that later
     * reads the value while drawing.
     */
    private volatile boolean lightingEnabled;
    private volatile boolean lineSmooth;
    private volatile Line horizontalMinorGridLine;
    private volatile Line verticalMinorGridLine;
    private volatile Line majorGridLine;
    /**
     * Called only while lighting is enabled, in willDrawGrids and didDrawGrids, without a null
     * check, so it must be non-null then.
     */
    private volatile MaterialDelegate materialDelegate = new DefaultGridMaterialDelegate();

    //----------------------------------------------------
    // Instance Data Members - Written by Setup
    //----------------------------------------------------
    private volatile int vertexBufferOffset;
    // Byte stride of the surface normals read from vertexBufferOffset; 0 for tightly packed.
    private volatile int normalStride;
    /**
     * Byte offsets into the element buffer where each index run starts, followed by each run's
     * length in indices; setup writes all six.
     */
    private volatile int horizontalMinorGridElementBufferOffset;
    private volatile int verticalMinorGridElementBufferOffset;
    private volatile int majorGridElementBufferOffset;
    private volatile int horizontalMinorGridElementCount;
    private volatile int verticalMinorGridElementCount;
    private volatile int majorGridElementCount;

    //----------------------------------------------------
    // Instance Data Members - Written by Init and Reshape
    //----------------------------------------------------
    private OpenGLInfo openGLInfo;
    /**
     * Stays 0, Java's default for float fields, until reshape runs.
     */
    private float lineWidthScale;

    //----------------------------------------------------
    // Setting supported values
    //----------------------------------------------------
    public final void setBasisCanvasSize( float basisCanvasSize ) {
        this.basisCanvasSize = basisCanvasSize;
    }

    public final void setLightingEnabled( boolean lightingEnabled ) {
        this.lightingEnabled = lightingEnabled;
    }

    public final void setLineSmooth( boolean lineSmooth ) {
        this.lineSmooth = lineSmooth;
    }

    /**
     * A null line makes drawMinorGrid skip the horizontal run; colour bytes are loaded only for a
     * non-null line.
     */
    public final void setHorizontalMinorGridLine( Line horizontalMinorGridLine ) {
        this.horizontalMinorGridLine = horizontalMinorGridLine;
        if( horizontalMinorGridLine != null ) {
            TextureUtil.loadRGBAColorBytes(
                this.horizontalMinorGridLineRGBAColorBytes,
                horizontalMinorGridLine.color()
            );
        }
    }

    public final void setVerticalMinorGridLine( Line verticalMinorGridLine ) {
        this.verticalMinorGridLine = verticalMinorGridLine;
        if( verticalMinorGridLine != null ) {
            TextureUtil.loadRGBAColorBytes(
                this.verticalMinorGridLineRGBAColorBytes,
                verticalMinorGridLine.color()
            );
        }
    }

    /**
     * Unlike the minor setters, this one reads the colour without a null check, so the major line
     * must be non-null.
     */
    public final void setMajorGridLine( Line majorGridLine ) {
        this.majorGridLine = majorGridLine;
        TextureUtil.loadRGBAColorBytes(
            this.majorGridLineRGBAColorBytes,
            majorGridLine.color()
        );
    }

    public final void setMaterialDelegate( MaterialDelegate materialDelegate ) {
        this.materialDelegate = materialDelegate;
    }

    //----------------------------------------------------
    // Supported values
    //----------------------------------------------------
    public float basisCanvasSize() {
        return( this.basisCanvasSize );
    }

    public boolean lightingEnabled() {
        return( this.lightingEnabled );
    }

    public boolean lineSmooth() {
        return( this.lineSmooth );
    }

    public Line horozontalMinorGridLine() {
        return( this.horizontalMinorGridLine );
    }

    public Line verticalMinorGridLine() {
        return( this.verticalMinorGridLine );
    }

    public Line majorGridLine() {
        return( this.majorGridLine );
    }

    public MaterialDelegate materialDelegate() {
        return( this.materialDelegate );
    }

    //----------------------------------------------------
    // Specification Interface
    //----------------------------------------------------
    @Override
    public int vertexBufferSize( Model model ) {
        // Adds nothing to the vertex buffer because the grid indexes the surface's vertices, so
        // the buffer position seen by setup is the one this part found.
        return( 0 );
    }

    @Override
    public int elementBufferSize( Model model ) {
        // Reserves two horizontal segments per cell between neighbouring columns, plus one
        // vertical segment per cell row for every column, covering the minor and major runs
        // together because each column belongs to exactly one; rowCount 3 and columnCount 4 give
        // (12 + 8) * 2 = 40 indices.
        int rowCount_1    = model.rowCount() - 1;
        int columnCount_1 = model.columnCount() - 1;

        int elementCount = rowCount_1 * columnCount_1 * 2;
        elementCount +=    rowCount_1 * model.columnCount();
        elementCount *= ELEMENT_LENGTH;

        return( elementCount );
    }

    @Override
    public void setup(
            Model model,
            float minValue, float maxValue,
            float referenceValue, float width,
            float depth, float height,
            FloatBuffer vertexBuffer,
            IntBuffer elementBuffer) {

        // Both buffer positions are converted to byte offsets, four bytes per float and per int.
        this.vertexBufferOffset = vertexBuffer.position() * Float.BYTES;
        this.horizontalMinorGridElementBufferOffset = elementBuffer.position() * Integer.BYTES;

        int rowCount    = model.rowCount();
        int columnCount = model.columnCount();
        String[] rowNames = model.rowNames();
        String[] columnNames = model.columnNames();

        // The normals are the surface's: in a vertex wider than x, y, z and s they follow s;
        // otherwise they are packed tightly at the end of the surface's data, one per top vertex.
        boolean interleaved = this.surfacePartRendererPackedVertexStride > SURFACE_VERTEX_NORMAL_OFFSET;
        // A stride of 0 tells OpenGL the normals are tightly packed, three floats apart.
        this.normalStride = interleaved ? this.surfacePartRendererPackedVertexStride : 0;
        // Interleaved normals sit at a fixed offset inside each vertex; otherwise the offset steps
        // back from this part's start by one three-float normal for each of (rowCount - 1) *
        // columnCount * cellVertexCount vertices, e.g. 2 * 4 * 4 * 3 * 4 = 384 bytes for rowCount
        // 3, columnCount 4 and cellVertexCount 4.
        this.vertexBufferOffset = interleaved ? SURFACE_VERTEX_NORMAL_OFFSET : this.vertexBufferOffset -
            (rowCount - 1) * columnCount * this.surfacePartRendererCellVertexCount * 3 * Float.BYTES;

        // The runs must be built in this order: each build advances the element buffer's position,
        // and the offsets below assume the three runs follow one another.
        this.horizontalMinorGridElementCount = DefaultRibbonGridPartRenderer.buildHorizontalMinorGridElements(
            elementBuffer,
            rowCount,
            columnCount,
            rowNames,
            columnNames,
            this.surfacePartRendererCellVertexCount
        );

        // Each following offset is the previous one plus its index count times four bytes.
        this.verticalMinorGridElementBufferOffset = this.horizontalMinorGridElementBufferOffset + (this.horizontalMinorGridElementCount * Integer.BYTES);
        this.verticalMinorGridElementCount = buildVerticalMinorGridElements(
            elementBuffer,
            rowCount,
            columnCount,
            rowNames,
            columnNames,
            this.surfacePartRendererCellVertexCount
        );

        this.majorGridElementBufferOffset = this.verticalMinorGridElementBufferOffset + (this.verticalMinorGridElementCount * Integer.BYTES);
        this.majorGridElementCount = DefaultRibbonGridPartRenderer.buildMajorGridElements(
            elementBuffer,
            rowCount,
            columnCount,
            rowNames,
            columnNames,
            this.surfacePartRendererCellVertexCount
        );
    }

    @Override
    public void init( GL2 gl, OpenGLInfo openGLInfo, boolean forNewContext ) {
        Logger.entering( "forNewContext: {0}", forNewContext );

        // Only stores the context info; forNewContext is just logged.
        this.openGLInfo = openGLInfo;

        Logger.exiting();
    }

    @Override
    public void deinit( GL2 gl ) {
        Logger.entering();

        // We never allocated buffers

        Logger.exiting();
    }

    @Override
    public void willDrawGrids( GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer ) {

        // Both arrays stay enabled until didDrawGrids, so every draw between sees surface
        // positions and normals.
        gl.glEnableClientState( GL2.GL_VERTEX_ARRAY );
        gl.glEnableClientState( GL2.GL_NORMAL_ARRAY );

        // With no client buffer the pointers are byte offsets into the bound buffer object;
        // positions start at offset 0, so element indices count surface vertices from its
        // beginning.
        if( vertexBuffer == null ) {
            gl.glVertexPointer(
                3,
                GL2.GL_FLOAT,
                surfacePartRendererPackedVertexStride,
                0L
            );

            // The surface normals start at vertexBufferOffset.
            gl.glNormalPointer(
                GL2.GL_FLOAT,
                this.normalStride,
                this.vertexBufferOffset
            );
        } else {
            // For a client-side array the pointer starts at the buffer's current position.
            gl.glVertexPointer(
                3,
                GL2.GL_FLOAT,
                surfacePartRendererPackedVertexStride,
                vertexBuffer
            );

            // The normal pointer is also taken at the buffer's position, so the position is moved
            // to the normals in float units for that call and then restored for the caller.
            int position = vertexBuffer.position();
            vertexBuffer.position( this.vertexBufferOffset / Float.BYTES );

            gl.glNormalPointer(
                GL2.GL_FLOAT,
                this.normalStride,
                vertexBuffer
            );
            vertexBuffer.position( position );
        }
        // Saves current colour, line smoothing and width, and lighting state; didDrawGrids pops
        // them, so changes made after this point do not carry over to later drawing.
        gl.glPushAttrib( GL2.GL_CURRENT_BIT | GL2.GL_LINE_BIT | GL2.GL_LIGHTING_BIT );

        if( this.lineSmooth ) {
            gl.glEnable( GL2.GL_LINE_SMOOTH );
        }

        // With lighting on, the delegate sets up the line material; otherwise lighting is switched
        // off for the grid.
        if( lightingEnabled() ) {
            this.materialDelegate.willDraw( gl );
        } else {
            gl.glDisable( GL2.GL_LIGHTING );
        }
    }
    
    @Override
    public void drawMinorGrid( GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer ) {

        // A null line skips its run; both runs use the same lineWidthScale from reshape.
        if( this.horizontalMinorGridLine != null ) {
            drawGrid(
                gl,
                this.horizontalMinorGridLineRGBAColorBytes,
                this.horizontalMinorGridLine,
                lineWidthScale,
                this.horizontalMinorGridElementCount,
                elementBuffer,
                this.horizontalMinorGridElementBufferOffset
            );
        }

        if( this.verticalMinorGridLine != null ) {
            drawGrid(
                gl,
                this.verticalMinorGridLineRGBAColorBytes,
                this.verticalMinorGridLine,
                lineWidthScale,
                this.verticalMinorGridElementCount,
                elementBuffer,
                this.verticalMinorGridElementBufferOffset
            );
        }
    }
    
    @Override
    public void drawMajorGrid( GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer ) {
        // Major lines come only from named columns, so a model with no column names gives a run of
        // 0 indices.
        drawGrid(
            gl,
            this.majorGridLineRGBAColorBytes,
            this.majorGridLine,
            lineWidthScale,
            this.majorGridElementCount,
            elementBuffer,
            this.majorGridElementBufferOffset
        );
    }
    
    @Override
    public void didDrawGrids( GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer ) {
        // The delegate cleanup runs before the pop, in the reverse order of willDrawGrids.
        if( lightingEnabled() ) {
            this.materialDelegate.didDraw( gl );
        }
        gl.glPopAttrib();
        // Client array states are not covered by glPushAttrib, so they are disabled explicitly.
        gl.glDisableClientState( GL2.GL_NORMAL_ARRAY );
        gl.glDisableClientState( GL2.GL_VERTEX_ARRAY );
    }
    
    @Override
    public void reshape( int width, int height ) {
        // An int minimum divided by a float gives a float: a 600 x 450 canvas over the default
        // basis of 300 gives 450 / 300 = 1.5, and a basis of 0 gives infinity rather than an
        // exception.
        this.lineWidthScale = Math.min( width, height ) / basisCanvasSize();
        Logger.fine( "lineWidthScale: {0}", this.lineWidthScale );
    }

    //----------------------------------------------------
    // Constructors
    //----------------------------------------------------
    public DefaultRibbonGridPartRenderer( int surfacePartRendererCellVertexCount, int surfacePartRendererPackedVertexStride ) {
        // The layout must match the surface renderer whose vertices and normals these indices
        // address.
        this.surfacePartRendererCellVertexCount    = surfacePartRendererCellVertexCount;
        this.surfacePartRendererPackedVertexStride = surfacePartRendererPackedVertexStride;

        // Defaults go through the setters so that the colour bytes are loaded along with the
        // fields.
        setBasisCanvasSize( DefaultRibbonGridPartRenderer.DEFAULT_BASIS_CANVAS_SIZE );

        setLightingEnabled( DefaultRibbonGridPartRenderer.DEFAULT_LIGHTING_ENABLED );

        setLineSmooth( DefaultRibbonGridPartRenderer.DEFAULT_LINE_SMOOTH );

        setHorizontalMinorGridLine(
            new DefaultLine(
                DefaultRibbonGridPartRenderer.DEFAULT_HORIZONTAL_MINOR_GRID_LINE_COLOR,
                DefaultRibbonGridPartRenderer.DEFAULT_HORIZONTAL_MINOR_GRID_LINE_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_HORIZONTAL_MINOR_GRID_LINE_MIN_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_HORIZONTAL_MINOR_GRID_LINE_MAX_WIDTH
            )
        );

        setVerticalMinorGridLine(
            new DefaultLine(
                DefaultRibbonGridPartRenderer.DEFAULT_VERTICAL_MINOR_GRID_LINE_COLOR,
                DefaultRibbonGridPartRenderer.DEFAULT_VERTICAL_MINOR_GRID_LINE_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_VERTICAL_MINOR_GRID_LINE_MIN_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_VERTICAL_MINOR_GRID_LINE_MAX_WIDTH
            )
        );

        setMajorGridLine(
            new DefaultLine(
                DefaultRibbonGridPartRenderer.DEFAULT_MAJOR_GRID_LINE_COLOR,
                DefaultRibbonGridPartRenderer.DEFAULT_MAJOR_GRID_LINE_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_MAJOR_GRID_LINE_MIN_WIDTH,
                DefaultRibbonGridPartRenderer.DEFAULT_MAJOR_GRID_LINE_MAX_WIDTH
            )
        );
    }

    //----------------------------------------------------
    // Object Interface
    //----------------------------------------------------
    @Override
    public String toString() {
        // Reports only the published settings; the offsets and counts from setup are left out.
        return(
            super.toString() + "[" +
            "basisCanvasSize=" + this.basisCanvasSize + "," +
            "lightingEnabled=" + this.lightingEnabled + "," +
            "lineSmooth=" + this.lineSmooth + "," +
            "horizontalMinorGridLine=" + this.horizontalMinorGridLine + "," +
            "verticalMinorGridLine=" + this.verticalMinorGridLine + "," +
            "majorGridLine=" + this.majorGridLine + "," +
            "materialDelegate=" + this.materialDelegate +
            "]"
        );
    }
}
