/*
 * Declares drawing of row, column and value leaders and of the reference plane, each taking the
 * same GL context, matrix set, vertex buffer and element buffer as the other part renderers' draw
 * methods.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public interface AdornmentPartRenderer {

    void drawRowLeaders ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    void drawColumnLeaders ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    void drawValueLeaders ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

    void drawReferencePlane ( final GL2 gl, final MatrixSet matrixSet, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer );

}
