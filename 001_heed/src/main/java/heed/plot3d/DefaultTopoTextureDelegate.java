/*
 * Builds and manages a one-dimensional OpenGL color texture for coloring a surface by height, and
 * computes the texture-generation coefficients that map a height range onto it. Setters store new
 * values in volatile fields and mark either the uploaded texture or the cached coefficients stale;
 * the validate methods rebuild them lazily on the next use. init must run on a GL context before
 * drawing: it records driver capabilities, creates the texture name and uploads the image. Each
 * willDraw pushes texture state, binds and configures the texture, and must be paired with a
 * didDraw that disables it and pops the state.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Level;

public class DefaultTopoTextureDelegate implements TopoTextureDelegate,
		TopoTextureSource {
	/**
	 * Both levels are FINEST, so the diagnostic output only appears when the logger is set that
	 * fine; report's GL queries still run either way.
	 */
	private static final Level REPORT_LEVEL = Level.FINEST;
	private static final Level LOG_LEVEL = Level.FINEST;
	/**
	 * One texture name is kept; TOPO_TEXTURE_INDEX is its slot in _textureIDs.
	 */
	private static final int TOPO_TEXTURE_COUNT = 1;
	private static final int TOPO_TEXTURE_INDEX = 0;
	private static final boolean DEFAULT_BORDERED = false;
	private static final boolean DEFAULT_SMOOTH = false;
	/**
	 * Zero means no explicit width was chosen, which makes validateTexture compute one from the
	 * color count.
	 */
	private static final int DEFAULT_PREFERRED_TEXTURE_WIDTH = 0;
	private static final float DEFAULT_TOPO_MIN_VALUE = Float.NaN;
	private static final float DEFAULT_TOPO_MAX_VALUE = Float.NaN;
	/**
	 * Passed to the width calculation only when no preferred width is set.
	 */
	private static final int DEFAULT_POWER_OF_TWO_TEXTURE_COLOR_COUNT_MULTIPLIER = 20;
	/**
	 * Each instance takes the next value as its _id, which tags its log lines.
	 */
	private static int _nextID = 0;
	private final int _id = _nextID++;
	/**
	 * A zero entry means no GL texture name is held, either before the first init or after deinit;
	 * init regenerates in that case.
	 */
	private final int[] _textureIDs = new int[TOPO_TEXTURE_COUNT];
	private volatile Color[] _colors;
	private volatile boolean _bordered;
	private volatile boolean _smooth;
	private volatile int _preferredTextureWidth;
	private volatile float _topoMinValue;
	private volatile float _topoMaxValue;
	private volatile int _powerOfTwoTextureColorCountMultiplier;
	private volatile float _controllerMinValue;
	private volatile float _controllerMaxValue;
	private volatile float _modelToViewScale;
	private volatile float _modelToViewOffset;
	/**
	 * False whenever colors, border, smoothing, width or multiplier change; validateTexture
	 * re-uploads the image only while this is false.
	 */
	private volatile boolean _validTexture;
	/**
	 * Null means the cached coefficients are stale and validateTexGen must recompute them.
	 */
	private volatile float[] _texGenCoefficients;
	/**
	 * These two capability flags are written by init and read by validateTexture and wrapS, so
	 * init must run before either is used.
	 */
	private boolean _npotTextureAvailable;
	private boolean _haveTextureClampToBorder;

	/**
	 * Logs the 1D and 2D bindings, S texture-generation mode and plane, and the parameters of
	 * whichever 1D texture is currently bound, then dumps that texture; called around uploads and
	 * draws to trace GL state.
	 */
	private final void report(GL2 gl, String msg) {
		Logger.entering();
		Logger.log(REPORT_LEVEL, "id: {0}, textureIDs: {1}", _id,
				Arrays.toString(_textureIDs));
		final int[] ints = new int[] { 0, 0, 0 };
		final float[] floats = new float[] { 0f, 0f, 0f, 0f };
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, ints, 1);
		gl.glGetTexGeniv(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, ints, 2);
		gl.glGetTexGenfv(GL2.GL_S, GL2.GL_OBJECT_PLANE, floats, 0);
		final TextureInfo info = new TextureInfo(gl, GL2.GL_TEXTURE_1D);
		final int wrapS = info.getWrapS();
		final int wrapT = info.getWrapT();
		final int wrapR = info.getWrapR();
		final int magFilter = info.getMagFilter();
		final int minFilter = info.getMinFilter();
		final float[] borderColor = info.getBorderColor();
		final float priority = info.getPriority();
		final float minLOD = info.getMinLOD();
		final float maxLOD = info.getMaxLOD();
		final int baseLevel = info.getBaseLevel();
		final int maxLevel = info.getMaxLevel();
		final float lodBias = info.getLODBias();
		final int depthTextureMode = info.getDepthTextureMode();
		final int compareMode = info.getCompareMode();
		final int compareFunc = info.getCompareFunc();
		final boolean generateMipmap = info.isGenerateMipmap();
		final boolean resident = info.isResident();
		Logger.log(REPORT_LEVEL, "msg: {0}", msg);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_1D:              "
				+ gl.glIsEnabled(GL2.GL_TEXTURE_1D));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_2D:              "
				+ gl.glIsEnabled(GL2.GL_TEXTURE_2D));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_GEN_S:           "
				+ gl.glIsEnabled(GL2.GL_TEXTURE_GEN_S));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_GEN_T:           "
				+ gl.glIsEnabled(GL2.GL_TEXTURE_GEN_T));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_GEN_R:           "
				+ gl.glIsEnabled(GL2.GL_TEXTURE_GEN_R));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_BINDING_1D:      " + ints[0]);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_BINDING_2D:      " + ints[1]);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_GEN_MODE:        "
				+ TextureUtil.textureGenModeAsString(ints[2]) + " (" + ints[2]
				+ ")");
		Logger.log(REPORT_LEVEL, "GL_OBJECT_PLANE:            "
				+ Arrays.toString(floats));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_WRAP_S:          "
				+ TextureUtil.textureWrapAsString(wrapS) + " (" + wrapS + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_WRAP_T:          "
				+ TextureUtil.textureWrapAsString(wrapT) + " (" + wrapT + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_WRAP_R:          "
				+ TextureUtil.textureWrapAsString(wrapR) + " (" + wrapR + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_MAG_FILTER:      "
				+ TextureUtil.textureFilterAsString(magFilter) + " ("
				+ magFilter + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_MIN_FILTER:      "
				+ TextureUtil.textureFilterAsString(minFilter) + " ("
				+ minFilter + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_BORDER_COLOR:    "
				+ Arrays.toString(borderColor));
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_PRIORITY:        " + priority);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_MIN_LOD:         " + minLOD);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_MAX_LOD:         " + maxLOD);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_BASE_LEVEL:      " + baseLevel);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_MAX_LEVEL:       " + maxLevel);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_LOD_BIAS:        " + lodBias);
		Logger.log(REPORT_LEVEL, "GL_DEPTH_TEXTURE_MODE:      "
				+ TextureUtil.depthTextureModeAsString(depthTextureMode) + " ("
				+ depthTextureMode + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_COMPARE_FUNC:    "
				+ TextureUtil.textureCompareFuncAsString(compareFunc) + " ("
				+ compareFunc + ")");
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_COMPARE_MODE:    "
				+ TextureUtil.textureCompareModeAsString(compareMode) + " ("
				+ compareMode + ")");
		Logger.log(REPORT_LEVEL, "GL_GENERATE_MIPMAP:         "
				+ generateMipmap);
		Logger.log(REPORT_LEVEL, "GL_TEXTURE_RESIDENT:        " + resident);
		TextureUtil.dumpTexture(gl, GL2.GL_TEXTURE_1D);
		Logger.exiting();
	}

	/**
	 * Subclasses may override this to change how many texels per color the computed width uses
	 * when no preferred width is set.
	 */
	protected int powerOfTwoTextureColorCountMultiplier() {
		return _powerOfTwoTextureColorCountMultiplier;
	}

	/**
	 * Synchronized with validateTexture, so a change arriving during an upload forces another
	 * upload on the next call.
	 */
	protected final synchronized void invalidateTexture() {
		Logger.entering();
		_validTexture = false;
		Logger.exiting();
	}

	/**
	 * Synchronized with invalidateTexture, so colors set during an upload are not marked valid.
	 */
	@SuppressWarnings("boxing")
	protected synchronized void validateTexture(GL2 gl) {
		Logger.entering();
		Logger.log(LOG_LEVEL, "id: {0}, textureIDs: {1}", _id,
				Arrays.toString(_textureIDs));
		Logger.log(LOG_LEVEL, "validTexture: {0}", _validTexture);
		// Uploads into the texture currently bound to GL_TEXTURE_1D, so callers must bind this
		// instance's texture first; init and willDraw both do.
		if (!_validTexture) {
			final Color[] colors = colors();
			Logger.log(LOG_LEVEL, "colors: {0}", Arrays.toString(colors));
			final boolean bordered = bordered();
			final int preferredTextureWidth = preferredTextureWidth();
			Logger.log(LOG_LEVEL, "preferredTextureWidth: {0}",
					preferredTextureWidth);
			// Border colors are not counted: ten colors with bordered true leave eight interior
			// colors.
			final int colorCountWithoutBorders = colors.length
					- (bordered ? 2 : 0);
			Logger.log(LOG_LEVEL, "colorCountWithoutBorders: {0}",
					colorCountWithoutBorders);
			final int tempPreferredTextureWidth;
			// With no preferred width the width comes from the interior color count, NPOT support
			// and the multiplier; otherwise the preferred width is used as given, or rounded by
			// TextureUtil to a power of two when the driver lacks NPOT support and the width is
			// not already one.
			if (preferredTextureWidth == 0) {
				Logger.log(LOG_LEVEL, "WILL calculate preferred texture width");
				tempPreferredTextureWidth = TextureUtil
						.calculatePreferredTextureWidthWithoutBorders(
								colorCountWithoutBorders,
								_npotTextureAvailable,
								powerOfTwoTextureColorCountMultiplier());
			} else {
				if (!_npotTextureAvailable
						&& !TextureUtil.isPowerOfTwo(preferredTextureWidth)) {
					Logger.log(LOG_LEVEL,
							"WILL round texture width to next power of two");
					tempPreferredTextureWidth = TextureUtil
							.roundUpToPowerOfTwo(preferredTextureWidth);
				} else {
					Logger.log(LOG_LEVEL, "WILL use preferredTextureWidth");
					tempPreferredTextureWidth = preferredTextureWidth;
				}
			}
			Logger.log(LOG_LEVEL, "tempPreferredTextureWidth: {0}",
					tempPreferredTextureWidth);
			// The width actually uploaded is TextureUtil's result for this context, border flag
			// and requested width, not the requested width itself.
			final int textureWidth = TextureUtil
					.maxRGBATexture1DWidthWithoutBorders(gl, bordered,
							tempPreferredTextureWidth);
			Logger.log(LOG_LEVEL,
					"powerOfTwoTextureColorCountMultiplier: {0}",
					powerOfTwoTextureColorCountMultiplier());
			Logger.log(LOG_LEVEL, "colors: {0}", Arrays.toString(colors));
			Logger.log(LOG_LEVEL, "bordered: {0}", bordered);
			Logger.log(LOG_LEVEL, "tempPreferredTextureWidth: {0}",
					tempPreferredTextureWidth);
			Logger.log(LOG_LEVEL, "textureWidth: {0}", textureWidth);
			final ByteBuffer abgrTextureColorsBuffer = TextureUtil
					.createABGRTopoTextureBuffer(colors, bordered, textureWidth);
			Logger.log(LOG_LEVEL, "abgrTextureColorsBuffer: {0}",
					abgrTextureColorsBuffer);
			TextureUtil.abgrTexImage1D(gl, bordered, textureWidth,
					abgrTextureColorsBuffer);
			// Set only after the upload call returns, so an exception during upload leaves the
			// texture marked stale.
			_validTexture = true;
		}
		report(gl, "EXITING: validateTexture");
		Logger.exiting();
	}

	protected final synchronized void invalidateTexGen() {
		Logger.entering();
		_texGenCoefficients = null;
		Logger.exiting();
	}

	@SuppressWarnings("boxing")
	protected void validateTexGen() {
		Logger.entering();
		Logger.log(LOG_LEVEL, "id: {0}, textureIDs: {1}", _id,
				Arrays.toString(_textureIDs));
		if (_texGenCoefficients == null) {
			Logger.log(LOG_LEVEL, "texGenCoefficients are NULL.");
			final float topoMinValue = topoMinValue();
			final float topoMaxValue = topoMaxValue();
			Logger.log(LOG_LEVEL, "topoMinValue: {0}, topoMaxValue: {1}",
					Float.isNaN(topoMinValue) ? "[NaN]" : topoMinValue,
					Float.isNaN(topoMaxValue) ? "[NaN]" : topoMaxValue);
			final float controllerMinValue = _controllerMinValue;
			final float controllerMaxValue = _controllerMaxValue;
			Logger.log(LOG_LEVEL,
					"controllerMinValue: {0}, controllerMaxValue: {1}",
					controllerMinValue, controllerMaxValue);
			// A NaN topo bound falls back to the range given to setup, so the default NaN bounds
			// stretch the colors across the whole controller range.
			final float modelSpaceTopoMinValue = Float.isNaN(topoMinValue) ? controllerMinValue
					: topoMinValue;
			final float modelSpaceTopoMaxValue = Float.isNaN(topoMaxValue) ? controllerMaxValue
					: topoMaxValue;
			Logger.log(LOG_LEVEL,
					"modelSpaceTopoMinValue: {0}, modelSpaceTopoMaxValue: {1}",
					modelSpaceTopoMinValue, modelSpaceTopoMaxValue);
			final float modelToViewScale = _modelToViewScale;
			final float modelToViewOffset = _modelToViewOffset;
			Logger.log(LOG_LEVEL,
					"modelToViewScale: {0}, modelToViewOffset: {1}",
					modelToViewScale, modelToViewOffset);
			// Applies the same linear map as setup: with scale 0.01 and offset -1, a model value
			// of 250 becomes 1.5 in view space.
			final float viewSpaceTopoMinValue = modelSpaceTopoMinValue
					* modelToViewScale + modelToViewOffset;
			final float viewSpaceTopoMaxValue = modelSpaceTopoMaxValue
					* modelToViewScale + modelToViewOffset;
			Logger.log(LOG_LEVEL,
					"viewSpaceTopoMinValue: {0}, viewSpaceTopoMaxValue: {1}",
					viewSpaceTopoMinValue, viewSpaceTopoMaxValue);
			_texGenCoefficients = TextureUtil.texGenCoefficients(
					viewSpaceTopoMinValue, viewSpaceTopoMaxValue);
		}
		Logger.log(LOG_LEVEL, "texGenCoefficients: {0}",
				Arrays.toString(_texGenCoefficients));
		Logger.exiting();
	}

	protected int texGenMode() {
		return GL2.GL_OBJECT_LINEAR;
	}

	@Override
	public synchronized float[] texGenCoefficients() {
		Logger.entering();
		validateTexGen();
		// Returns a copy so callers cannot alter the cached coefficients. The lock keeps
		// invalidateTexGen from clearing them in between.
		final float[] result = Arrays.copyOf(_texGenCoefficients,
				_texGenCoefficients.length);
		Logger.exiting(Arrays.toString(result));
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + "[id=" + _id + ",textureIDs="
				+ Arrays.toString(_textureIDs) + ",colors="
				+ Arrays.toString(_colors) + ",bordered=" + _bordered
				+ ",smooth=" + _smooth + ",preferredTextureWidth="
				+ _preferredTextureWidth
				+ ",powerOfTwoTextureColorCountMultiplier="
				+ _powerOfTwoTextureColorCountMultiplier + ",topoMinValue="
				+ _topoMinValue + ",topoMaxValue=" + _topoMaxValue
				+ ",modelToViewScale=" + _modelToViewScale
				+ ",modelToViewOffset=" + _modelToViewOffset + ",validTexture="
				+ _validTexture + ",texGenCoefficients="
				+ Arrays.toString(_texGenCoefficients)
				+ ",npotTextureAvailable=" + _npotTextureAvailable
				+ ",haveTextureClampToBorder=" + _haveTextureClampToBorder
				+ "]";
	}

	/**
	 * The colors array is copied, so later changes by the caller to its array do not reach the
	 * texture; a null array fails here on colors.length.
	 */
	public DefaultTopoTextureDelegate(Color[] colors, boolean bordered,
			boolean smooth, int preferredTextureWidth, float topoMinValue,
			float topoMaxValue) {
		_colors = Arrays.copyOf(colors, colors.length);
		_bordered = bordered;
		_smooth = smooth;
		_preferredTextureWidth = preferredTextureWidth;
		_topoMinValue = topoMinValue;
		_topoMaxValue = topoMaxValue;
		_powerOfTwoTextureColorCountMultiplier = DEFAULT_POWER_OF_TWO_TEXTURE_COLOR_COUNT_MULTIPLIER;
	}

	/**
	 * Copies every setting from another source, including its colors, but not its multiplier,
	 * which resets to the default.
	 */
	public DefaultTopoTextureDelegate(TopoTextureSource source) {
		this(source.colors(), source.bordered(), source.smooth(), source
				.preferredTextureWidth(), source.topoMinValue(), source
				.topoMaxValue());
	}

	/**
	 * Smoothing is turned on exactly when a nonzero preferred width is given; borders stay off and
	 * both topo bounds are NaN, so the height range comes from setup.
	 */
	public DefaultTopoTextureDelegate(Color[] colors, int preferredTextureWidth) {
		this(colors, DEFAULT_BORDERED, preferredTextureWidth != 0,
				preferredTextureWidth, Float.NaN, Float.NaN);
	}

	public DefaultTopoTextureDelegate(Color[] colors) {
		this(colors, DEFAULT_PREFERRED_TEXTURE_WIDTH);
	}

	@Override
	public Color[] colors() {
		return Arrays.copyOf(_colors, _colors.length);
	}

	@Override
	public boolean bordered() {
		return _bordered;
	}

	@Override
	public boolean smooth() {
		return _smooth;
	}

	@Override
	public int preferredTextureWidth() {
		return _preferredTextureWidth;
	}

	@Override
	public float topoMinValue() {
		return _topoMinValue;
	}

	@Override
	public float topoMaxValue() {
		return _topoMaxValue;
	}

	public int minFilter() {
		// Minification always uses nearest sampling; only magnification follows the smooth flag.
		return GL2.GL_NEAREST;
	}

	public int magFilter() {
		return smooth() ? GL2.GL_LINEAR : GL2.GL_NEAREST;
	}

	public int wrapS() {
		// The wrap mode depends on both the border flag and the clamp-to-border capability
		// recorded by init.
		return TextureUtil.clampMode(bordered(), _haveTextureClampToBorder);
	}

	/**
	 * Each setter below stores its value and then invalidates either the texture or the
	 * coefficients; a bordered or color change affects the uploaded image, while topo bounds
	 * affect only the coefficients.
	 */
	public final void setColors(Color[] colors) {
		Logger.entering(Arrays.toString(colors));
		_colors = Arrays.copyOf(colors, colors.length);
		invalidateTexture();
		Logger.exiting();
	}

	public final void setbordered(boolean bordered) {
		Logger.entering(bordered);
		_bordered = bordered;
		invalidateTexture();
		Logger.exiting();
	}

	public final void setSmooth(boolean smooth) {
		Logger.entering(smooth);
		_smooth = smooth;
		invalidateTexture();
		Logger.exiting();
	}

	public final void setPreferredTextureWidth(int preferredTextureWidth) {
		Logger.entering(preferredTextureWidth);
		_preferredTextureWidth = preferredTextureWidth;
		invalidateTexture();
		Logger.exiting();
	}

	public final void setTopoMinValue(float topoMinValue) {
		Logger.entering(topoMinValue);
		_topoMinValue = topoMinValue;
		invalidateTexGen();
		Logger.exiting();
	}

	public final void setTopoMaxValue(float topoMaxValue) {
		Logger.entering(topoMaxValue);
		_topoMaxValue = topoMaxValue;
		invalidateTexGen();
		Logger.exiting();
	}

	public final void setPowerOfTwoTextureColorCountMultiplier(
			int powerOfTwoTextureColorCountMultiplier) {
		Logger.entering(powerOfTwoTextureColorCountMultiplier);
		_powerOfTwoTextureColorCountMultiplier = powerOfTwoTextureColorCountMultiplier;
		invalidateTexture();
		Logger.exiting();
	}

	@SuppressWarnings("boxing")
	@Override
	public void setup(Model model, float minValue, float maxValue, float width,
			float depth, float height) {
		Logger.entering(
				"model: {0}, minValue: {1}, maxValue: {2}, width: {3}, depth: {4}, height: {5}",
				model, minValue, maxValue, width, depth, height);
		Logger.log(LOG_LEVEL, "id: {0}, textureIDs: {1}", _id,
				Arrays.toString(_textureIDs));
		_controllerMinValue = minValue;
		_controllerMaxValue = maxValue;
		_modelToViewScale = height / (maxValue - minValue);
		_modelToViewOffset = -minValue * _modelToViewScale;
		Logger.log(LOG_LEVEL, "modelToViewScale: {0}, modelToViewOffset: {1}",
				_modelToViewScale, _modelToViewOffset);
		// The new map changes the view-space range, so cached coefficients must be recomputed.
		invalidateTexGen();
		Logger.exiting();
	}

	@SuppressWarnings("boxing")
	@Override
	public void init(GL2 gl, OpenGLInfo info, boolean forNewContext) {
		Logger.entering("forNewContext: {0}", forNewContext);
		Logger.log(LOG_LEVEL, "id: {0}, textureIDs: {1}", _id,
				Arrays.toString(_textureIDs));
		// Captured before validateTexture below, which reads the NPOT flag when choosing a width.
		_haveTextureClampToBorder = info.isHaveTextureClampToBorder();
		_npotTextureAvailable = info.isNPOTTextureAvailable();
		// A new context does not share the old texture names, and a zero ID means deinit ran or
		// init never did, so a fresh name is generated in either case.
		if (forNewContext || _textureIDs[TOPO_TEXTURE_INDEX] == 0) {
			Logger.log(LOG_LEVEL, "WILL genTextures");
			gl.glGenTextures(TOPO_TEXTURE_COUNT, _textureIDs, 0);
			Logger.log(LOG_LEVEL, "DID glGenTextures: textureID: {0}",
					_textureIDs[TOPO_TEXTURE_INDEX]);
			// New names hold no image yet.
			invalidateTexture();
		}
		final int[] ints = { 0 };
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL glPushAttrib(GL_TEXTURE_BIT)");
		// Pushing GL_TEXTURE_BIT saves the current 1D binding so the bind and upload below do not
		// change what the caller had bound once the pop restores it.
		gl.glPushAttrib(GL2.GL_TEXTURE_BIT);
		Logger.log(LOG_LEVEL, "WILL glBindTexture({0})",
				_textureIDs[TOPO_TEXTURE_INDEX]);
		gl.glBindTexture(GL2.GL_TEXTURE_1D, _textureIDs[TOPO_TEXTURE_INDEX]);
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL validateTexture()");
		validateTexture(gl);
		Logger.log(LOG_LEVEL, "DID validateTexture()");
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL glPopAttrib()");
		gl.glPopAttrib();
		Logger.log(LOG_LEVEL, "DID glPopAttrib()");
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.exiting(toString());
	}

	@Override
	public void deinit(GL2 gl) {
		Logger.entering();
		gl.glDeleteTextures(TOPO_TEXTURE_COUNT, _textureIDs, 0);
		for (int index = 0; index < TOPO_TEXTURE_COUNT; index++) {
			_textureIDs[TOPO_TEXTURE_INDEX + index] = 0;
		}
		Logger.exiting();
	}

	@SuppressWarnings("boxing")
	@Override
	public void willDraw(GL2 gl) {
		Logger.entering();
		Logger.log(LOG_LEVEL, "id: {0}", _id);

		final int[] ints = { 0 };
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL glPushAttrib(GL_TEXTURE_BIT)");
		gl.glPushAttrib(GL2.GL_TEXTURE_BIT);
		report(gl, "PRE");

		Logger.log(LOG_LEVEL, "WILL glBindTexture({0})",
				_textureIDs[TOPO_TEXTURE_INDEX]);
		gl.glBindTexture(GL2.GL_TEXTURE_1D, _textureIDs[TOPO_TEXTURE_INDEX]);
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL validateTexture()");
		// Validation happens after binding, so a change made since the last draw is uploaded into
		// this instance's texture before parameters are set.
		validateTexture(gl);
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "DID validateTexture()");

		// Parameters are set on every draw because they belong to the bound texture object and may
		// follow smooth or bordered changes made since the last draw.
		gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL2.GL_TEXTURE_MIN_FILTER,
				minFilter());
		gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL2.GL_TEXTURE_MAG_FILTER,
				magFilter());
		gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL2.GL_TEXTURE_WRAP_S, wrapS());

		// The generation mode is queried but not applied; texture coordinates
		// are not generated here.
		texGenMode();

		// Enabled inside the pushed attribute scope; didDraw disables it and pops, restoring the
		// state saved by willDraw.
		gl.glEnable(GL2.GL_TEXTURE_1D);
		report(gl, "MID");
		Logger.exiting();
	}

	@SuppressWarnings("boxing")
	@Override
	public void didDraw(GL2 gl) {
		Logger.entering();
		Logger.log(LOG_LEVEL, "id: {0}", _id);
		final int[] ints = { 0 };
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "WILL glPopAttrib()");
		// Disabling before the pop turns texturing off right away, and the pop then restores the
		// binding and texture state saved by willDraw.
		gl.glDisable(GL2.GL_TEXTURE_1D);
		gl.glPopAttrib();
		gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_1D, ints, 0);
		Logger.log(LOG_LEVEL, "GL2.GL_TEXTURE_BINDING_1D: {0}", ints[0]);
		Logger.log(LOG_LEVEL, "DID glPopAttrib()");
		report(gl, "POST");
		Logger.exiting();
	}
}
