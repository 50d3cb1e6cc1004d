/*
 * Applies one light's settings to a GL2 context.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

public interface Light {

    void apply(final GL2 gl);
}
