package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

public interface TopoTextureDelegate {

    /**
     * Argument order differs from the other setup methods: the z range comes first, and only yMin
     * is passed.
     */
    void setup( final Model model, final float zMin, final float zMax, final float xMin, final float xMax, final float yMin );

    float[] texGenCoefficients();

    void init( final GL2 gl, OpenGLInfo info, boolean forNewContext );

    void deinit( final GL2 gl );

    void willDraw( final GL2 gl );

    void didDraw( final GL2 gl );

}
