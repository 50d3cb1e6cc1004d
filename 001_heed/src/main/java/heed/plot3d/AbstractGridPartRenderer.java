/*
 * Base class for renderers that draw a plot's grid as line segments. draw always runs the same
 * sequence: willDrawGrids, drawMinorGrid, drawMajorGrid, then didDrawGrids. Those four hooks are
 * left to subclasses, along with buffer sizing, setup and GL lifetime. Subclasses can issue their
 * line batches through drawGrid, which sets colour and width before drawing. It reads indices from
 * a bound element buffer object when given a null IntBuffer, and from a client-side IntBuffer
 * otherwise.
 */
package heed.plot3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class AbstractGridPartRenderer implements PartRenderer, GridPartRenderer {

    @Override
    public abstract int vertexBufferSize ( final Model model );

    @Override
    public abstract int elementBufferSize ( final Model model );

    @Override
    public abstract void setup ( final Model model,
                                 final float minValue, final float maxValue,
                                 final float referenceValue, final float width,
                                 final float depth, final float height,
                                 final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    public abstract void didDrawGrids ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    @Override
    public abstract void init ( final GL2 gl, final OpenGLInfo openGLInfo, final boolean forNewContext );

    @Override
    public abstract void deinit ( final GL2 gl );

    @Override
    public abstract void drawMinorGrid ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    @Override
    public abstract void drawMajorGrid ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    @Override
    public abstract void reshape ( final int width, final int height );

    public abstract void willDrawGrids ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    /**
     * count is a number of indices, not lines; with GL_LINES each segment takes two, so 10 indices
     * draw 5 segments.
     */
    protected void drawGrid ( final GL2 gl, final byte[] color, final Line line, final float scale,
                              final int count, final IntBuffer elementBuffer, final int elementBufferOffset ) {
        // Reads four unsigned bytes from index 0 as red, green, blue and alpha, so color needs at
        // least four entries.
        gl.glColor4ubv ( color, 0 );
        gl.glLineWidth ( line.scaledWidth ( scale ) );
        if ( elementBuffer == null ) {
            // Elements come from the bound element buffer object; the offset is in bytes.
            gl.glDrawElements ( GL.GL_LINES, count, GL.GL_UNSIGNED_INT, elementBufferOffset );
        }
        else {
            // Convert the byte offset to an int index into the client-side buffer.
            final int arrayPosition = elementBuffer.position();
            // Dividing by Integer.BYTES means the byte offset must be a multiple of 4. For
            // example, offset 40 starts at index 10.
            elementBuffer.position ( elementBufferOffset / Integer.BYTES );
            gl.glDrawElements ( GL.GL_LINES, count, GL.GL_UNSIGNED_INT, elementBuffer );
            // Puts back the caller's position, so the shared buffer is left as it was found for
            // later draws.
            elementBuffer.position ( arrayPosition );
        }
    }

    /**
     * The minor grid is always drawn before the major grid, and both sit between the will and did
     * hooks, where subclasses can set and then undo GL state.
     */
    @Override
    public void draw ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer ) {
        Logger.entering();
        willDrawGrids ( gl, matrixSet, vertexBuffer, elementBuffer );
        drawMinorGrid ( gl, matrixSet, vertexBuffer, elementBuffer );
        drawMajorGrid ( gl, matrixSet, vertexBuffer, elementBuffer );
        didDrawGrids ( gl, matrixSet, vertexBuffer, elementBuffer );
        Logger.exiting();
    }

}
