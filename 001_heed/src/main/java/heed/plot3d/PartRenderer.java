package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * init and deinit bracket use in one context. The buffer size methods give how many floats and
 * ints the shared buffers need for a model.
 */
public interface PartRenderer {

    int vertexBufferSize(final Model model);

    int elementBufferSize(final Model model);

    /**
     * Fills the buffers with the model's geometry, mapping the value range onto the given size.
     */
    void setup(final Model model, final float minValue, final float maxValue, final float referenceValue,
            final float width, final float depth, final float height, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer);

    /**
     * Perform any per-renderer state initialization in an OpenGL context.
     *
     * @param gl an active OpenGL context
     * @param oglInfo OpenGL information for the current context
     * @param forNewContext <code>true</code> if and only if the context is new to this renderer
     */
    void init(GL2 gl, OpenGLInfo oglInfo, boolean forNewContext);

    /**
     * Perform any per-renderer state deinitialization in an OpenGL context.
     *
     * @param gl an active OpenGL context
     */
    void deinit(GL2 gl);

    /**
     * Draw renderer geometry in an OpenGL context.
     *
     * @param gl an active OpenGL context
     * @param vertexBuffer
     * @param elementBuffer
     */
    void draw(final GL2 gl, MatrixSet matrix, FloatBuffer vertexBuffer, IntBuffer elementBuffer);

    /**
     * Update any per-renderer state when the window's size changes.
     *
     * @param width the new width of the window
     * @param height the new height of the window
     */
    void reshape(int width, int height);
}
