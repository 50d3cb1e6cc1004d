package heed.plot3d.util;

import com.jogamp.opengl.GL2;
import static com.jogamp.opengl.GL2.*;
import com.jogamp.opengl.util.GLBuffers;

import heed.Logger;
import heed.plot3d.Constants;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Utilities for building and sampling OpenGL 1D colour-lookup textures.
 * <p>
 * All helpers are static.
 * </p>
 * <p>
 * This class serves as a repository of miscellaneous methods and data structures that did not fit elsewhere.
 * </p>
 */
public final class TextureUtil implements Constants {
    public static final int CALCULATE_PREFERRED_TEXTURE_WIDTH = 0;

    /**
     * Base mipmap level.
     */
    public static final int LEVEL0 = 0;

    /**
     * Used to decide whether to check for a border GL constant or not.
     */
    public static final int BORDER_NO = 0;

    /**
     * Used to decide whether to check for a border GL constant or not.
     */
    public static final int BORDER_YES = 1;

    private static final Level DUMP_LEVEL = Level.FINEST;

    // These constants are equal to one another, however, for clarity, the same
    // should be hidden behind a constant name that indicates what they mean.
    private static final int BORDER_ZERO = 0;
    private static final int BORDER_ONE = 1;
    private static final int BORDER_TWO = 2;

    /**
     * Largest power of two that is a positive int, because 1 << 31 overflows to Integer.MIN_VALUE.
     */
    private static final int MAX_INTEGER_POWER_OF_TWO = 1 << 30;

    /**
     * Optimises border check.
     * <p>
     * Used to convert a boolean that is supposed to indicate whether there is a
     * border or not to an integer quantity. Separately, the method is to be called
     * from code that checks for the presence of a border.
     * </p>
     *
     * @param border indicates whether there is a border or not.
     * @return 0 for <code>border</code> being <code>false</code> 1 otherwise.
     */
    private static int border(boolean border) {
        // Value for the border argument of glTexImage1D, which counts one texel per side.
        return border ? BORDER_ONE : BORDER_ZERO;
    }

    /**
     * Optimises border check.
     * <p>
     * Used to convert a boolean that is supposed to indicate whether there is a
     * border or not to an integer quantity. Separately, the method is to be called
     * from code that checks for the presence of a border.
     * </p>
     *
     * @param border indicates whether there is a border or not.
     * @return 2 for <code>border</code> being <code>true</code> 0 otherwise.
     */
    private static int borders(boolean border) {
        // Total border texels across both ends, the amount added to or taken off a width.
        return border ? BORDER_TWO : BORDER_ZERO;
    }

    /**
     * This may return a value smaller than the real value (depending on the texture
     * border setting). However, once set, it still needs to be taken off the real
     * value (if non-zero) to arrive at the actual width.
     *
     * @param gl interface through which OpenGL functions may be invoked.
     * @return the maximum texture dimension (width or height) allowed by the OpenGL
     * driver.
     */
    private static int maxTextureSizeWithoutBorders(GL2 gl) {
        // Queried from the driver on every call and used as an upper bound on the width without
        // borders, which is why callers take the smaller of this and their preference.
        final int[] tmpIArray = new int[]{0};
        gl.glGetIntegerv(GL_MAX_TEXTURE_SIZE, tmpIArray, 0);
        return tmpIArray[0];
    }

    private static void dumpBuffer0(final String label, final int count, final IntBuffer buffer) {
        Logger.entering("buffer: {0}", buffer);
        int prevColor = 0;
        boolean first = true;
        for (int column = 0; column < count; column++) {
            final int color = buffer.get();
            if (prevColor != color || first) {
                Logger.log(DUMP_LEVEL,
                        String.format("<%s> color[%d]: [0x%08x]", label, Integer.valueOf(column), Integer.valueOf(color)));
                prevColor = color;
                first = false;
            }
        }
    }

    private static void dumpBuffer(final String label, final IntBuffer buffer) {
        Logger.entering("buffer: {0}", buffer);
        // The read-only view has its own position, so reading here leaves the caller's buffer
        // position unchanged. Consecutive equal colours are collapsed and logged with their repeat
        // count when the colour changes.
        final IntBuffer b = buffer.asReadOnlyBuffer();
        final int limit = b.limit();
        if (limit > 0) {
            int firstColor = b.get();
            int repeated = 1;
            int nextColor;
            for (int column = 1; column < limit; column++) {
                nextColor = b.get();
                if (firstColor == nextColor) {
                    repeated++;
                } else {
                    Logger.log(DUMP_LEVEL,
                            String.format("<%s> color[%d]: [0x%08x] x %d", label, Integer.valueOf(column),
                                    Integer.valueOf(firstColor),
                                    Integer.valueOf(repeated)));
                    firstColor = nextColor;
                    repeated = 1;
                }
            }
            // The last run ends with the buffer.
            Logger.log(DUMP_LEVEL,
                    String.format("<%s> color[%d]: [0x%08x] x %d", label, Integer.valueOf(limit),
                            Integer.valueOf(firstColor),
                            Integer.valueOf(repeated)));
        }
        Logger.exiting();
    }

    /**
     * @param gl      interface through which OpenGL functions may be invoked.
     * @param target  texture target constant.
     * @param buffSz  size of a buffer that would be used to retrieve the texture
     *                image.
     * @param texSize size of the texture dimension that has been allocated on the
     *                card. This esentially is <code>width</code> or
     *                <code>height</code>, however, simultaneous allocation of
     *                borders must be kept in mind. Hence, the name.
     */
    public static final void dumpTexture(GL2 gl, final int target, final int buffSz, final int texSize) {
        final IntBuffer out = IntBuffer.allocate(buffSz);
        // Level 0 is read back as one packed int per texel, so buffSz counts ints and must cover
        // the level width including borders.
        gl.glGetTexImage(target, LEVEL0, GL2.GL_RGBA, GL2.GL_UNSIGNED_INT_8_8_8_8, out);
        Logger.log(DUMP_LEVEL, "intBuffer: {0}", out);
        dumpBuffer("out", out.asReadOnlyBuffer());
    }

    /**
     * Convenience method that returns a mnemonic name for the texture target
     * argument passed in.
     *
     * @param target a texture target as used in OpenGL function invocations.
     * @return a mnemonic for the texture target.
     */
    public static final String textureTargetAsString(final int target) {
        final String targetStr;
        switch (target) {
            case GL_TEXTURE_1D:
                targetStr = "GL_TEXTURE_1D";
                break;
            case GL_PROXY_TEXTURE_1D:
                targetStr = "GL_PROXY_TEXTURE_1D";
                break;
            case GL_TEXTURE_2D:
                targetStr = "GL_TEXTURE_2D";
                break;
            case GL_PROXY_TEXTURE_2D:
                targetStr = "GL_PROXY_TEXTURE_2D";
                break;
            case GL2.GL_TEXTURE_3D:
                targetStr = "GL_TEXTURE_3D";
                break;
            case GL2.GL_PROXY_TEXTURE_3D:
                targetStr = "GL_PROXY_TEXTURE_3D";
                break;
            default:
                // Unrecognised values are shown as their decimal number in brackets so a log line
                // never comes out empty.
                targetStr = "[" + target + "]";
        }
        return targetStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture filter
     * argument passed in.
     *
     * @param filter a texture filter as used in OpenGL function invocations.
     * @return a mnemonic for the texture filter.
     */
    public static final String textureFilterAsString(final int filter) {
        final String filterStr;
        switch (filter) {
            case GL_NEAREST:
                filterStr = "GL_NEAREST";
                break;
            case GL_LINEAR:
                filterStr = "GL_LINEAR";
                break;
            case GL_NEAREST_MIPMAP_NEAREST:
                filterStr = "GL_NEAREST_MIPMAP_NEAREST";
                break;
            case GL_LINEAR_MIPMAP_NEAREST:
                filterStr = "GL_LINEAR_MIPMAP_NEAREST";
                break;
            case GL_NEAREST_MIPMAP_LINEAR:
                filterStr = "GL_NEAREST_MIPMAP_LINEAR";
                break;
            case GL_LINEAR_MIPMAP_LINEAR:
                filterStr = "GL_LINEAR_MIPMAP_LINEAR";
                break;

            default:
                filterStr = "[" + filter + "]";
        }
        return filterStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture wrap argument
     * passed in.
     *
     * @param wrap a texture wrap mode as used in OpenGL function invocations.
     * @return a mnemonic for the texture wrap mode.
     */
    public static final String textureWrapAsString(final int wrap) {
        final String wrapStr;
        switch (wrap) {
            case GL_CLAMP:
                wrapStr = "GL_CLAMP";
                break;
            case GL_CLAMP_TO_BORDER:
                wrapStr = "GL_CLAMP_TO_BORDER";
                break;
            case GL_CLAMP_TO_EDGE:
                wrapStr = "GL_CLAMP_TO_EDGE";
                break;
            case GL_REPEAT:
                wrapStr = "GL_REPEAT";
                break;
            case GL2.GL_MIRRORED_REPEAT:
                wrapStr = "GL_MIRRORED_REPEAT";
                break;
            default:
                wrapStr = "[" + wrap + "]";
        }
        return wrapStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture internal
     * format argument passed in.
     *
     * @param internalFormat a texture internal format as used in OpenGL function
     *                       invocations.
     * @return a mnemonic for the texture internal format.
     */
    public static final String textureInternalFormatAsString(final int internalFormat) {
        final String internalFormatStr;
        switch (internalFormat) {
            case GL_R3_G3_B2:
                internalFormatStr = "GL_R3_G3_B2";
                break;
            case GL_ALPHA4:
                internalFormatStr = "GL_ALPHA4";
                break;
            case GL_ALPHA8:
                internalFormatStr = "GL_ALPHA8";
                break;
            case GL_ALPHA12:
                internalFormatStr = "GL_ALPHA12";
                break;
            case GL_ALPHA16:
                internalFormatStr = "GL_ALPHA16";
                break;
            case GL_LUMINANCE4:
                internalFormatStr = "GL_LUMINANCE4";
                break;
            case GL_LUMINANCE8:
                internalFormatStr = "GL_LUMINANCE8";
                break;
            case GL_LUMINANCE12:
                internalFormatStr = "GL_LUMINANCE12";
                break;
            case GL_LUMINANCE16:
                internalFormatStr = "GL_LUMINANCE16";
                break;
            case GL_LUMINANCE4_ALPHA4:
                internalFormatStr = "GL_LUMINANCE4_ALPHA4";
                break;
            case GL_LUMINANCE6_ALPHA2:
                internalFormatStr = "GL_LUMINANCE6_ALPHA2";
                break;
            case GL_LUMINANCE8_ALPHA8:
                internalFormatStr = "GL_LUMINANCE8_ALPHA8";
                break;
            case GL_LUMINANCE12_ALPHA4:
                internalFormatStr = "GL_LUMINANCE12_ALPHA4";
                break;
            case GL_LUMINANCE12_ALPHA12:
                internalFormatStr = "GL_LUMINANCE12_ALPHA12";
                break;
            case GL_LUMINANCE16_ALPHA16:
                internalFormatStr = "GL_LUMINANCE16_ALPHA16";
                break;
            case GL_INTENSITY:
                internalFormatStr = "GL_INTENSITY";
                break;
            case GL_INTENSITY4:
                internalFormatStr = "GL_INTENSITY4";
                break;
            case GL_INTENSITY8:
                internalFormatStr = "GL_INTENSITY8";
                break;
            case GL_INTENSITY12:
                internalFormatStr = "GL_INTENSITY12";
                break;
            case GL_INTENSITY16:
                internalFormatStr = "GL_INTENSITY16";
                break;
            case GL_RGB4:
                internalFormatStr = "GL_RGB4";
                break;
            case GL_RGB5:
                internalFormatStr = "GL_RGB5";
                break;
            case GL_RGB8:
                internalFormatStr = "GL_RGB8";
                break;
            case GL_RGB10:
                internalFormatStr = "GL_RGB10";
                break;
            case GL_RGB12:
                internalFormatStr = "GL_RGB12";
                break;
            case GL_RGB16:
                internalFormatStr = "GL_RGB16";
                break;
            case GL_RGBA2:
                internalFormatStr = "GL_RGBA2";
                break;
            case GL_RGBA4:
                internalFormatStr = "GL_RGBA4";
                break;
            case GL_RGB5_A1:
                internalFormatStr = "GL_RGB5_A1";
                break;
            case GL_RGBA8:
                internalFormatStr = "GL_RGBA8";
                break;
            case GL_RGB10_A2:
                internalFormatStr = "GL_RGB10_A2";
                break;
            case GL_RGBA12:
                internalFormatStr = "GL_RGBA12";
                break;
            case GL_RGBA16:
                internalFormatStr = "GL_RGBA16";
                break;
            case GL_ALPHA:
                internalFormatStr = "GL_ALPHA";
                break;
            case GL_LUMINANCE:
                internalFormatStr = "GL_LUMINANCE";
                break;
            case GL_LUMINANCE_ALPHA:
                internalFormatStr = "GL_LUMINANCE_ALPHA";
                break;
            case GL_RGB:
                internalFormatStr = "GL_RGB";
                break;
            case GL_RGBA:
                internalFormatStr = "GL_RGBA";
                break;
            default:
                internalFormatStr = "[" + internalFormat + "]";
        }
        return internalFormatStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture gen mode
     * argument passed in.
     *
     * @param mode a texture gen mode used in OpenGL function invocations.
     * @return a mnemonic for the texture gen mode.
     */
    public static final String textureGenModeAsString(final int mode) {
        final String modeStr;
        switch (mode) {
            case GL_EYE_LINEAR:
                modeStr = "GL_EYE_LINEAR";
                break;
            case GL_OBJECT_LINEAR:
                modeStr = "GL_OBJECT_LINEAR";
                break;
            case GL_SPHERE_MAP:
                modeStr = "GL_SPHERE_MAP";
                break;
            default:
                modeStr = "[" + mode + "]";
        }
        return modeStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the depth texture mode
     * argument passed in.
     *
     * @param mode a depth texture mode as used in OpenGL function invocations.
     * @return a mnemonic for the depth texture mode.
     */
    public static final String depthTextureModeAsString(final int mode) {
        final String modeStr;
        switch (mode) {
            case GL_ALPHA:
                modeStr = "GL_ALPHA";
                break;
            case GL_INTENSITY:
                modeStr = "GL_INTENSITY";
                break;
            case GL_LUMINANCE:
                modeStr = "GL_LUMINANCE";
                break;
            case GL_RED:
                modeStr = "GL_RED";
                break;
            default:
                modeStr = "[" + mode + "]";
        }
        return modeStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture compare mode
     * argument passed in.
     *
     * @param mode a texture compare mode as used in OpenGL function invocations.
     * @return a mnemonic for the texture compare mode.
     */
    public static final String textureCompareModeAsString(final int mode) {
        final String modeStr;
        switch (mode) {
            case GL_NONE:
                modeStr = "GL_NONE";
                break;
            case GL2.GL_COMPARE_R_TO_TEXTURE:
                modeStr = "GL_COMPARE_R_TO_TEXTURE";
                break;
            default:
                modeStr = "[" + mode + "]";
        }
        return modeStr;
    }

    /**
     * Convenience method that returns a mnemonic name for the texture compare func
     * argument passed in.
     *
     * @param func a texture compare function as used in OpenGL function
     *             invocations.
     * @return a mnemonic for the texture compare function.
     */
    public static final String textureCompareFuncAsString(final int func) {
        final String funcStr;
        switch (func) {
            case GL_LESS:
                funcStr = "GL_LESS";
                break;
            case GL_EQUAL:
                funcStr = "GL_EQUAL";
                break;
            case GL_LEQUAL:
                funcStr = "GL_LEQUAL";
                break;
            case GL_GREATER:
                funcStr = "GL_GREATER";
                break;
            case GL_NOTEQUAL:
                funcStr = "GL_NOTEQUAL";
                break;
            case GL_GEQUAL:
                funcStr = "GL_GEQUAL";
                break;
            case GL_ALWAYS:
                funcStr = "GL_ALWAYS";
                break;
            case GL_NEVER:
                funcStr = "GL_NEVER";
                break;
            default:
                funcStr = "[" + func + "]";
        }
        return funcStr;
    }

    /**
     * Retrieves and dumps the parameters and contents of level 0 of the texture
     * currently bound to the texture target. <em>Void method. Nothing to return.</em>
     *
     * @param gl     interface through which OpenGL functions may be invoked.
     * @param target texture target constant.
     */
    public static final void dumpTexture(GL2 gl, final int target) {
        final TextureLevelInfo texLvlInfo = new TextureLevelInfo(gl, target, LEVEL0);
        final int internalFormat = texLvlInfo.getInternalFormat();
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_WIDTH:           {0}", texLvlInfo.getWidth());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_HEIGHT:          {0}", texLvlInfo.getHeight());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_DEPTH:           {0}", texLvlInfo.getDepth());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_INTERNAL_FORMAT: {0}",
                textureInternalFormatAsString(internalFormat) + " (" + internalFormat + ")");
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_BORDER:          {0}", texLvlInfo.getBorder());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_RED_SIZE:        {0}", texLvlInfo.getRedSize());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_GREEN_SIZE:      {0}", texLvlInfo.getGreenSize());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_BLUE_SIZE:       {0}", texLvlInfo.getBlueSize());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_ALPHA_SIZE:      {0}", texLvlInfo.getAlphaSize());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_LUMINANCE_SIZE:  {0}", texLvlInfo.getLuminanceSize());
        Logger.log(DUMP_LEVEL, "GL_TEXTURE_INTENSITY_SIZE:  {0}", texLvlInfo.getIntensitySize());
        final IntBuffer out = IntBuffer
                .allocate(texLvlInfo.getWidth() * 4 + texLvlInfo.getBorder() * 2);
        // Reads level 0 back in the same packed format that abgrTexImage1D uploads.
        gl.glGetTexImage(target, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_INT_8_8_8_8, out);
        dumpBuffer("out", out.asReadOnlyBuffer());
    }

    /**
     * Creates a 1D 32-bit colour OpenGL texture of given width from
     * <code>buffer</code>.
     *
     * @param gl               interface through which OpenGL functions may be invoked.
     * @param target           texture target constant.
     * @param widthWithBorders width of the texture including any borders.
     * @param border           width of the border surrounding the texture.
     * @param buffer           a texture buffer with a 32-bit entry per texel. The
     *                         32-bit entry should hold the colour as ABGR colour with
     *                         8 bits per component (8 for red, 8 for green, 8 for
     *                         blue and 8 for alpha).
     */
    private static void abgrTexImage1D(GL2 gl, final int target, final int widthWithBorders, final int border,
                                       final ByteBuffer buffer) {
        Logger.entering("target: {0}, widthWithBorders: {1}, border: {2}, buffer: {3}", target, widthWithBorders,
                border, buffer);
        OpenGLInfo.checkGLErrors(gl, "Entering");
        // Skipped for a null buffer, which is what the proxy size check passes.
        if (buffer != null) {
            dumpBuffer("in", buffer.asIntBuffer().asReadOnlyBuffer());
        }

        int[] tmpIArray = new int[]{0};
        gl.glGetIntegerv(GL_TEXTURE_BINDING_1D, tmpIArray, 0);
        Logger.finer("GL2.GL_TEXTURE_BINDING_1D: {0}", tmpIArray[0]);
        // GL_UNSIGNED_INT_8_8_8_8 reads each texel as one 32-bit int in native order with red in
        // the top byte. Bytes stored as A, B, G, R therefore arrive as R, G, B, A on a
        // little-endian host. A null buffer only makes sense for the proxy target, where just the
        // size is checked.
        gl.glTexImage1D(target, LEVEL0, GL_RGBA8, widthWithBorders, border, GL_RGBA,
                GL_UNSIGNED_INT_8_8_8_8, buffer);

        if (buffer != null) {
            dumpTexture(gl, target);
        }
        OpenGLInfo.checkGLErrors(gl, "Exiting");
        Logger.exiting();
    }

    /**
     * Asks the driver through the proxy target whether a texture of this width would be accepted.
     * No storage is allocated and the bound 1D texture is not touched. The width queried back
     * includes both border texels, hence the subtraction. A rejected proxy reports width 0, which
     * is returned as 0.
     */
    private static int proxyRGBATexture1DWidthWithoutBorders(GL2 gl, final boolean border, final int width) {
        int[] tmpIArray = new int[]{0};
        final int borders = borders(border);
        abgrTexImage1D(gl, GL_PROXY_TEXTURE_1D, width + borders, border(border), null);
        gl.glGetTexLevelParameteriv(GL_PROXY_TEXTURE_1D, LEVEL0, GL_TEXTURE_WIDTH, tmpIArray, 0);
        return Math.max(0, tmpIArray[0] - borders);
    }

    private static float halfTexel(final int widthWithoutBorder, final boolean border) {
        // Half of one visible texel in s units, with the two border texels taken off the given
        // width. Example: 10 without a border gives 0.05, and 10 with a border gives 0.5 / 8 =
        // 0.0625.
        return 0.5f / (widthWithoutBorder - borders(border));
    }

    private static Color lookupColorCoord(final Color[] palette, final float sCoord, final boolean border) {
        // Maps s onto the visible entries and shifts past the leading border entry. Example with
        // 10 entries and a border: s = -0.0625 gives floor(-0.5) + 1 = 0, the leading border, and
        // s = 1.0625 gives floor(8.5) + 1 = 9, the trailing border. Without a border, s must stay
        // below 1.0 or the index reaches palette.length, so s has to be clamped first as
        // colorForValue does.
        return palette[(int) Math.floor(sCoord * (palette.length - borders(border))) + border(border)];
    }

    /**
     * Answer whether <code>num</code> is a power of two.
     *
     * @param num an integer.
     * @return <code>true</code> if <code>num</code> is a power of two,
     * <code>false</code> otherwise.
     */
    public static final boolean isPowerOfTwo(final int num) {
        Logger.entering(Integer.valueOf(num));
        // Exactly one set bit means the lowest and highest one bits coincide. num > 0 rules out 0
        // and Integer.MIN_VALUE, whose single bit is the sign bit. Example: 12 has lowest bit 4
        // and highest bit 8, so it is not a power of two.
        final boolean isPowerOfTwo = num > 0 && Integer.lowestOneBit(num) == Integer.highestOneBit(num);
        Logger.exiting(Boolean.valueOf(isPowerOfTwo));
        return isPowerOfTwo;
    }

    /**
     * Answers the next power of two, returning 2^30 (the largest power of two
     * representable as an int) if <code>num</code> is bigger than that.
     *
     * @param num an integer.
     * @return the smallest power of two not less than <code>num</code>, or 2^30
     * (see above).
     */
    public static final int roundUpToPowerOfTwo(final int num) {
        Logger.entering(num);
        final int nextPowerOfTwo;
        // Inputs above 2^30 are capped, since 2^31 does not fit in a positive int.
        if (num > MAX_INTEGER_POWER_OF_TWO) {
            nextPowerOfTwo = MAX_INTEGER_POWER_OF_TWO;
        } else {
            // Rounds log2 up and raises 2 to that power. Example: 5 gives log2 of about 2.32, ceil
            // 3, result 8. An input of 1 gives 1. 0 and negative inputs give 0, because the log is
            // -infinity or NaN.
            final double nextPower = Math.ceil(Math.log(num) / Math.log(2));
            nextPowerOfTwo = (int) Math.rint(Math.pow(2, nextPower));
        }
        Logger.exiting(nextPowerOfTwo);
        return nextPowerOfTwo;
    }

        /**
         * This method assumes you already know what the preferred texture size should
         * be and it essentially just leaves this number alone or rounds it up to the
         * next power of two. Given that some texture internal formats have a strict
         * power of two requirement, the method is the right choice if you know that your
         * clients will require a texture that is a power of two.
         *
         * @param colCntWithoutBorder width of a texture without borders.
         * @param hasNPOTTextures     indicates whether the implementation provides
         *                            non-power-of-two textures.
         * @param powerOfTwoTextureColorCountMultiplier factor applied to the width
         *                            before it is rounded up to a power of two.
         * @return the width of a texture without borders as a power of two if the
         * initial width turned out not to be a power of two, the same width otherwise.
         */
    public static final int calculatePreferredTextureWidthWithoutBorders(final int colCntWithoutBorder,
                                                                         final boolean hasNPOTTextures, final int powerOfTwoTextureColorCountMultiplier) {
        Logger.entering("colorCount: {0}, npotTextureAvailable: {1}, powerOfTwoTextureColorCountMultiplier {2}",
                colCntWithoutBorder,
                Boolean.valueOf(hasNPOTTextures), powerOfTwoTextureColorCountMultiplier);
        final int preferred;
        // The multiplier is applied only when rounding is needed. Example: 100 colours, multiplier
        // 2 and no NPOT support give roundUpToPowerOfTwo(200) = 256. With NPOT support, or an
        // input that is already a power of two, the width is returned unchanged.
        if (!hasNPOTTextures && !isPowerOfTwo(colCntWithoutBorder)) {
            preferred = roundUpToPowerOfTwo(colCntWithoutBorder * powerOfTwoTextureColorCountMultiplier);
        } else {
            preferred = colCntWithoutBorder;
        }
        Logger.exiting(preferred);
        return preferred;
    }

    /**
     * Calculates texture coordinate generation coefficients for the world space
     * given range [<code>minX</code>, <code>maxX</code>] so that it can be mapped
     * to the given texture coordinate range [<code>minTex</code>,
     * <code>maxTex</code>].
     *
     * @param minX   minimum world x coordinate.
     * @param maxX   maximum world x coordinate.
     * @param minTex minimum texture coordinate s.
     * @param maxTex maximum texture coordinate s.
     * @return an array with coefficients of a linear function to be used to
     * generate texture coordinate s so that it maps to the desired range.
     */
    public static final float[] texGenCoefficients(final float minX, final float maxX, final float minTex,
                                                   final float maxTex) {
        Logger.entering("minCoord: {0}, maxCoord: {1}, minTexCoord: {2}, maxTexCoord: {3}", Float.valueOf(minX),
                Float.valueOf(maxX), Float.valueOf(minTex), Float.valueOf(maxTex));
        final float[] coeff = new float[4];
        // Only slot 2 carries the slope and slot 3 is the constant term. As a four-coefficient
        // glTexGen plane, s therefore depends only on the third vertex component.
        coeff[0] = 0.0f;
        coeff[1] = 0.0f;
        // Linear map s = coeff[2] * v + coeff[3]. Example: range [10, 20] mapped to [0, 1] gives
        // slope 0.1 and offset -1, so 10 maps to 0 and 20 maps to 1. minX equal to maxX makes the
        // slope infinite or NaN.
        coeff[2] /* S */ = (maxTex - minTex) / (maxX - minX);
        coeff[3] = minTex - minX * coeff[2] /* S */;
        Logger.exiting(Arrays.toString(coeff));
        return coeff;
    }

    /**
     * Calculates S texture coordinate generation coefficients for the world space
     * given range [<code>minCoord</code>, <code>maxCoord</code>] so that it can be
     * mapped to the range [0.0, 1.0].
     *
     * @param minX minimum world coordinate s.
     * @param maxX maximum world coordinate s.
     * @return see {@link #texGenCoefficients(float, float, float, float)}.
     */
    public static final float[] texGenCoefficients(final float minX, final float maxX) {
        return texGenCoefficients(minX, maxX, 0.0f, 1.0f);
    }

        /**
         * Clamps <code>coord</code> to fall within <code>min</code> and
         * <code>max</code>, inclusive.
         *
         * @param coord texture coordinate which is to be clamped.
         * @param min lower end of clamping range.
         * @param max higher end of clamping range.
         * @return whatever <code>coord</code> is if it falls inside the range
         * [<code>min</code>, <code>max</code>], <code>min</code> if
         * <code>coord</code> is less than <code>min</code>, otherwise
         *            <code>max</code>.
         */
    public static final float clamp(final float coord, final float min, final float max) {
        return coord < min ? min : (coord > max ? max : coord);
    }

    public static final float wrap(final float coord, final int mode,
                                   final int widthWithoutBorder,
                                   final boolean border) {
        final float texCoord;
        double fr;
        final double s = coord;
        switch (mode) {
            case GL_REPEAT:
                // Keeps only the fractional part, always in [0, 1). floor rather than a cast makes
                // negatives wrap, so -0.25 gives 0.75.
                fr = Math.floor(s);
                fr = s - fr;
                texCoord = (float) fr;
                break;
            case GL2.GL_MIRRORED_REPEAT:
                fr = Math.floor(s);
                // The parity of the integer part picks the direction, and odd periods are
                // reflected. Examples: 1.25 gives 0.75, 2.25 gives 0.25, and -0.25 has floor -1,
                // which is odd, so it gives 0.25.
                final int parity = (int) fr & 1;
                fr = s - fr;
                fr = parity == 1 ? 1.0F - fr : fr;
                texCoord = (float) fr;
                break;
            case GL_CLAMP:
                // GL_CLAMP is treated as a plain clamp to [0, 1].
                texCoord = clamp(coord, 0, 1);
                break;
            case GL_CLAMP_TO_EDGE:
                final float hTexel = halfTexel(widthWithoutBorder, border);
                // Keeps s half a texel inside each end so lookups land in the first or last
                // visible texel. Example: 10 texels without a border give [0.05, 0.95].
                texCoord = clamp(coord, hTexel, 1.0f - hTexel);
                break;
            case GL_CLAMP_TO_BORDER:
                final float hTexel2 = halfTexel(widthWithoutBorder, border);
                // Lets s reach half a texel past either end, which the lookup maps onto the border
                // texels when a border is present.
                texCoord = clamp(coord, -hTexel2, 1.0f + hTexel2);
                break;
            default:
                // Unrecognised modes return the coordinate unchanged.
                texCoord = coord;
                break;
        }
        return texCoord;
    }

    /**
     * Maps a pair of flags to one of the GL clamping modes.
     *
     * @param clamp       whether a plain/border clamp mode is chosen as opposed to
     *                    <code>GL_CLAMP_TO_EDGE</code>.
     * @param noClampEdge whether to use <code>GL_CLAMP_TO_BORDER</code> as
     *                    opposed to <code>GL_CLAMP</code>.
     * @return If <code>clamp</code> is <code>false</code>, GL_CLAMP_TO_EDGE is
     * returned. Otherwise GL_CLAMP_TO_BORDER is returned if
     * <code>noClampEdge</code> is <code>true</code>, GL_CLAMP otherwise.
     */
    public static final int clampMode(final boolean clamp, final boolean noClampEdge) {
        final int mode;

        // colorForValue always passes noClampEdge as true, so from there only GL_CLAMP_TO_BORDER
        // or GL_CLAMP_TO_EDGE comes back.
        if (clamp) {
            if (noClampEdge) {
                mode = GL_CLAMP_TO_BORDER;
            } else {
                mode = GL_CLAMP;
            }
        } else {
            mode = GL_CLAMP_TO_EDGE;
        }
        return mode;
    }

    /**
     * Mixes two colours using the alpha channel of both colours so as to
     * determine the proportions that the colours should be mixed. The result is
     * stored in <code>colour</code>, which must have at least 4 elements.
     *
     * @param colour the array where the resulting RGBA colour is stored.
     * @param left   left (RGBA) colour.
     * @param right  right (RGBA) colour.
     * @param sCoord interpolation fraction. If it is 0.0f the result is simply
     *               <code>left</code>, if it is 1.0f the result is simply
     *               <code>right</code>. For all other values it is a mix of the
     *               left and the right colours.
     */
    public static final void mixRGBAColors(final byte[] colour, final byte[] left, final byte[] right,
                                           final float sCoord) {
        // Each side is weighted by its alpha times its share of sCoord, so a transparent colour
        // adds nothing to RGB and only lowers alpha. Example: opaque red on the left, fully
        // transparent blue on the right and sCoord 0.5 give weights 0.5 and 0. RGB stays (255, 0,
        // 0) and alpha becomes rint(127.5) = 128.
        final float leftAlph = ((left[3] & 0xff) * (1f - sCoord) / 0xff);
        final float rightAlph = ((right[3] & 0xff) * sCoord / 0xff);
        final float denom = leftAlph + rightAlph;
        // Dividing by the summed weights renormalises RGB. When both weights are 0, den is
        // infinite, every component becomes NaN, and the casts below store 0 in all four bytes.
        final float den = 1f / (denom * 0xff);
        final float red = (((left[0] & 0xff) * leftAlph) + ((right[0] & 0xff) * rightAlph)) * den;
        final float green = (((left[1] & 0xff) * leftAlph) + ((right[1] & 0xff) * rightAlph)) * den;
        final float blue = (((left[2] & 0xff) * leftAlph) + ((right[2] & 0xff) * rightAlph)) * den;
        final float alpha = denom;
        // Values up to 255 are stored as signed bytes, so 255 becomes -1 and reads back as 255
        // through the 0xff masks above.
        colour[0] = ((byte) (int) Math.rint(red * 0xff));
        colour[1] = ((byte) (int) Math.rint(green * 0xff));
        colour[2] = ((byte) (int) Math.rint(blue * 0xff));
        colour[3] = ((byte) (int) Math.rint(alpha * 0xff));
    }

    /**
     * <code>HSBColorFilter</code> provides the filters which are used on the hue,
     * saturation and brightness components of an HSB colour. It also acts as a
     * grouping element for those filters.
     */
    public interface HSBColorFilter {
        public Filter hueFilter();

        public Filter saturationFilter();

        public Filter brightnessFilter();
    }

    /**
     * A <code>Filter</code> maps a <code>float</code> value to another. This is
     * used to transform the HSB colour components.
     */
    public interface Filter {
        public float filter(final float x);
    }

    /**
     * Applies an <code>HSBColorFilter</code>, <code>filter</code>, to the <i>h</i>,
     * <i>s</i> and <i>b</i> of the colour passed in (indicated by
     * <code>hsb[0]</code>, <code>hsb[1]</code>, and <code>hsb[2]</code>
     * respectively).
     *
     * @param out    the output parameter of the method. If <code>null</code>, a new array
     *               is created to store the result. If the length less than 3 a new array
     *               is created.
     * @param hsb    the <i>h</i>, <i>s</i> and <i>b</i> components of an HSB colour.
     * @param filter the <code>HSBColorFilter</code> that encapsulates the <i>h</i>,
     *               <i>s</i> and <i>b</i>, filters.
     * @return the output array containing the resulting <i>h</i>, <i>s</i> and
     * <i>b</i> values.
     */
    public static final float[] filterHSBColor(final float[] out, final float[] hsb, final HSBColorFilter filter) {
        // A null component filter leaves its slot as it was. That is the input value when out is
        // hsb, the previous content of a reused array, or 0 in a new array. A null filter object
        // throws NullPointerException.
        final float[] outArray = (out != null && out.length >= 3) ? out : new float[3];
        Filter hueFilter = filter.hueFilter();
        Filter sFilter = filter.saturationFilter();
        Filter bFilter = filter.brightnessFilter();
        if (hueFilter != null) {
            outArray[0] = hueFilter.filter(hsb[0]);
        }
        if (sFilter != null) {
            outArray[1] = sFilter.filter(hsb[1]);
        }
        if (bFilter != null) {
            outArray[2] = bFilter.filter(hsb[2]);
        }
        return outArray;
    }

    /**
     * Applies an <code>HSBColorFilter</code> parameter, <code>filter</code>, to the
     * colour passed in while returning the resulting colour.
     *
     * @param col    the colour to be filtered.
     * @param filter the filter to be applied on an HSBColour extracted from
     *               <code>col</code>
     * @param rgba   a temporary variable needed to store RGBA colour components of
     *               the colour at one point. If its length is less than 4, a new
     *               array is created.
     * @return a new colour object representing the filtered colour.
     */
    public static Color filterHSBColor(final Color col, final HSBColorFilter filter, final float[] rgba) {
        final float[] rgbaArray = (rgba != null && rgba.length >= 4) ? rgba : new float[4];
        // When rgba has at least 4 elements, both views share it. filterHSBColors relies on this
        // to reuse one scratch array for every colour.
        final float[] hsbArray = (rgba != null && rgba.length >= 3) ? rgba : new float[3];
        final float invAlpha;
        col.getComponents(rgbaArray);
        // Alpha is saved first because hsbArray may be the same array as rgbaArray. getComponents
        // on the opaque HSB colour later overwrites slot 3 with 1.0.
        float alpha = rgbaArray[3];
        final float tmp = rgbaArray[3] * 0xff;
        // RGB is premultiplied by alpha and scaled to 0..255, so the filters see the colour
        // darkened by its transparency. The division by alpha below scales it back.
        Color.RGBtoHSB((int) Math.rint(rgbaArray[0] * tmp), (int) Math.rint(rgbaArray[1] * tmp),
                (int) Math.rint(rgbaArray[2] * tmp), hsbArray);
        filterHSBColor(hsbArray, hsbArray, filter);
        // getHSBColor always returns an opaque colour, which is why the saved alpha is put back in
        // the result.
        final Color tmpCol = Color.getHSBColor(hsbArray[0], hsbArray[1], hsbArray[2]);
        invAlpha = 1f / alpha;
        tmpCol.getComponents(rgbaArray);
        return new Color(rgbaArray[0] * invAlpha, rgbaArray[1] * invAlpha, rgbaArray[2] * invAlpha, alpha);
    }

    /**
     * Applies the filter passed in, <code>filter</code>, to the colours provided in
     * <code>colours</code> thus creating a filtered palette.
     *
     * @param colours the colours to be filtered.
     * @param filter  the filters to apply to the HSB values of the colours.
     * @return a new array with colours with HSB constituents filtered.
     */
    public static final Color[] filterHSBColors(final Color[] colours, final HSBColorFilter filter) {
        // One scratch array serves every colour, and the result is a new array of the same length.
        // An empty input gives an empty result.
        final Color[] playpen = new Color[colours.length];
        float[] rgbaComps = new float[4];
        for (int colourI = 0; colourI < colours.length; colourI++) {
            playpen[colourI] = filterHSBColor(colours[colourI], filter, rgbaComps);
        }
        return playpen;
    }

    /**
     * Combines RGBA specifications two colour values, <code>colour0</code> and
     * <code>colour1</code> which have been multiplied with their respective factors
     * provided by <code>factor0</code> for colour 0 and <code>factor1</code> for
     * colour 1.
     *
     * @param out     the output parameter to be taken as the result array.
     * @param colour0 the first RGBA colour component array.
     * @param colour1 the second RGBA colour component array.
     * @param factor0 the factor that colour 0 is multiplied by.
     * @param factor1 the factor that colour 1 is multiplied by.
     * @return an array of RGBA components that represent the result of combining
     * the two otherwise opaque colours by using the technique described
     * above.
     */
    public static final float[] blendRGBAColorComponents(final float[] out, final float[] colour0, final float[] colour1,
                                                         final float factor0, final float factor1) {
        // Each slot reads only the same index of the inputs before it is written, so out may be
        // colour0 or colour1. Alpha is forced to 1 whatever the input alphas are. The factors are
        // not normalised, so they must sum to at most 1 for the results to stay in [0, 1].
        out[0] = colour0[0] * factor0 + colour1[0] * factor1;
        out[1] = colour0[1] * factor0 + colour1[1] * factor1;
        out[2] = colour0[2] * factor0 + colour1[2] * factor1;
        out[3] = 1.0f;
        return out;
    }

    /**
     * Applies <code>blendRGBAColors</code> using <code>factor1</code> equal to (1.0
     * - factor0).
     *
     * @param out     the output parameter to be taken as the result array.
     * @param c0      the first RGBA colour component array.
     * @param c1      the second RGBA colour component array.
     * @param factor0 the factor that colour 0 is multiplied by.
     * @return see method <code>blendRGBAColors</code>
     */
    public static final float[] blendRGBAColorComponents(final float[] out, final float[] c0, final float[] c1,
                                                         final float factor0) {
        return blendRGBAColorComponents(out, c0, c1, factor0, 1.0f - factor0);
    }

    /**
     * Applies <code>blendRGBAColors</code> using <code>factor0</code> equal to
     * srcColor[3].
     *
     * @param out      the output parameter that must be an array of at least four elements.
     * @param srcColor the first RGBA colour component array.
     * @param dstColor the second RGBA colour component array.
     * @return see method <code>blendRGBAColors</code>
     */
    public static final float[] blendRGBAColorComponentsSrcAlphaOneMinusSrcAlpha(float[] out, final float[] srcColor,
                                                                                 final float[] dstColor) {
        // Source alpha is the source weight and 1 - alpha the destination weight. Example: alpha
        // 0.25 gives 0.25 * src + 0.75 * dst, and the result is opaque.
        final float srcFactor = srcColor[3];
        return blendRGBAColorComponents(out, srcColor, dstColor, srcFactor);
    }

    /**
     * Uses <code>blendRGBAColorComponents</code> to blend colors c0 and c1.
     *
     * @param c0      a colour.
     * @param c1      another colour.
     * @param factor0 colours to be blended at ratio <code>factor0</code> to
     *                <code>factor1</code>.
     * @param factor1 see <code>factor0</code>.
     * @return a color resulting from blending <code>c0</code> with
     * <code>c1</code>.
     */
    public static final Color blendColors(final Color c0, final Color c1, final float factor0, final float factor1) {
        final float[] tmp = blendRGBAColorComponents(new float[4], c0.getComponents(null), c1.getComponents(null),
                factor0, factor1);
        // Color rejects float components outside [0, 1] with IllegalArgumentException, which
        // factors summing above 1 can produce.
        return new Color(tmp[0], tmp[1], tmp[2], tmp[3]);
    }

    /**
     * Equivalent to
     * <code>blendColors(RGBColor0, RGBColor1, factor0, 1 - factor0)</code>.
     *
     * @param c0      a colour.
     * @param c1      another colour.
     * @param factor0 c0 is multiplied by factor0.
     * @return a color resulting from blending <code>c0</code> with
     * <code>c1</code>.
     */
    public static final Color blendColors(final Color c0, final Color c1, final float factor0) {
        final float[] tmp = blendRGBAColorComponents(new float[4], c0.getComponents(null), c1.getComponents(null),
                factor0, 1.0f - factor0);
        return new Color(tmp[0], tmp[1], tmp[2], tmp[3]);
    }

    /**
     * Equivalent to:
     * <p>
     * <br>
     * <code>float factor0 = rgbaColor0[3];</code>
     * <br>
     * <code>float factor1 = 1.0f - factor0;</code>
     * <br>
     * <code>blendRGBAColors(rgbaColor0, rgbaColor1, factor0);</code>
     * </p>
     *
     * @param srcColor the first RGBA colour component array.
     * @param dstColor the second RGBA colour component array.
     * @return see method <code>blendRGBAColors</code>
     */
    public static final Color blendColorsSrcAlphaOneMinusSrcAlpha(final Color srcColor, final Color dstColor) {
        final float[] tmp = blendRGBAColorComponentsSrcAlphaOneMinusSrcAlpha(new float[4], srcColor.getComponents(null),
                dstColor.getComponents(null));
        return new Color(tmp[0], tmp[1], tmp[2], tmp[3]);
    }

    /**
     * Applies <code>blendColors</code> to each colour in <code>colors</code> and
     * returns the result as a new array of colours.
     * <p>
     * <br>
     * <code>Color[] input = new Color[] { Color.WHITE, Color.BLACK }</code>
     * <br>
     * <code>Color[] result = blendColors(input, Color.YELLOW, 0.33f, 0.66f)</code>
     * will return a new array as follows:
     * <br>
     * <code>result = new Color[] { blendColors(Color.WHITE, Color.YELLOW, 0.33f,
     * 0.66f), blendColors(Color.BLACK, Color.YELLOW, 0.33f, 0.66f) }</code>
     * </p>
     *
     * @param colors  an array of colours to be blended.
     * @param c1      a colour that is to be blended on top of <code>colors</code>.
     * @param factor0 colours to be blended at ratio <code>factor0</code> to
     *                <code>factor1</code>.
     * @param factor1 see <code>factor0</code>.
     * @return a new array created using <code>blendColors(Color,
     * Color, float, float)</code>
     */
    public static final Color[] blendColors(final Color[] colors, final Color c1, final float factor0,
                                            final float factor1) {
        // Returns a new array and leaves colors unchanged, with c1 blended into every entry.
        final Color[] playpen = new Color[colors.length];
        for (int colorI = 0; colorI < playpen.length; colorI++) {
            playpen[colorI] = blendColors(colors[colorI], c1, factor0, factor1);
        }
        return playpen;
    }

    /**
     * Used equivalent to
     * <code>blendColors(rgbaColors, rgbaColor1, factor0, 1 - factor0)</code> to
     * blend the set of colours in <code>colors</code>.
     *
     * @param colors  an array of colours to be blended.
     * @param c1      a colour that is to be blended on top of <code>colors</code>.
     * @param factor0 colours to be blended at ratio <code>factor0</code> to
     *                <code>1 - factor0</code>.
     * @return see <code>blendColors</code>
     */
    public static final Color[] blendColors(final Color[] colors, final Color c1, final float factor0) {
        final Color[] playpen = new Color[colors.length];
        for (int colorI = 0; colorI < playpen.length; colorI++) {
            playpen[colorI] = blendColors(colors[colorI], c1, factor0);
        }
        return playpen;
    }

    /**
     * Used equivalent to <code>blendColorsSrcAlphaOneMinusSrcAlpha(Color, Color)</code>
     * to blend the set of colours in <code>colors</code> with <code>c1</code>.
     *
     * @param colors an array of colours to be blended.
     * @param c1     a colour that is to be blended on top of <code>colors</code>.
     * @return see <code>blendColorsSrcAlphaOneMinusSrcAlpha(Color, Color)</code>
     */
    public static final Color[] blendColorsSrcAlphaOneMinusSrcAlpha(final Color[] colors, final Color c1) {
        final Color[] playpen = new Color[colors.length];
        for (int colorI = 0; colorI < playpen.length; colorI++) {
            playpen[colorI] = blendColorsSrcAlphaOneMinusSrcAlpha(colors[colorI], c1);
        }
        return playpen;
    }

    /**
     * @param varVal        value whose colour representation is to be found.
     * @param palette       palette to apply.
     * @param borders       whether or not to have borders.
     * @param lowerBoundary lower value of the range.
     * @param upperBoundary upper value of the range.
     * @return the RGBA representation of a value.
     */
    public static final Color colorForValue(final float varVal, final Color[] palette, final boolean borders,
                                            final float lowerBoundary, final float upperBoundary) {
        // Normalises varVal to [0, 1] over the two boundaries and then clamps it. With borders the
        // mode is GL_CLAMP_TO_BORDER, which lets s reach half a texel past either end, so
        // out-of-range values land on the border entries. Without borders it is GL_CLAMP_TO_EDGE,
        // which keeps s half a texel inside, so they land on the end colours. palette.length is
        // passed as the width and counts the border entries. Equal boundaries with varVal on them
        // give 0/0 = NaN. clamp passes NaN through, and the int cast in the lookup turns it into
        // index 0 plus the border offset.
        final float sCoord = wrap((varVal - lowerBoundary) / (upperBoundary - lowerBoundary), clampMode(borders, true),
                palette.length, borders);
        return lookupColorCoord(palette, sCoord, borders);
    }

    /**
     * Finds the largest RGBA 1D texture width, starting from
     * <code>prefWidthWithoutBorder</code> (capped at the driver maximum) and
     * halving it on each failure, that can successfully be created using
     * <code>gl</code> while taking the value of <code>bordered</code> into account.
     *
     * @param gl                     interface through which OpenGL functions may be invoked.
     * @param bordered               <code>true</code> if the texture is to be
     *                               <code>bordered</code>, <code>false</code> otherwise.
     * @param prefWidthWithoutBorder the preferred width.
     * @return the width without borders reported by the proxy texture, or 0 if
     * no attempted width was accepted.
     */
    public static final int maxRGBATexture1DWidthWithoutBorders(GL2 gl, final boolean bordered,
                                                                final int prefWidthWithoutBorder) {
        Logger.entering("bordered:", Boolean.valueOf(bordered), 
                "preferredWidthWithoutBorders:", Integer.valueOf(prefWidthWithoutBorder), 
                "(preferredWidthWithoutBorders", isPowerOfTwo(prefWidthWithoutBorder) ? "IS" : "IS NOT", 
                "a power of two)");
        // Starts at the smaller of the preference and GL_MAX_TEXTURE_SIZE and halves after every
        // attempt. Example: preference 5000 and maximum 4096 try 4096, 2048, 1024 and so on until
        // the proxy accepts or the width reaches 0. The accepted width is proxyWidth, because
        // workingWidth has already been halved by the time the loop ends.
        int workingWidth = Math.min(prefWidthWithoutBorder, maxTextureSizeWithoutBorders(gl));
        int proxyWidth;
        do {
            proxyWidth = proxyRGBATexture1DWidthWithoutBorders(gl, bordered, workingWidth);
            workingWidth /= 2;
        } while (proxyWidth == 0 && workingWidth > 0);
        Logger.exiting(Integer.valueOf(proxyWidth));
        return proxyWidth;
    }

    /**
     * Creates a 1D 32-bit colour OpenGL texture of given width from
     * <code>buffer</code>.
     *
     * @param gl                 interface through which OpenGL functions may be invoked.
     * @param border             whether the texture has a border.
     * @param widthWithoutBorder width of the texture without regard to whether a
     *                           border is provided or not.
     * @param buffer             a texture buffer with a 32-bit entry per texel. The
     *                           32-bit entry should hold the colour as ABGR colour with
     *                           8 bits per component (8 for red, 8 for green, 8 for
     *                           blue and 8 for alpha).
     */
    public static final void abgrTexImage1D(GL2 gl, final boolean border, final int widthWithoutBorder,
                                            final ByteBuffer buffer) {
        Logger.entering("border: {0}, widthWithoutBorders: {1}, buffer: {2}", Boolean.valueOf(border),
                Integer.valueOf(widthWithoutBorder), buffer);
        // glTexImage1D takes the width including both border texels and a border argument of 0 or
        // 1. Example: 256 with a border uploads width 258 and border 1. The buffer must hold that
        // many texels, which createABGRTopoTextureBuffer provides for the same width and border
        // flag.
        abgrTexImage1D(gl, GL_TEXTURE_1D, widthWithoutBorder + borders(border), border(border), buffer);
        Logger.exiting();
    }

    /**
     * Loads <code>colour</code> as an RGBA colour byte string into
     * <code>bytes</code>. Uses <code>Color.getRed()</code>, <code>Color.getGreen()/
     * </code>, <code>Color.getBlue()</code>, <code>Color.getAlpha()</code> to
     * retrieve the red, green, blue and alpha (RGBA) components.
     *
     * @param bytes  a byte array of at least 4 elements.
     * @param colour the colour whose components are to be retrieved.
     */
    public static final void loadRGBAColorBytes(final byte[] bytes, final Color colour) {
        // getRed and the other getters return 0..255. Values above 127 wrap to negative bytes and
        // must be read back with a 0xff mask.
        bytes[0] = (byte) colour.getRed();
        bytes[1] = (byte) colour.getGreen();
        bytes[2] = (byte) colour.getBlue();
        bytes[3] = (byte) colour.getAlpha();
    }

    /**
     * Loads <code>colour</code> as an ABGR colour byte string into
     * <code>bytes</code>. Uses <code>Color.getRed()</code>, <code>Color.getGreen()/
     * </code>, <code>Color.getBlue()</code>, <code>Color.getAlpha()</code> to
     * retrieve the red, green, blue and alpha (RGBA) components.
     *
     * @param bytes  a byte array of at least 4 elements.
     * @param colour the colour whose components are to be retrieved.
     */
    public static final void loadABGRColorBytes(final byte[] bytes, final Color colour) {
        // Byte order A, B, G, R. Read as a little-endian int this puts red in the top byte, the
        // layout GL_UNSIGNED_INT_8_8_8_8 uses.
        bytes[0] = (byte) colour.getAlpha();
        bytes[1] = (byte) colour.getBlue();
        bytes[2] = (byte) colour.getGreen();
        bytes[3] = (byte) colour.getRed();
    }

    /**
     * Creates a colour texture buffer from the colours given in
     * <code>colours</code>. The buffer allocated has <code>textureWidth</code>
     * texels plus two border texels if <code>border</code> is set.
     *
     * @param colours an array of colour objects whose RGB components make up the
     *                result colour for each proportion [0.0, 1.0].
     * @param border  whether the first and last colours are border texels.
     * @param textureWidth the width of the texture being created.
     * @return an ABGR colour texture buffer.
     */
    public static final ByteBuffer createABGRTopoTextureBuffer(final Color[] colours, final boolean border,
                                                               final int textureWidth) {
        final int borders = borders(border);
        // Room for textureWidth texels plus the two border texels when bordered, at four bytes
        // each. Example: width 256 with a border needs 258 * 4 = 1032 bytes.
        final ByteBuffer buffer = GLBuffers
                .newDirectByteBuffer((textureWidth + borders) * 4);

        byte[] comps = new byte[4];
        // By default none of the colours in colours is a repeat of the one
        // before it. This causes loadABGRColorBytes to be called in every
        // iteration affecting perfomance. So start off by loading the first colour.
        int lB = 0;
        // colours must not be empty, and with a border at least two entries are read before the
        // loop.
        loadABGRColorBytes(comps, colours[0]);
        // Index of the first visible (non-border) colour.
        final int firstVisible;
        if (border) {
            // As an optimisation, if borders are needed, then put the first
            // colour in the buffer and go straight to handling the second
            // colour since it is a different colour from the one in lB.
            buffer.put(comps);
            // lB tracks the palette index whose bytes comps now holds, so the loop reloads only
            // when the index changes. With a border, comps already holds colours[1], the first
            // visible colour, matching the index computed for u = 0.
            lB = 1;
            loadABGRColorBytes(comps, colours[1]);
            firstVisible = 1;
        } else {
            firstVisible = 0;
        }
        // Number of visible colours. The first and last entries are excluded when bordered.
        final int pgColorsWithoutBorders = colours.length - borders;
        for (int u = 0; u < textureWidth; u++) {
            // Spreads the visible palette evenly across the texels by integer division, so every
            // colour gets a run of nearly equal length. Example: 5 visible colours and a width of
            // 10 give indices 0,0,1,1,2,2,3,3,4,4, each shifted by firstVisible. Because u stays
            // below textureWidth, the index never reaches firstVisible + pgColorsWithoutBorders.
            final int ci = firstVisible + u * pgColorsWithoutBorders / textureWidth;
            if (lB != ci) {
                lB = ci;
                loadABGRColorBytes(comps, colours[lB]);
            }
            buffer.put(comps);
        }
        if (border) {
            // Add the final border colour to the buffer. This is the last
            // colour.
            loadABGRColorBytes(comps, colours[colours.length - 1]);
            // The trailing border is the last palette entry, written after the visible run.
            buffer.put(comps);
        }
        // Sets the limit to the bytes written and the position to 0 so the upload reads from the
        // start.
        buffer.flip();
        return buffer;
    }
}
