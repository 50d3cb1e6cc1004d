/*
 * Draws a plot grid in a GL2 context, in separate minor and major passes over shared matrices and
 * buffers.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public interface GridPartRenderer {

    void drawMinorGrid(final GL2 gl, MatrixSet matrices, FloatBuffer vertexBuffer, IntBuffer elementBuffer);

    void drawMajorGrid(final GL2 gl, MatrixSet matrices, FloatBuffer vertexBuffer, IntBuffer elementBuffer);
}
