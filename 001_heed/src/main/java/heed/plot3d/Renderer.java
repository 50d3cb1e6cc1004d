package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

/**
 * setup receives the value range and the plot's size; init and deinit take the GL context; draw receives the current
 * matrices.
 */
public interface Renderer {

    void setup( final Model model, final float minValue, final float maxValue, final float referenceValue, final float width, final float depth, final float height );

    void init( final GL2 gl, OpenGLInfo info, boolean forNewContext );

    void deinit( final GL2 gl );

    void draw( final GL2 gl, final MatrixSet matrixSet );

    void reshape( final int width, final int height );

}
