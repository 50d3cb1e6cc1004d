package heed.plot3d.util;

import com.jogamp.opengl.GL2;

/**
 * Convenience object for quick access to mipmap level information from an 
 * active texture object.
 * 
 * This object should NOT be cached. Changes to texture level information may 
 * happen regardless of the contents of this object. Creation of this object 
 * should be preceded by calls to 
 * <code>glActiveTexture(GL::TEXTURE0)</code> and 
 * <code>glBindTexture(gl.target, texProgramId)</code>
 */
public class TextureLevelInfo {

	/**
	 * Out-parameter read at offset 0. It stays 0 when the query writes nothing, which makes the
	 * level count as invalid.
	 */
	public final static int getTexLevelParameter(final GL2 gl, final int target, 
			final int level, final int pname) {
		final int[] param = new int[]{0};
		gl.glGetTexLevelParameteriv(target, level, pname, param ,0);
		return param[0];
	}
	
	/**
	 * Check to see if texture target <code>target</code> contains a valid mip-
	 * map level <code>level</code>  (i.e. width, height  and depth properties
	 * are all greater than zero). This is  tested without validating the data 
	 * contained in the image level. 
	 * 
	 * @param gl
	 * @param target
	 * @param level
	 * 
	 * @see #isValid
	 */
	public final static boolean isValid(final GL2 gl, final int target, 
			final int level) {
		// Short-circuits, so it stops querying at the first dimension that is not positive. GL
		// reports 1 for the dimensions a 1D or 2D level lacks, so those levels can still pass.
		return getTexLevelParameter(gl, target, level, GL2.GL_TEXTURE_WIDTH) > 0
				&& getTexLevelParameter(gl, target, level, GL2.GL_TEXTURE_HEIGHT) > 0
				&& getTexLevelParameter(gl, target, level, GL2.GL_TEXTURE_DEPTH) > 0
				;
	}
	
	/**
	 * Check to see if texture target <code>target</code> contains a valid base 
	 * mip-map level. This is tested without validating texture image data. 
	 * 
	 * @param gl
	 * @param target
	 * 
	 * @see #isValid
	 */
	public final static boolean isValid(final GL2 gl, final int target) {
		return isValid(gl, target, 0);
	}
	
	/* data */
	
	private final int _target;
	private final int _level;
	private final int _width;
	private final int _height;
	private final int _depth;
	private final int _internalFormat;
	private final int _border;
	private final int _redSize;
	private final int _greenSize;
	private final int _blueSize;
	private final int _alphaSize;
	private final int _luminanceSize;
	private final int _intensitySize;
	
	@Override
	public final String toString() {
		return "target=" + TextureUtil.textureTargetAsString(_target) + "(" + _target + ")"
				+ ",level=" + _level
				+ ",width=" + _width
				+ ",height=" + _height
				+ ",depth=" + _depth
				+ ",internalFormat=" + 
					TextureUtil.textureInternalFormatAsString(_internalFormat)
				+"(" + _internalFormat  + ")"
				+ ",border=" + _border
				+ ",redSize=" + _redSize
				+ ",greenSize=" + _greenSize
				+ ",blueSize=" + _blueSize
				+ ",alphaSize=" + _alphaSize
				+ ",lumineanceSize=" + _luminanceSize
				+ ",intensitySize=" + _intensitySize;
	}
	
	public final String toDebugString() {
		return super.toString() + '[' + this.toString() + ']';
	}
	
	/**
	 * Reads every property of this one mipmap level immediately. The result reflects the bound
	 * texture only at this moment.
	 */
	public TextureLevelInfo(final GL2 gl, final int target, final int level) {
		super();

		_target         = target;
		_level          = level;
		_width          = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_WIDTH);
		_height         = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_HEIGHT);
		_depth          = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_DEPTH);
		_internalFormat = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_INTERNAL_FORMAT);
		_border         = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_BORDER);
		_redSize        = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_RED_SIZE);
		_greenSize      = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_GREEN_SIZE);
		_blueSize       = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_BLUE_SIZE);
		_alphaSize      = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_ALPHA_SIZE);
		_luminanceSize  = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_LUMINANCE_SIZE);
		_intensitySize  = getTexLevelParameter(gl, target, level, 
				GL2.GL_TEXTURE_INTENSITY_SIZE);
	}
	
	/**
	 * Level 0 is the base mipmap level.
	 */
	public TextureLevelInfo(final GL2 gl, final int target) {
		this(gl, target, 0);
	}
	
	public final int getTarget() {
		return _target;
	}
	
	public final int getLevel() {
		return _level;
	}
	
	public final int getWidth() {
		return _width;
	}
	
	public final int getHeight() {
		return _height;
	}
	
	public final int getDepth() {
		return _depth;
	}
	
	public final int getInternalFormat() {
		return _internalFormat;
	}
	
	public final int getBorder() {
		return _border;
	}
	
	public final int getRedSize() {
		return _redSize;
	}
	
	public final int getGreenSize() {
		return _greenSize;
	}
	
	public final int getBlueSize() {
		return _blueSize;
	}
	
	public final int getAlphaSize() {
		return _alphaSize;
	}
	
	public final int getLuminanceSize() {
		return _luminanceSize;
	}
	
	public final int getIntensitySize() {
		return _intensitySize;
	}
	
	/**
	 * True for any nonzero border width.
	 */
	public final boolean isBorder() {
		return 0 != _border;
	}
	
	/**
	 * Uses the values captured at construction. The static isValid re-queries GL and may disagree
	 * once the texture changes.
	 */
	public final boolean isValid() {
		return _width > 0 && _height > 0 && _depth > 0;
	}
	
}
