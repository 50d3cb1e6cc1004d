/*
 * Builds and draws the adornments of a 3D surface plot: a vertical leader line for each named row
 * and column, three small billboarded triangles marking the model's minimum, maximum and reference
 * heights, and a rectangle outline at the reference height. setup writes every part into
 * caller-supplied interleaved vertex (xyz plus rgba) and index buffers and records each part's
 * byte offset and index count in fields. draw then replays those parts with fixed-function vertex
 * and color arrays. It reads from the passed client buffers, or, when they are null, from the
 * currently bound buffer objects at the recorded byte offsets. vertexBufferSize and
 * elementBufferSize let the caller size the buffers before setup, and reshape must run before draw
 * for scaled line widths to be nonzero.
 */
package heed.plot3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLPointerFunc;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class DefaultAdornmentPartRenderer 
    implements Constants, PartRenderer, AdornmentPartRenderer, TopoRenderer
{
    /**
     * The arrowhead triangle is VALUE_LEADER_WIDTH long along x and the same total height, split
     * evenly above and below its tip.
     */
    private static final float     
        VALUE_LEADER_WIDTH       = 0.025f,
        VALUE_LEADER_HALF_HEIGHT = VALUE_LEADER_WIDTH / 2;
    
    /**
     * Each packed vertex is 7 floats, giving a stride of 28 bytes. The three z markers are the
     * min, max and reference value leaders, each a 3-vertex triangle.
     */
    private static final int
        PACKED_VERTEX_LENGTH          = 3 + 4, // { Point3f(x,y,z), Point4f(r,g,b,a) }
        PACKED_VERTEX_STRIDE          = PACKED_VERTEX_LENGTH * Float.SIZE / Byte.SIZE,
        
        LEADER_VERTEX_COUNT           = 2,
        LEADER_LINE_COUNT             = LEADER_VERTEX_COUNT - 1,
        
        REFERENCE_PLANE_VERTEX_COUNT  = 4,
        REFERENCE_PLANE_ELEMENT_COUNT = REFERENCE_PLANE_VERTEX_COUNT,

        Z_MARKER_VERTEX_COUNT         = 3,
        Z_MARKER_LINE_COUNT           = 3,
        
        Z_MARKER_COUNT                = 3,
        Z_MARKER_VERTEX_COUNT_TOTAL   = Z_MARKER_COUNT * Z_MARKER_VERTEX_COUNT,
        Z_MARKER_LINE_COUNT_TOTAL     = Z_MARKER_COUNT * Z_MARKER_LINE_COUNT;
    
    private static final boolean 
        DEFAULT_LINE_SMOOTH                     = true,
        DEFAULT_LINE_WIDTHS_SCALE               = true;

    /**
     * The canvas size at which line widths are unscaled: a drawable whose smaller side is 300
     * pixels gives a scale of 1.
     */
    private static final int
        DEFAULT_BASIS_CANVAS_SIZE               = 300;

    /**
     * Leaders start slightly below the floor of the plot, at z = -0.1 in view space.
     */
    private static final float
        DEFAULT_VERTICAL_LEADERS_BASELINE       = -0.1f;
        
    /**
     * A null color here makes setup take the color from the topo texture colors at the marked
     * value instead.
     */
    private static final Color
        DEFAULT_VERTICAL_LEADERS_COLOR          = Color.BLACK,
        DEFAULT_MIN_VALUE_COLOR                 = null,
        DEFAULT_MAX_VALUE_COLOR                 = null,
        DEFAULT_REFERENCE_PLANE_COLOR           = null;
        
    /**
     * The default, minimum and maximum widths handed to each DefaultLine for the leaders and the
     * reference plane outline.
     */
    private static final float
        DEFAULT_VERTICAL_LEADERS_LINE_WIDTH     = 0.5f,
        DEFAULT_VERTICAL_LEADERS_MIN_LINE_WIDTH = 0.25f,
        DEFAULT_VERTICAL_LEADERS_MAX_LINE_WIDTH = 5.0f,
        DEFAULT_REFERENCE_PLANE_LINE_WIDTH      = 0.5f,
        DEFAULT_REFERENCE_PLANE_MIN_LINE_WIDTH  = 0.25f,
        DEFAULT_REFERENCE_PLANE_MAX_LINE_WIDTH  = 5.0f;
    
    /**
     * Settings are volatile so a value written on one thread is seen by the next setup or draw on
     * the GL thread.
     */
    private volatile boolean
        _lineSmooth         = DEFAULT_LINE_SMOOTH,
        _lineWidthsScale    = DEFAULT_LINE_WIDTHS_SCALE;

    private volatile float
        _basisCanvasSize    = DEFAULT_BASIS_CANVAS_SIZE;
    
    private volatile Color
        _minValueColor      = DEFAULT_MIN_VALUE_COLOR,
        _maxValueColor      = DEFAULT_MAX_VALUE_COLOR;

    private volatile float
        _rowLeadersBaseline     = DEFAULT_VERTICAL_LEADERS_BASELINE,
        _columnLeadersBaseline  = DEFAULT_VERTICAL_LEADERS_BASELINE;

    private volatile DefaultLine
        _rowLeadersLine         = new DefaultLine(DEFAULT_VERTICAL_LEADERS_COLOR, 
                DEFAULT_VERTICAL_LEADERS_LINE_WIDTH,
                DEFAULT_VERTICAL_LEADERS_MIN_LINE_WIDTH,
                DEFAULT_VERTICAL_LEADERS_MAX_LINE_WIDTH),
        _columnLeadersLine      = new DefaultLine(DEFAULT_VERTICAL_LEADERS_COLOR, 
                DEFAULT_VERTICAL_LEADERS_LINE_WIDTH,
                DEFAULT_VERTICAL_LEADERS_MIN_LINE_WIDTH,
                DEFAULT_VERTICAL_LEADERS_MAX_LINE_WIDTH),
        _referencePlaneLine     = new DefaultLine(DEFAULT_REFERENCE_PLANE_COLOR, 
                DEFAULT_REFERENCE_PLANE_LINE_WIDTH,
                DEFAULT_REFERENCE_PLANE_MIN_LINE_WIDTH,
                DEFAULT_REFERENCE_PLANE_MAX_LINE_WIDTH);
    
    private volatile TopoTextureSource
        _topoTextureSource;

    /**
     * View-space heights computed by setup. A NaN reference height suppresses the reference leader
     * and the reference plane at draw time.
     */
    private volatile float
        _viewSpaceMinValue,
        _viewSpaceMaxValue,
        _viewSpaceReferenceValue;
    
    private volatile float
        _valueLeaderDepth;
    
    /**
     * Per-part layout recorded by setup: offsets are in bytes from the start of each buffer, and
     * counts are numbers of indices.
     */
    private volatile int
        _rowLeadersElementCount,
        _rowLeadersVertexBufferOffset,
        _rowLeadersElementBufferOffset,
        _columnLeadersElementCount,
        _columnLeadersVertexBufferOffset,
        _columnLeadersElementBufferOffset,
        _minValueLeaderElementCount,
        _minValueLeaderVertexBufferOffset,
        _minValueLeaderElementBufferOffset,
        _maxValueLeaderElementCount,
        _maxValueLeaderVertexBufferOffset,
        _maxValueLeaderElementBufferOffset,
        _referenceValueLeaderElementCount,
        _referenceValueLeaderVertexBufferOffset,
        _referenceValueLeaderElementBufferOffset,
        _referencePlaneElementCount,
        _referencePlaneVertexBufferOffset,
        _referencePlaneElementBufferOffset;

    /**
     * Written by reshape and read while drawing. It stays 0 until reshape is first called, so
     * scaled widths would be zero before then.
     */
    private float
        _lineWidthScale;
    
    public boolean lineSmooth() {
        return _lineSmooth;
    }

    public boolean lineWidthsScale() {
        return _lineWidthsScale;
    }

    public float basisCanvasSize() {
        return _basisCanvasSize;
    }
    
    public Color minValueColor() {
        return _minValueColor;
    }

    public Color maxValueColor() {
        return _maxValueColor;
    }
    
    public float rowLeadersBaseline() {
        return _rowLeadersBaseline;
    }

    public float columnLeadersBaseline() {
        return _columnLeadersBaseline;
    }
    
    public DefaultLine rowLeadersLine() {
        return _rowLeadersLine;
    }

    public DefaultLine columnLeadersLine() {
        return _columnLeadersLine;
    }

    public DefaultLine referencePlaneLine() {
        return _referencePlaneLine;
    }
    
    public TopoTextureSource topoTextureSource() {
        return _topoTextureSource;
    }

    public final void setLineSmooth(boolean lineSmooth) {
        _lineSmooth = lineSmooth;
    }

    public final void setLineWidthsScale(boolean lineWidthsScale) {
        _lineWidthsScale = lineWidthsScale;
    }

    public final void setBasisCanvasSize(float basisCanvasSize) {
        _basisCanvasSize = basisCanvasSize;
    }
    
    public final void setMinValueColor(Color color) {
        _minValueColor = color;
    }

    public final void setMaxValueColor(Color color) {
        _maxValueColor = color;
    }
    
    public final void setRowLeadersBaseline(float baseline) {
        _rowLeadersBaseline = baseline;
    }

    public final void setColumnLeadersBaseline(float baseline) {
        _columnLeadersBaseline = baseline;
    }

    public final void setRowLeadersLine(DefaultLine line) {
        _rowLeadersLine = line;
    }

    public final void setColumnLeadersLine(DefaultLine line) {
        _columnLeadersLine = line;
    }

    public final void setReferencePlaneLine(DefaultLine line) {
        _referencePlaneLine = line;
    }
    
    /**
     * Only the source is kept. The delegate argument is not stored.
     */
    @Override
    public final void setTopoTextureDelegateAndSource(TopoTextureDelegate topoTextureDelegate, TopoTextureSource topoTextureSource) {
        _topoTextureSource = topoTextureSource;
    }

    /**
     * Emits one two-vertex line per non-null row name, at x = 0 and y proportional to the row
     * index, rising from the baseline to the surface height at column 0. Returns the number of
     * indices written, which is two per named row.
     */
    private static int setupRowLeaders(Model model, Color color, float baseline, float depth, float verticalValueScale,
            float verticalValueTranslate, FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        int     elementCount = 0;
        String[] rowNames    = model.rowNames();

        if (rowNames != null)
        {
            float[] v            = new float[3], rgba = color.getComponents(null);
            int[]   lineVertices = new int[LEADER_VERTEX_COUNT];
            // Rows are spread evenly over the depth. With depth 1 and 5 rows, yStep is 0.25, so
            // row 2 sits at y = 0.5. v[0] is never set, so every row leader stays at x = 0.
            float   yStep        = depth / (model.rowCount() - 1);
            
            for (int i = 0; i < rowNames.length; ++i)
                if (rowNames[i] != null)
                {
                    v[1] = i * yStep;
                    v[2] = baseline;
                    
                    vertexBuffer.put(v);
                    vertexBuffer.put(rgba);
                    
                    // The top vertex uses the same scale and translate as setup, so it lands on
                    // the surface height of that row's first column.
                    v[2] = (model.valueAtRowColumn(i, 0) * verticalValueScale) + verticalValueTranslate;
                    
                    vertexBuffer.put(v);
                    vertexBuffer.put(rgba);
                    
                    // Indices count from 0 within this part, because drawing points the vertex
                    // arrays at this part's own byte offset.
                    lineVertices[0] = elementCount++;
                    lineVertices[1] = elementCount++;
                    
                    elementBuffer.put(lineVertices);
                }
        }
        
        return elementCount;
    }

    /**
     * Mirrors setupRowLeaders along x. Each named column gets a line at y = 0, from the baseline
     * up to the value in row 0.
     */
    private static int setupColumnLeaders(Model model, Color color, float baseline, float width, float verticalValueScale,
            float verticalValueTranslate, FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        int     elementCount = 0;
        String[] columnNames  = model.columnNames();

        if (columnNames != null)
        {
            float[] v            = new float[3], rgba = color.getComponents(null);
            int[]   lineVertices = new int[LEADER_VERTEX_COUNT];
            // With width 2 and 5 columns, xStep is 0.5, so column 3 sits at x = 1.5.
            float   xStep        = width / (model.columnCount() - 1);
            
            for (int i = 0; i < columnNames.length; ++i)
                if (columnNames[i] != null)
                {
                    v[0] = i * xStep;
                    v[2] = baseline;
                    
                    vertexBuffer.put(v);
                    vertexBuffer.put(rgba);
                    
                    v[2] = (model.valueAtRowColumn(0, i) * verticalValueScale) + verticalValueTranslate;
                    
                    vertexBuffer.put(v);
                    vertexBuffer.put(rgba);
                    
                    lineVertices[0] = elementCount++;
                    lineVertices[1] = elementCount++;
                    
                    elementBuffer.put(lineVertices);
                }
        }
        
        return elementCount;
    }
    
    /**
     * Writes one triangle in local coordinates whose tip is the origin, and returns 3. Its final
     * placement and orientation come from the transform applied in drawValueLeader. The array
     * named rgb holds all the components returned by getComponents, which are rgba here.
     */
    private static int setupValueLeader(Color color, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        float[] v   = new float[] { 0.0f, 0.0f, 0.0f },
                rgb = color.getComponents(null);
        
        int[]   elements = null;
        
        vertexBuffer.put(v);
        vertexBuffer.put(rgb);
        
        // Arrowhead triangle with its tip at the origin, pointing toward +x.
        v[0] = -VALUE_LEADER_WIDTH;
        v[1] = VALUE_LEADER_HALF_HEIGHT;
        vertexBuffer.put(v);
        vertexBuffer.put(rgb);
        v[1] = -VALUE_LEADER_HALF_HEIGHT;
        vertexBuffer.put(v);
        vertexBuffer.put(rgb);
        
        elements = new int[] { 0, 1, 2 };
        
        elementBuffer.put(elements);
        
        return elements.length;
    }

    /**
     * Writes the corners (0,0), (width,0), (width,depth) and (0,depth) at z = referenceValue in
     * that winding order, so drawing them as a GL_LINE_LOOP traces the rectangle's four edges.
     * Returns 4.
     */
    private static int setupReferencePlane(Color color, float width, float depth, float referenceValue, 
            FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        float[] v    = new float[] { 0.0f, 0.0f, referenceValue },
                rgba = color.getComponents(null);
        int[]   ve   = null;
        
        vertexBuffer.put(v);
        vertexBuffer.put(rgba);
        
        v[0] = width;
        
        vertexBuffer.put(v);
        vertexBuffer.put(rgba);
        
        v[1] = depth;
        
        vertexBuffer.put(v);
        vertexBuffer.put(rgba);
        
        v[0] = 0.0f;
        
        vertexBuffer.put(v);
        vertexBuffer.put(rgba);
        
        ve = new int[] { 0, 1, 2, 3 };
        
        elementBuffer.put(ve);
        
        return ve.length;
    }
    
    /**
     * vertexStartOffset is a byte offset. With a null buffer it is passed straight through as an
     * offset into the bound array buffer, and colors start 12 bytes later. Otherwise it is turned
     * into a float index: 56 bytes gives index 14, with color at index 17.
     */
    private static void prepareVertexBufferForDrawing(GL2 gl, FloatBuffer vertexBuffer, int vertexStartOffset) {
        if (vertexBuffer == null) {
            gl.glVertexPointer(3, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexStartOffset);
            gl.glColorPointer(4, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexStartOffset + (3 * Float.SIZE / Byte.SIZE));
        } else {
            // The position is restored so that setting the pointers leaves the caller's buffer
            // position unchanged. The pointer calls take the buffer's current position as the
            // start of the data.
            final int oldPosition = vertexBuffer.position();
            
            vertexBuffer.position(vertexStartOffset / (Float.SIZE / Byte.SIZE));
            
            gl.glVertexPointer(3, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBuffer);
            
            vertexBuffer.position((vertexStartOffset / (Float.SIZE / Byte.SIZE)) + 3);
            
            gl.glColorPointer(4, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBuffer);
            
            vertexBuffer.position(oldPosition);
        }
    }

    /**
     * Like prepareVertexBufferForDrawing, elementStartOffset is in bytes. It is passed through for
     * a bound element buffer, or divided by 4 into an int index for a client buffer. For example,
     * 40 bytes gives index 10.
     */
    private static void drawElements(GL2 gl, IntBuffer elementBuffer, int mode, int elementCount, int elementStartOffset) {
        if (elementBuffer == null) {
            gl.glDrawElements(mode, elementCount, GL.GL_UNSIGNED_INT, elementStartOffset);
        } else {
            final int oldPosition = elementBuffer.position();
            
            elementBuffer.position(elementStartOffset / (Integer.SIZE / Byte.SIZE));
            
            gl.glDrawElements(mode, elementCount, GL.GL_UNSIGNED_INT, elementBuffer);
            
            elementBuffer.position(oldPosition);
        }
    }

    /**
     * Line width is the line's width scaled by the value from reshape when width scaling is on, or
     * its plain width otherwise. The part is then drawn as GL_LINES pairs.
     */
    private void drawVerticalLeaders(GL2 gl, FloatBuffer vertexBuffer, IntBuffer elementBuffer, 
            Line leadersLine, int leaderElementCount, int leadersVertexStartOffset, int leadersElementStartOffset)
    {
        gl.glLineWidth(lineWidthsScale() ? leadersLine.scaledWidth(_lineWidthScale) : leadersLine.width());
        
        prepareVertexBufferForDrawing(gl, vertexBuffer, leadersVertexStartOffset);
        
        drawElements(gl, elementBuffer, GL.GL_LINES, leaderElementCount, leadersElementStartOffset);
    }

    /**
     * Moves the origin to (0, descent, zPosition) and then applies the billboard matrix, so the
     * triangle's tip sits at that point and the triangle turns to face the viewer. The push/pop
     * keeps the transform from leaking into the next marker.
     */
    private static void drawValueLeader(GL2 gl, float[] billboardMatrix, FloatBuffer vertexBuffer, IntBuffer elementBuffer, 
            float zPosition, float descent, int valueLeaderElementCount, int leaderVertexStartOffset, 
            int leaderElementStartOffset)
    {
        prepareVertexBufferForDrawing(gl, vertexBuffer, leaderVertexStartOffset);
        
        gl.glPushMatrix();

        gl.glTranslatef(0.0f, descent, zPosition);
        gl.glMultMatrixf(billboardMatrix, 0);
        
        drawElements(gl, elementBuffer, GL.GL_TRIANGLES, valueLeaderElementCount, leaderElementStartOffset);
        
        gl.glPopMatrix();
    }
    
    /**
     * Must be paired with didDraw. The attribute push saves the lighting and line state, so
     * disabling lighting (leaving vertex colors unshaded) and enabling line smoothing are undone
     * afterwards.
     */
    public void willDraw(GL2 gl) {
        gl.glEnableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GLPointerFunc.GL_COLOR_ARRAY);
        gl.glPushAttrib(GL2.GL_LIGHTING_BIT | GL2.GL_LINE_BIT);
        gl.glDisable(GL2.GL_LIGHTING);
        if (lineSmooth())
            gl.glEnable(GL2.GL_LINE_SMOOTH);
    }

    @Override
    public void drawRowLeaders(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        drawVerticalLeaders(gl, vertexBuffer, elementBuffer, 
                rowLeadersLine(),
                _rowLeadersElementCount, _rowLeadersVertexBufferOffset, _rowLeadersElementBufferOffset);
    }

    @Override
    public void drawColumnLeaders(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        drawVerticalLeaders(gl, vertexBuffer, elementBuffer, 
                columnLeadersLine(),
                _columnLeadersElementCount, _columnLeadersVertexBufferOffset, _columnLeadersElementBufferOffset);
    }
    
    /**
     * The min and max markers are drawn unconditionally, at the far edge y = depth stored by
     * setup. The reference marker is drawn only when the reference height is a number.
     */
    @Override
    public void drawValueLeaders(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        final float[] billboardMatrix = matrixSet.billboardMatrix();
        
        drawValueLeader(gl, billboardMatrix, vertexBuffer, elementBuffer, 
                _viewSpaceMinValue, _valueLeaderDepth,
                _minValueLeaderElementCount, _minValueLeaderVertexBufferOffset, _minValueLeaderElementBufferOffset);

        drawValueLeader(gl, billboardMatrix, vertexBuffer, elementBuffer, 
                _viewSpaceMaxValue, _valueLeaderDepth,
                _maxValueLeaderElementCount, _maxValueLeaderVertexBufferOffset, _maxValueLeaderElementBufferOffset);

        if (!Float.isNaN(_viewSpaceReferenceValue))
        {
            drawValueLeader(gl, billboardMatrix, vertexBuffer, elementBuffer, 
                    _viewSpaceReferenceValue, _valueLeaderDepth,
                    _referenceValueLeaderElementCount, _referenceValueLeaderVertexBufferOffset, _referenceValueLeaderElementBufferOffset);
        } 
    }

    /**
     * Outlines the reference rectangle only when the reference height is not NaN, using the same
     * width choice as the leaders.
     */
    @Override
    public void drawReferencePlane(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        if (!Float.isNaN(_viewSpaceReferenceValue))
        {
            gl.glLineWidth(lineWidthsScale() ? _referencePlaneLine.scaledWidth(_lineWidthScale) : _referencePlaneLine.width());
            
            prepareVertexBufferForDrawing(gl, vertexBuffer, _referencePlaneVertexBufferOffset);
                
            drawElements(gl, elementBuffer, GL.GL_LINE_LOOP, _referencePlaneElementCount, _referencePlaneElementBufferOffset);
        }
    }
    
    /**
     * Undoes willDraw in reverse order: restores the saved attributes, then disables the two
     * client arrays.
     */
    public void didDraw(GL2 gl) {
        gl.glPopAttrib();
        gl.glDisableClientState(GLPointerFunc.GL_COLOR_ARRAY);
        gl.glDisableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
    }

    /**
     * Size in floats: 7 per vertex times (2 vertices per major row and column line, plus 9 marker
     * vertices, plus 4 plane corners). If majorGridLineCount gives 10 rows and 5 columns, that is
     * 7 × (30 + 9 + 4) = 301.
     */
    @Override
    public int vertexBufferSize(Model model) {
        return (PACKED_VERTEX_LENGTH * 
                ((LEADER_VERTEX_COUNT * (
                        DefaultModel.majorGridLineCount(model.rowNames()) + DefaultModel.majorGridLineCount(model.columnNames()))) +
                Z_MARKER_VERTEX_COUNT_TOTAL + 
                REFERENCE_PLANE_VERTEX_COUNT));
    }

    /**
     * Size in ints: (one line per major row and column, plus the 9 marker lines) times 2 indices,
     * plus 4 plane indices. With 10 rows and 5 columns that is (15 + 9) × 2 + 4 = 52.
     */
    @Override
    public int elementBufferSize(Model model) {
        return ((LEADER_LINE_COUNT * (DefaultModel.majorGridLineCount(model.rowNames()) + DefaultModel.majorGridLineCount(model.columnNames()))) +
               Z_MARKER_LINE_COUNT_TOTAL) * LEADER_VERTEX_COUNT +
               REFERENCE_PLANE_ELEMENT_COUNT;
    }

    /**
     * Fills both buffers from their current positions and records where each part landed. It needs
     * a non-null topo texture source and maxValue different from minValue. Parts are written back
     * to back, so the buffers must have room for vertexBufferSize and elementBufferSize values.
     */
    @Override
    public void setup(Model model, float minValue, float maxValue, float referenceValue, float width, float depth, float height,
            FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        Logger.entering("model: {0}, minValue: {1}, maxValue: {2}, width: {3}, depth: {4}, height: {5}, vertexBuffer: {6}, elementBuffer: {7}", 
                model, minValue, maxValue, width, depth, height, vertexBuffer, elementBuffer);
        
        // Maps data values linearly onto heights 0 through height. With minValue -5, maxValue 5
        // and height 2, the scale is 0.2 and the translate is 1, so a value of 0 lands at z = 1.
        final float verticalValueScale     = height / (maxValue - minValue),
                    verticalValueTranslate = -minValue * verticalValueScale;
        
        _viewSpaceMinValue      = (model.minValue() * verticalValueScale) + verticalValueTranslate;
        _viewSpaceMaxValue      = (model.maxValue() * verticalValueScale) + verticalValueTranslate;
        _viewSpaceReferenceValue= (referenceValue * verticalValueScale) + verticalValueTranslate;
        
        _valueLeaderDepth       = depth;
        
        final TopoTextureSource topoTextureSource = topoTextureSource();
        final Color[] colors = topoTextureSource.colors();
        final boolean bordered = topoTextureSource.bordered();
        
        // A NaN topo range falls back to the plot's own min and max values, so colors are looked
        // up against the plotted range.
        float min   = topoTextureSource.topoMinValue(),
              max   = topoTextureSource.topoMaxValue();

        if (Float.isNaN(min))
            min = minValue;
        if (Float.isNaN(max))
            max = maxValue;
        
        // Explicit min and max colors win; otherwise the texture color at the model's extreme
        // value is used. The reference color falls back to the texture color when the reference
        // plane line has no color or the reference value is NaN.
        final Color cachedMinValueColor = minValueColor(),
                    cachedMaxValueColor = maxValueColor(),
                    cachedReferenceColor= _referencePlaneLine.color(),
                    minValueColor       = cachedMinValueColor != null ? 
                                            cachedMinValueColor : 
                                            TextureUtil.colorForValue(model.minValue(), colors, bordered, min, max),
                    maxValueColor       = cachedMaxValueColor != null ? 
                                            cachedMaxValueColor : 
                                            TextureUtil.colorForValue(model.maxValue(), colors, bordered, min, max),
                    referenceValueColor = cachedReferenceColor == null || Float.isNaN(referenceValue) ?
                                            TextureUtil.colorForValue(referenceValue, colors, bordered, min, max) :
                                            cachedReferenceColor;

        // Each offset is the buffer position before the part is written, converted from elements
        // to bytes (4 per float or int). Each setup call then advances the positions, so the next
        // part starts right after this one.
        _rowLeadersVertexBufferOffset           = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _rowLeadersElementBufferOffset          = elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        _rowLeadersElementCount                 = setupRowLeaders(model, rowLeadersLine().color(), rowLeadersBaseline(), depth,
                verticalValueScale, verticalValueTranslate, vertexBuffer, elementBuffer);

        _columnLeadersVertexBufferOffset        = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _columnLeadersElementBufferOffset       = elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        _columnLeadersElementCount              = setupColumnLeaders(model, columnLeadersLine().color(), columnLeadersBaseline(), width,
                verticalValueScale, verticalValueTranslate, vertexBuffer, elementBuffer);
        
        _minValueLeaderVertexBufferOffset       = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _minValueLeaderElementBufferOffset      = elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        _minValueLeaderElementCount             = setupValueLeader(minValueColor, vertexBuffer, elementBuffer);

        _maxValueLeaderVertexBufferOffset       = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _maxValueLeaderElementBufferOffset      = elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        _maxValueLeaderElementCount             = setupValueLeader(maxValueColor, vertexBuffer, elementBuffer);
        
        // The reference leader is written even when the reference value is NaN, so the layout, and
        // the offsets after it, stay the same. Drawing skips it instead.
        _referenceValueLeaderVertexBufferOffset = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _referenceValueLeaderElementBufferOffset= elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        _referenceValueLeaderElementCount       = setupValueLeader(referenceValueColor, vertexBuffer, elementBuffer);

        _referencePlaneVertexBufferOffset       = vertexBuffer.position() * (Float.SIZE / Byte.SIZE);
        _referencePlaneElementBufferOffset      = elementBuffer.position() * (Integer.SIZE / Byte.SIZE);
        // The rectangle is placed at the already scaled reference height, not at the raw
        // referenceValue.
        _referencePlaneElementCount             = setupReferencePlane(referenceValueColor, width, depth, _viewSpaceReferenceValue, 
                vertexBuffer, elementBuffer);
        
        Logger.exiting();
    }

    /**
     * No GL objects are created here; all geometry lives in the buffers passed to setup and draw.
     */
    @Override
    public void init(GL2 gl, OpenGLInfo info, boolean forNewContext) { }

    @Override
    public void deinit(GL2 gl) { }
    
    /**
     * Draws every part between willDraw and didDraw so the client-state and attribute changes are
     * always balanced. The reference plane comes last, after the leaders and markers.
     */
    @Override
    public void draw(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer) {
        Logger.entering();
        
        willDraw(gl);
        
        drawRowLeaders(gl, matrixSet, vertexBuffer, elementBuffer);
        drawColumnLeaders(gl, matrixSet, vertexBuffer, elementBuffer);
        drawValueLeaders(gl, matrixSet, vertexBuffer, elementBuffer);
        drawReferencePlane(gl, matrixSet, vertexBuffer, elementBuffer);
        
        didDraw(gl);
        
        Logger.exiting();
    }
    
    /**
     * With a 600 × 450 drawable and the default basis of 300, the scale is 450 / 300 = 1.5.
     */
    @Override
    public void reshape(int drawableWidth, int drawableHeight) {
        _lineWidthScale = Math.min(drawableWidth, drawableHeight) / basisCanvasSize(); 
    }

    /**
     * The topo texture source is required by setup for its colors, border flag and value range.
     */
    public DefaultAdornmentPartRenderer(TopoTextureSource topoTextureSource) {
        setTopoTextureDelegateAndSource(null, topoTextureSource);
    }
    
    /**
     * Wraps the given colors in a DefaultTopoTextureSource.
     */
    public DefaultAdornmentPartRenderer(Color[] topoTextureColors) {
        this(new DefaultTopoTextureSource(topoTextureColors));
    }
}
