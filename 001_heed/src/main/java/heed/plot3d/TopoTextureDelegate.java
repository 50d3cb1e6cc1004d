package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

public interface TopoTextureDelegate {

    /**
     * Takes the same arguments as the other setup methods, less the reference value.
     */
    void setup( final Model model, final float minValue, final float maxValue, final float width, final float depth, final float height );

    float[] texGenCoefficients();

    void init( final GL2 gl, OpenGLInfo info, boolean forNewContext );

    void deinit( final GL2 gl );

    void willDraw( final GL2 gl );

    void didDraw( final GL2 gl );

}
