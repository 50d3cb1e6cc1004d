/*
 * Sets a faint front specular highlight, a low shininess and a dark back diffuse for a surface.
 * willDraw saves the lighting state and didDraw restores it, so the two calls must be paired; init
 * and deinit only log.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;

class DefaultSurfaceMaterialDelegate
    implements MaterialDelegate
{
    private static final float[] FRONT_MAT_SPECULAR = new float[] { 0.05f, 0.05f, 0.05f, 1f };
    private static final float FRONT_MAT_SHININESS = 10f;
    private static final float[] BACK_MAT_DIFFUSE = new float[] { 0.2f, 0.2f, 0.2f, 1f };

    @Override
    public void init(GL2 gl, OpenGLInfo openGLInfo, boolean forNewContext) {
        Logger.entering("forNewContext: {0}", forNewContext);
        Logger.exiting();
    }

    @Override
    public void deinit(GL2 gl) {
        Logger.entering();
        Logger.exiting();
    }

    @Override
    public void willDraw(GL2 gl) {
        // Because this push is matched by the pop in didDraw, lighting changes a subclass makes
        // after super.willDraw are undone too.
        gl.glPushAttrib(GL2.GL_LIGHTING_BIT);

        gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_SPECULAR, FRONT_MAT_SPECULAR, 0);
        gl.glMaterialf(GL2.GL_FRONT, GL2.GL_SHININESS, FRONT_MAT_SHININESS);
        gl.glMaterialfv(GL2.GL_BACK, GL2.GL_DIFFUSE, BACK_MAT_DIFFUSE, 0);
    }

    @Override
    public void didDraw(GL2 gl) {
        gl.glPopAttrib();
    }
}
