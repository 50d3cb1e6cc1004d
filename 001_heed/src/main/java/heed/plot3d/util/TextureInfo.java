/*
 * Takes a read-only snapshot of the parameters of the texture bound to one GL2 target at
 * construction time. The static helpers each query a single parameter through a small array, and
 * the constructor fills every field except the target by calling them, so the wanted texture must
 * already be bound on the current context. Later GL changes to that texture are not reflected in
 * the object. toString shows the enum-like ints as TextureUtil names with the raw number in
 * parentheses.
 */
package heed.plot3d.util;

import com.jogamp.opengl.GL2;

import java.util.Arrays;

public final class TextureInfo {

	/**
	 * The array starts at 0, so if GL writes nothing to it, for example after rejecting the query,
	 * the result is 0.
	 */
	public final static int getTexParameteri(final GL2 gl, final int target, 
			final int pname) {
		final int[] param = new int[]{0};
		gl.glGetTexParameteriv(target, pname, param ,0);
		return param[0];
	}
	
	public final static float getTexParameterf(final GL2 gl, final int target, 
			final int pname) {
		final float[] param = new float[]{0.0f};
		gl.glGetTexParameterfv(target, pname, param, 0);
		return param[0];
	}
	
	public final static float[] getTexBorderColor(final GL2 gl, 
			final int target) {
		// The border color has four entries, RGBA, and stays all zero if the query writes nothing.
		final float[] color = {0.0f, 0.0f, 0.0f, 0.0f};
		gl.glGetTexParameterfv(target, GL2.GL_TEXTURE_BORDER_COLOR, color, 0);
		return color;
	}
	
	public final static boolean isTextureResident(final GL2 gl, 
			final int target) {
		final int[] resident = {0};
		// A nonzero value means resident; this is the same query the constructor stores in
		// _resident.
		gl.glGetTexParameteriv(target, GL2.GL_TEXTURE_RESIDENT, resident, 0);
		return resident[0] != 0;
	}

	/* data */
	
	private final int    _target;
	private final int    _wrapS;
	private final int    _wrapT;
	private final int    _wrapR;
	private final int    _magFilter;
	private final int    _minFilter;
	/**
	 * This array is kept private; getBorderColor hands out copies, so callers cannot alter the
	 * snapshot.
	 */
	private final float[] _borderColor;
	private final float  _priority;
	private final float  _minLOD;
	private final float  _maxLOD;
	private final int    _baseLevel;
	private final int    _maxLevel;
	private final float  _lodBias;
	private final int    _depthTextureMode;
	private final int    _compareMode;
	private final int    _compareFunc;
	private final boolean _generateMipmap;
	private final boolean _resident;

	@Override
	public final String toString() {
		return "target=" + TextureUtil.textureTargetAsString(_target) + 
				"(" + _target + ")" +
				",wrapS=" + TextureUtil.textureWrapAsString(_wrapS) +
				"(" + _wrapS + ")" +
				",wrapT=" + TextureUtil.textureWrapAsString(_wrapT) +
				"(" + _wrapT + ")" +
				",wrapR=" + TextureUtil.textureWrapAsString(_wrapR) +
				"(" + _wrapR + ")" +
				",magFilter=" + TextureUtil.textureFilterAsString(_magFilter) + 
				"(" + _magFilter + ")" +
				",minFilter=" + TextureUtil.textureFilterAsString(_minFilter) + 
				"(" + _minFilter + ")" +
				",borderColor=" + Arrays.toString(_borderColor) + 
				",priority=" + _priority +
				",minLOD=" + _minLOD + 
				",maxLOD=" + _maxLOD +
				",baseLevel=" + _baseLevel + 
				",maxLevel=" + _maxLevel + 
				",lodBias=" + _lodBias +
				",depthTextureMode=" + 
				TextureUtil.depthTextureModeAsString(_depthTextureMode) + 
				"(" + _depthTextureMode + ")" +
				",compareMode=" + 
				TextureUtil.textureCompareModeAsString(_compareMode) + 
				"(" + _compareMode + ")" +
				",compareFunc=" + 
				TextureUtil.textureCompareFuncAsString(_compareFunc) + 
				"(" + _compareFunc + ")" +
				",generateMipmap=" + _generateMipmap +
				",resident=" + _resident;
	}
	
	public final String toDebugString() {
		// Since the class is final and extends Object, super.toString gives the class name and
		// identity hash, and the parameter list follows in brackets.
		return super.toString() + '[' + this.toString() + ']';
	}
	
	public TextureInfo(final GL2 gl, final int target) {
		// Each query goes to whatever texture is bound to the target right now, in field order. A
		// parameter name the context does not accept makes GL record an error and leave the
		// helper's array untouched, so that field holds 0 or 0.0.
		super();

		_target               = target;
		_wrapS                = getTexParameteri(gl, target, GL2.GL_TEXTURE_WRAP_S);
		_wrapT                = getTexParameteri(gl, target, GL2.GL_TEXTURE_WRAP_T);
		_wrapR                = getTexParameteri(gl, target, GL2.GL_TEXTURE_WRAP_R);
		_magFilter            = getTexParameteri(gl, target, GL2.GL_TEXTURE_MAG_FILTER);
		_minFilter            = getTexParameteri(gl, target, GL2.GL_TEXTURE_MIN_FILTER);
		_borderColor          = getTexBorderColor(gl, target);
		_priority             = getTexParameterf(gl, target, GL2.GL_TEXTURE_PRIORITY);
		_minLOD               = getTexParameterf(gl, target, GL2.GL_TEXTURE_MIN_LOD);
		_maxLOD               = getTexParameterf(gl, target, GL2.GL_TEXTURE_MAX_LOD);
		_baseLevel            = getTexParameteri(gl, target, GL2.GL_TEXTURE_BASE_LEVEL);
		_maxLevel             = getTexParameteri(gl, target, GL2.GL_TEXTURE_MAX_LEVEL);
		_lodBias              = getTexParameterf(gl, target, GL2.GL_TEXTURE_LOD_BIAS);
		_depthTextureMode     = getTexParameteri(gl, target, GL2.GL_DEPTH_TEXTURE_MODE);
		_compareMode          = getTexParameteri(gl, target, GL2.GL_TEXTURE_COMPARE_MODE);
		_compareFunc          = getTexParameteri(gl, target, GL2.GL_TEXTURE_COMPARE_FUNC);
		// Any nonzero result counts as true for both boolean fields.
		_generateMipmap       = getTexParameteri(gl, target, GL2.GL_GENERATE_MIPMAP) != 0;
		_resident             = getTexParameteri(gl, target, GL2.GL_TEXTURE_RESIDENT) != 0;
	}
	
	public final int getTarget() {
		return _target;
	}
	
	public final int getWrapS() {
		return _wrapS;
	}
	
	public final int getWrapT() {
		return _wrapT;
	}
	
	public final int getWrapR() {
		return _wrapR;
	}
	
	public final int getMagFilter() {
		return _magFilter;
	}
	
	public final int getMinFilter() {
		return _minFilter;
	}
	
	public final float[] getBorderColor() {
		// A fresh copy is returned on each call, so changing it does not affect this object.
		return Arrays.copyOf(_borderColor, _borderColor.length);
	}
	
	public final float getPriority() {
		return _priority;
	}
	
	public final float getMinLOD() {
		return _minLOD;
	}
	
	public final float getMaxLOD() {
		return _maxLOD;
	}
	
	public final int getBaseLevel() {
		return _baseLevel;
	}
	
	public final int getMaxLevel() {
		return _maxLevel;
	}
	
	public final float getLODBias() {
		return _lodBias;
	}
	
	public final int getDepthTextureMode() {
		return _depthTextureMode;
	}
	
	public final int getCompareMode() {
		return _compareMode;
	}
	
	public final int getCompareFunc() {
		return _compareFunc;
	}
	
	public final boolean isGenerateMipmap() {
		return _generateMipmap;
	}
	
	public final boolean isResident() {
		return _resident;
	}

}
