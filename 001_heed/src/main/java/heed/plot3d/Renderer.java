package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

/**
 * setup receives the data extents; init and deinit take the GL context; draw receives the current
 * matrices.
 */
public interface Renderer {

    void setup( final Model model, final float xMin, final float xMax, final float yMin, final float yMax, final float zMin, final float zMax );

    void init( final GL2 gl, OpenGLInfo info, boolean forNewContext );

    void deinit( final GL2 gl );

    void draw( final GL2 gl, final MatrixSet matrixSet );

    void reshape( final int width, final int height );

}
