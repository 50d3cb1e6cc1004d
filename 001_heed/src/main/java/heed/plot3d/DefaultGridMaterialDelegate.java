/*
 * Sets grid material lighting around each draw. willDraw saves the lighting attribute group, then
 * sets a white front specular with zero shininess and a dark grey back diffuse. didDraw pops the
 * attributes, so the two calls must always be paired. init and deinit hold no GL resources and do
 * nothing.
 */
package heed.plot3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

class DefaultGridMaterialDelegate implements MaterialDelegate
{
    private static final float[] FRONT_MAT_SPECULAR =
    {
        1f, 1f, 1f, 1f // white
    };
    private static final float FRONT_MAT_SHININESS = 0f;

    private static final float[] BACK_MAT_DIFFUSE =
    {
        0.2f, 0.2f, 0.2f, 1f // dark grey
    };

    @Override
    public void init(GL2 gl, OpenGLInfo info, boolean forNewContext)
    {
    }

    @Override
    public void deinit(GL2 gl)
    {
    }

    @Override
    public void willDraw(GL2 gl)
    {
        gl.glPushAttrib(GL2.GL_LIGHTING_BIT);

        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_SPECULAR, FRONT_MAT_SPECULAR, 0);
        gl.glMaterialf(GL.GL_FRONT, GL2.GL_SHININESS, FRONT_MAT_SHININESS);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_DIFFUSE, BACK_MAT_DIFFUSE, 0);
    }

    @Override
    public void didDraw(GL2 gl)
    {
        // Restores the material values that were in effect before willDraw's push.
        gl.glPopAttrib();
    }
}
