/*
 * Holds OpenGL fixed-function lighting settings (the global light model plus a fixed-size array of
 * lights) and sends them to a GL2 context. Setters may run on any thread and write volatile
 * fields, which the GL thread reads when init or willDraw calls applyLighting. willDraw saves the
 * lighting attribute group before applying, and didDraw restores it, so the two must be paired
 * around each draw. init must run first so that the GL 1.2 check is known.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.VectorMath;

import java.util.Arrays;

public class DefaultLightingDelegate implements LightingDelegate {
	private static final boolean DEFAULT_LIGHT_MODEL_SEPARATE_SPECULAR_COLOR = false;
	private static final boolean DEFAULT_LIGHT_MODEL_LOCAL_VIEWER = false;
	private static final boolean DEFAULT_LIGHT_MODEL_TWO_SIDED = false;
	/**
	 * Gray ambient of 0.2 in red, green and blue with alpha 1, used until setLightModelAmbient
	 * replaces it.
	 */
	private static final float[] DEFAULT_LIGHT_MODEL_AMBIENT = new float[]{ .2f, .2f, .2f, 1f  };
	
	private volatile boolean _lightingEnabled;
	private volatile boolean _lightModelLocalViewer = DEFAULT_LIGHT_MODEL_LOCAL_VIEWER;
	private volatile boolean _lightModelTwoSided = DEFAULT_LIGHT_MODEL_TWO_SIDED;
	private volatile boolean _lightModelSeparateSpecularColor = DEFAULT_LIGHT_MODEL_SEPARATE_SPECULAR_COLOR;
	private volatile float[] _lightModelAmbient = DEFAULT_LIGHT_MODEL_AMBIENT;
	/**
	 * Length is fixed by the constructor's light count; slots may hold null and are skipped when
	 * lighting is applied.
	 */
	private volatile Light[] _lights;
	/**
	 * Not volatile, and false until init reads it from OpenGLInfo, so the color-control setting is
	 * never sent before init runs.
	 */
	private boolean _haveGL12;
	
	// getters
	public boolean isLightingEnabled() { return _lightingEnabled; }
	public boolean isLightModelLocalViewer() { return _lightModelLocalViewer; }
	public boolean isLightModelSeparateSpecularColor() { return _lightModelSeparateSpecularColor; }
	public boolean isLightModelTwoSided() { return _lightModelTwoSided; }
	/**
	 * Returns a copy so callers cannot change the array the GL thread reads; light, by contrast,
	 * returns the stored object itself.
	 */
	public float[] lightModelAmbient() { return Arrays.copyOf(_lightModelAmbient, _lightModelAmbient.length); }
	public Light light(int index) { return _lights[index]; }
	
	// setters
	public final void setLightingEnabled(boolean lightingEnabled) { _lightingEnabled = lightingEnabled; }
	public final void setLightModelLocalViewer(boolean lightModelLocalViewer) { _lightModelLocalViewer = lightModelLocalViewer; }
	public final void setLightModelSeparateSpecularColor(boolean lightModelSeparateSpecularColor) { _lightModelSeparateSpecularColor = lightModelSeparateSpecularColor; }
	public final void setLightModelTwoSided(boolean lightModelTwoSided) { _lightModelTwoSided = lightModelTwoSided; }
	public final void setLightModelAmbient(float[] lightModelAmbient) { this._lightModelAmbient = Arrays.copyOf(lightModelAmbient, lightModelAmbient.length); }
	/**
	 * An index outside the count given to the constructor throws ArrayIndexOutOfBoundsException.
	 */
	public final void setLight(int index, Light light) { _lights[index] = light; }
	
	//
	// private
	//
	
	private void applyLighting(GL2 gl) {
		if (isLightingEnabled()) {
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glLightModeli(GL2.GL_LIGHT_MODEL_LOCAL_VIEWER, isLightModelLocalViewer()? 1: 0);
			// GL_LIGHT_MODEL_COLOR_CONTROL exists only from OpenGL 1.2, so the separate-specular
			// choice is dropped on older contexts.
			if (_haveGL12)
				gl.glLightModeli(GL2.GL_LIGHT_MODEL_COLOR_CONTROL, isLightModelSeparateSpecularColor()? GL2.GL_SEPARATE_SPECULAR_COLOR: GL2.GL_SINGLE_COLOR);
			gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, isLightModelTwoSided()? 1 : 0);
			gl.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT, lightModelAmbient(), 0);
			// Lights are applied after the light model, each through its own apply call.
			for (Light light: _lights)
				if (null != light)
					light.apply(gl);
		} else {
			gl.glDisable(GL2.GL_LIGHTING);
		}		
	}
	
	//
	// LightingDelegate impl
	//
	
	@Override
	public final void init(GL2 gl, OpenGLInfo openGLInfo, boolean forNewContext) {
		Logger.entering("forNewContext: {0}", forNewContext);
		_haveGL12 = openGLInfo.isHaveGL12();
		applyLighting(gl);
		Logger.exiting();
	}

	@Override
	public final void deinit(GL2 gl) {
		Logger.entering();
		Logger.exiting();
	}

	/**
	 * Must be matched by didDraw, because the glPushAttrib here is undone only by the glPopAttrib
	 * there.
	 */
	@Override
	public void willDraw(GL2 gl) {
		//save current attributes
		gl.glPushAttrib( GL2.GL_LIGHTING_BIT );
		
		//set new attributes
		applyLighting(gl);
	}

	@Override
	public void didDraw(GL2 gl) {
		//restore previous attributes
		gl.glPopAttrib();
	}
	
	//
	// non-public
	//
	
	DefaultLightingDelegate(int lightCount, boolean lightingEnabled) {
		_lights = new Light[lightCount];
		setLightingEnabled(lightingEnabled);
	}
	
	private String lightsString() {
		if (null == _lights) {
			return null;
		} else {
			boolean first = true;
			StringBuilder sb = new StringBuilder("[");
			for (Light light: _lights) {
				if (first) 
					first = false;
				else
					sb.append(",");
				// Empty slots print as "null".
				sb.append(light);
			}
			sb.append("]");
			return sb.toString();
		}
	}

	//
	// Object overrides
	//
	
	@Override
	public String toString() {
		return super.toString() + 
				"[lightingEnabled=" + _lightingEnabled + 
				",lightModelLocalViewer=" + _lightModelLocalViewer + 
				",lightModelSeparateSpecularColor=" + _lightModelSeparateSpecularColor + 
				",lightModelTwoSided=" + _lightModelTwoSided + 
				",lightModelAmbient=" + VectorMath.toString(_lightModelAmbient) + 
				",lights=" + lightsString() + 
				"]";
	}
	
}
