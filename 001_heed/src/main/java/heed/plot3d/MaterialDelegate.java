package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

/**
 * Same lifecycle as the lighting delegate: init and deinit bracket a context, and willDraw and
 * didDraw bracket each draw of the supported renderer.
 */
public interface MaterialDelegate {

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
     * Called before the supported renderer actually draws. Use this method to set material properties in an OpenGL
     * context.
     *
     * @param gl an active OpenGL context
     */
    void willDraw(GL2 gl);

    /**
     * Called after the supported renderer actually draws. Use this method to unset material properties in an OpenGL
     * context.
     *
     * @param gl an active OpenGL context
     */
    void didDraw(GL2 gl);

}
