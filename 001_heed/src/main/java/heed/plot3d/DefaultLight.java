/*
 * Holds the parameters of one fixed-function OpenGL light and sends them to GL in apply(). When
 * enabled, apply enables the light and sets every parameter; when disabled it only disables it.
 * Arrays are copied on the way in and out, so callers never share the stored arrays. The shorter
 * constructors chain to the full one with defaults that mirror the fixed-function defaults; only
 * GL_LIGHT0 gets white diffuse and specular.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.VectorMath;

import java.util.Arrays;

public class DefaultLight implements Light
{
    private static final float[] DEFAULT_AMBIENT = { 0f, 0f, 0f, 1f };
    private static final float[] DEFAULT_DIFFUSE_SPECULAR = { 0f, 0f, 0f, 1f };
    private static final float[] DEFAULT_DIFFUSE_SPECULAR_0 = { 1f, 1f, 1f, 1f };
    /**
     * A w of 0 makes this a directional light shining along the z axis.
     */
    private static final float[] DEFAULT_POSITION = { 0f, 0f, 1f, 0f };

    /**
     * A cutoff of 180 means no spot cone: light goes out in all directions.
     */
    private static final float DEFAULT_SPOT_CUTOFF = 180f;
    private static final float DEFAULT_SPOT_EXPONENT = 0;
    private static final float[] DEFAULT_SPOT_DIRECTION = { 0f, 0f, -1f };

    /**
     * Attenuation is 1/(c + l*d + q*d*d); with 1, 0, 0 it is 1 at every distance.
     */
    private static final float DEFAULT_CONSTANT_ATTENUATION = 1f;
    private static final float DEFAULT_LINEAR_ATTENUATION = 0f;
    private static final float DEFAULT_QUADRATIC_ATTENUATION = 0f;

    /**
     * A GL light enum such as GL_LIGHT0, passed straight to glEnable and glLight.
     */
    private final int lightID;

    private volatile boolean enabled;
    /**
     * The setters replace these arrays with fresh copies and never change one in place. A reader
     * therefore sees either the whole old array or the whole new one.
     */
    private volatile float[] ambient;
    private volatile float[] diffuse;
    private volatile float[] specular;
    private volatile float[] position;
    private volatile float spotCutoff;
    private volatile float spotExponent;
    private volatile float[] spotDirection;
    private volatile float constantAttenuation;
    private volatile float linearAttenuation;
    private volatile float quadraticAttenuation;

    public final int lightID()
    {
        return lightID;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Returns a copy, so changing the result does not change the light until it is passed back
     * through a setter.
     */
    public float[] ambient()
    {
        return Arrays.copyOf(ambient, ambient.length);
    }

    public float[] diffuse()
    {
        return Arrays.copyOf(diffuse, diffuse.length);
    }

    public float[] specular()
    {
        return Arrays.copyOf(specular, specular.length);
    }

    public float[] position()
    {
        return Arrays.copyOf(position, position.length);
    }

    public float spotCutoff()
    {
        return spotCutoff;
    }

    public float spotExponent()
    {
        return spotExponent;
    }

    public float[] spotDirection()
    {
        return Arrays.copyOf(spotDirection, spotDirection.length);
    }

    public float constantAttenuation()
    {
        return constantAttenuation;
    }

    public float linearAttenuation()
    {
        return linearAttenuation;
    }

    public float quadraticAttenuation()
    {
        return quadraticAttenuation;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Copying keeps the static default arrays the constructors pass in from being shared with
     * callers. A null argument fails on its length.
     */
    public final void setAmbient(float[] ambient)
    {
        this.ambient = Arrays.copyOf(ambient, ambient.length);
    }

    public final void setDiffuse(float[] diffuse)
    {
        this.diffuse = Arrays.copyOf(diffuse, diffuse.length);
    }

    public final void setSpecular(float[] specular)
    {
        this.specular = Arrays.copyOf(specular, specular.length);
    }

    public final void setPosition(float[] position)
    {
        this.position = Arrays.copyOf(position, position.length);
    }

    public final void setSpotDirection(float[] spotDirection)
    {
        this.spotDirection = Arrays.copyOf(spotDirection, spotDirection.length);
    }

    public final void setSpotExponent(float spotExponent)
    {
        this.spotExponent = spotExponent;
    }

    public final void setSpotCutoff(float spotCutoff)
    {
        this.spotCutoff = spotCutoff;
    }

    public final void setConstantAttenuation(float constantAttenuation)
    {
        this.constantAttenuation = constantAttenuation;
    }

    public final void setLinearAttenuation(float linearAttenuation)
    {
        this.linearAttenuation = linearAttenuation;
    }

    public final void setQuadraticAttenuation(float quadraticAttenuation)
    {
        this.quadraticAttenuation = quadraticAttenuation;
    }

    @Override
    public final void apply(GL2 gl)
    {
        // Every value is read through its getter, so each array sent to GL is a fresh copy.
        if (isEnabled())
        {
            gl.glEnable(lightID);
            gl.glLightfv(lightID, GL2.GL_AMBIENT, ambient(), 0);
            gl.glLightfv(lightID, GL2.GL_DIFFUSE, diffuse(), 0);
            gl.glLightfv(lightID, GL2.GL_SPECULAR, specular(), 0);
            // Fixed-function GL transforms the position and spot direction by the modelview matrix
            // current at this call. apply must therefore run after that matrix is set for the
            // intended space.
            gl.glLightfv(lightID, GL2.GL_POSITION, position(), 0);
            gl.glLightf(lightID, GL2.GL_SPOT_CUTOFF, spotCutoff());
            gl.glLightf(lightID, GL2.GL_SPOT_EXPONENT, spotExponent());
            gl.glLightfv(lightID, GL2.GL_SPOT_DIRECTION, spotDirection(), 0);
            gl.glLightf(lightID, GL2.GL_CONSTANT_ATTENUATION, constantAttenuation());
            gl.glLightf(lightID, GL2.GL_LINEAR_ATTENUATION, linearAttenuation());
            gl.glLightf(lightID, GL2.GL_QUADRATIC_ATTENUATION, quadraticAttenuation());
        }
        else
            gl.glDisable(lightID);
    }

    public DefaultLight(int lightID, boolean enabled,
        float[] ambient, float[] diffuse, float[] specular, float[] position,
        float spotCutoff, float spotExponent, float[] spotDirection,
        float constantAttenuation, float linearAttenuation, float quadraticAttenuation)
    {
        this.lightID = lightID;
        setEnabled(enabled);
        setAmbient(ambient);
        setDiffuse(diffuse);
        setSpecular(specular);
        setPosition(position);
        setSpotCutoff(spotCutoff);
        setSpotExponent(spotExponent);
        setSpotDirection(spotDirection);
        setConstantAttenuation(constantAttenuation);
        setLinearAttenuation(linearAttenuation);
        setQuadraticAttenuation(quadraticAttenuation);
    }

    public DefaultLight(int lightID, boolean enabled,
        float[] ambient, float[] diffuse, float[] specular, float[] position)
    {
        this(lightID, enabled, ambient, diffuse, specular, position,
            DEFAULT_SPOT_CUTOFF, DEFAULT_SPOT_EXPONENT, DEFAULT_SPOT_DIRECTION,
            DEFAULT_CONSTANT_ATTENUATION, DEFAULT_LINEAR_ATTENUATION, DEFAULT_QUADRATIC_ATTENUATION);
    }

    /**
     * Diffuse and specular get the same values, each stored as its own copy.
     */
    private DefaultLight(int lightID, boolean enabled, float[] diffuseSpecular)
    {
        this(lightID, enabled, DEFAULT_AMBIENT, diffuseSpecular, diffuseSpecular, DEFAULT_POSITION);
    }

    public DefaultLight(int lightID, boolean enabled)
    {
        // GL_LIGHT0 gets white diffuse and specular and every other ID gets black, so only light 0
        // lights anything by default.
        this(lightID, enabled, 
                lightID == GL2.GL_LIGHT0 ? DEFAULT_DIFFUSE_SPECULAR_0 : DEFAULT_DIFFUSE_SPECULAR);
    }

    public DefaultLight()
    {
        // Enabled GL_LIGHT0 with all defaults: a white directional light shining along the z axis.
        this(GL2.GL_LIGHT0, true);
    }

    @Override
    public String toString()
    {
        // Fields are read one at a time, so a concurrent setter may leave the text mixing old and
        // new values.
        return super.toString() +
                "[lightID=" + lightID +
                ",enabled=" + enabled +
                ",ambient=" + VectorMath.toString(ambient) +
                ",diffuse=" + VectorMath.toString(diffuse) +
                ",specular=" + VectorMath.toString(specular) +
                ",position=" + VectorMath.toString(position) +
                ",spotCutoff=" + spotCutoff +
                ",spotExponent=" + spotExponent +
                ",spotDirection=" + VectorMath.toString(spotDirection) +
                ",constantAttenuation=" + constantAttenuation +
                ",linearAttenuation=" + linearAttenuation +
                ",quadraticAttenuation=" + quadraticAttenuation +
                "]";
    }
}
