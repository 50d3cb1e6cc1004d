/*
 * Probes one JOGL drawable at construction and keeps a read-only snapshot of what its OpenGL
 * implementation offers: core version and extension flags read through the GL2 interface, context
 * facts from JOGL's GLContext (version strings, GLSL, framebuffer-object support, profile kind)
 * and the chosen surface capabilities (bit depths, samples, buffering). Each section is captured
 * first and then logged at one shared level, and the profile and JOGL package details are logged
 * without being stored. The constructor issues real GL calls such as glGetError, glGenBuffers and
 * glDeleteBuffers, so the drawable's context must be current on the calling thread, as it is
 * inside a GLEventListener callback. The static checkGLErrors helpers drain and log the GL error
 * queue and can be called from anywhere a GL2 is at hand.
 */
package heed.plot3d.util;

import com.jogamp.common.util.VersionNumber;
import com.jogamp.common.util.VersionNumberString;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;

import heed.Logger;

import java.util.logging.Level;

/**
 * Every instance field is final and assigned once in the constructor, so an instance describes the
 * context as it was when built and is never refreshed afterwards.
 */
public final class OpenGLInfo
{
    
    /**
     * Every line of the constructor's report uses this one level, so changing it moves the whole
     * dump up or down together.
     */
    private static final Level LOG_LEVEL = Level.FINEST;
    
    /**
     * One throwaway buffer name is generated for the probe in
     * mustUseARBVertexBufferObjectFunctions, which sizes its int array with this count.
     */
    private static final int GEN_BUFFERS_TEST_ID_COUNT = 1;
    
    /**
     * Array offset at which glGenBuffers writes the probe name and glDeleteBuffers reads it back;
     * 0 with a count of 1 fills the single slot.
     */
    private static final int GEN_BUFFERS_TEST_ID = 0;


    // General information
    
    private final boolean _haveGL11;
    
    /**
     * Like _haveGL11, set from JOGL's GL_VERSION_x_y pseudo-extension, which reports whether the
     * context reaches that core version.
     */
    private final boolean _haveGL12;
    
    private final boolean _haveGL13;
    
    private final boolean _haveGL14;
    
    private final boolean _haveGL15;
    
    private final boolean _haveGL20;
    
    private final boolean _haveGL21;
    
    /**
     * Derived from the GL 1.5 flag or the ARB extension, so it must be assigned after _haveGL15.
     */
    private final boolean _haveVertexBufferObject;
    
    /**
     * True when the context is at least GL 1.3 or offers GL_ARB_multisample.
     */
    private final boolean _haveMultisample;
    
    /**
     * True when the context is at least GL 1.3 or offers GL_ARB_texture_border_clamp; a getter
     * exposes it.
     */
    private final boolean _haveTextureClampToBorder;
    
    /**
     * Result of the buffer-object probe; true means a core entry point was missing or the test
     * glGenBuffers threw.
     */
    private final boolean _mustUseARBVertexBufferObjectFunctions;

    
    // Context information
    
    private final VersionNumberString _glVendorVersionNumberString;
    
    /**
     * Raw version string as JOGL reports it; _glVersionNumber holds JOGL's parsed form of the same
     * context version.
     */
    private final String _glVersionString;
    
    private final VersionNumber _glVersionNumber;
    
    private final String _glslVersionString;
    
    private final VersionNumber _glslVersionNumber;
    
    private final String _glExtensionsString;
    
    private final String _platformExtensionsString;
    
    /**
     * Kept as a raw GL enum int and logged as a number; stringForPixelDataFormat maps such values
     * to names.
     */
    private final int _defaultPixelDataFormat;
    
    private final int _defaultPixelDataType;
    
    /**
     * Value JOGL reports for the context's maximum renderbuffer sample count.
     */
    private final int _maxRenderbufferSamples;
    
    /**
     * Basic and full framebuffer-object support, each as JOGL classifies it for this context.
     */
    private final boolean _hasBasicFBOSupport;
    
    private final boolean _hasFullFBOSupport;
    
    private final boolean _hasFP32CompatAPI;
    
    private final boolean _hasGLSL;
    
    private final boolean _hasNoDefaultVAO;
    
    private final boolean _isCPUDataSourcingAvail;
    
    /**
     * Whether JOGL considered the context created at the moment of the probe.
     */
    private final boolean _isCreated;
    
    private final boolean _isCreatedWithARBMethod;
    
    private final boolean _isGL2;
    
    private final boolean _isGL3;
    
    private final boolean _isGL4;
    
    private final boolean _isGLCompatibilityProfile;
    
    /**
     * _isGLCoreProfile and _isGLcore are captured from two separate JOGL queries and logged side
     * by side.
     */
    private final boolean _isGLCoreProfile;
    
    private final boolean _isGLcore;
    
    private final boolean _isHardwareRasterizer;
    
    /**
     * JOGL's verdict on non-power-of-two textures; exposed through isNPOTTextureAvailable.
     */
    private final boolean _isNPOTTextureAvailable;
    
    private final boolean _isTextureFormatBGRA8888Available;

    
    // Capabilities information
    
    private final int _redBits;
    
    /**
     * Bit depths come from getChosenGLCapabilities, so they describe the surface actually obtained
     * rather than what was requested.
     */
    private final int _greenBits;
    
    private final int _blueBits;
    
    private final int _alphaBits;
    
    private final int _depthBits;
    
    private final int _stencilBits;

    /**
     * Accumulation-buffer bit depths per channel, read from the same chosen capabilities.
     */
    private final int _accumRedBits;
    
    private final int _accumGreenBits;
    
    private final int _accumBlueBits;
    
    private final int _accumAlphaBits;
    
    /**
     * Kind of surface behind the drawable (pbuffer, FBO or on-screen) as the chosen capabilities
     * report it.
     */
    private final boolean _isPBuffer;
    
    private final boolean _isFBO;
    
    private final boolean _isOnscreen;
    
    /**
     * Sample count reported alongside _sampleBuffers for the chosen multisample setup.
     */
    private final int _numSamples;
    
    private final boolean _doubleBuffered;
    
    private final boolean _hardwareAccelerated;
    
    private final boolean _sampleBuffers;
    
    private final boolean _stereo;
    
    /**
     * Name of the multisample mechanism the chosen capabilities report, kept as a plain string.
     */
    private final String _sampleExtension;


    /**
     * Indicates whether or not the GL version being used by this context must or
     * should use the (older) ARB versions of the VBO functions
     * glGenBuffersARB, glBindBufferARB, glBufferDataARB and glUnmapBufferARB.
     */
    private static boolean mustUseARBVertexBufferObjectFunctions(final GL2 gl)
    {
        // If any of the five core entry points is unavailable the core names cannot be called at
        // all, so the answer is true without touching GL.
        if ((!gl.isFunctionAvailable("glGenBuffers")) || (!gl.isFunctionAvailable("glBindBuffer"))
          || (!gl.isFunctionAvailable("glBufferData")) || (!gl.isFunctionAvailable("glMapBuffer"))
          || (!gl.isFunctionAvailable("glUnmapBuffer"))) {
            return true;
        }
        // All entry points exist, so do a live round trip: generate one buffer name and delete it,
        // which checks that the core calls really run in this context.
        try {
            final int[] buffers = new int[GEN_BUFFERS_TEST_ID_COUNT];
            gl.glGenBuffers(GEN_BUFFERS_TEST_ID_COUNT, buffers, GEN_BUFFERS_TEST_ID);
            // Deleted straight away so the probe leaves no buffer object behind in the caller's
            // context.
            gl.glDeleteBuffers(GEN_BUFFERS_TEST_ID_COUNT, buffers, GEN_BUFFERS_TEST_ID);
            return false;
        } catch (final GLException e) {
            // Logged rather than rethrown, so construction carries on and the ARB functions are
            // reported as required.
            Logger.throwing(e);
            return true;
        }
    } // mustUseARBVertexBufferObjectFunctions()

    /**
     * Turns a glGetError code into its enum name for log text; any code not listed, say 42, yields
     * "UNKNOWN ERROR NO: 42".
     */
    private static String getGLErrorAsString(final int code)
    {
        switch (code) {
            case GL2.GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GL2.GL_TABLE_TOO_LARGE:
                return "GL_TABLE_TOO_LARGE";
            case GL2.GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GL2.GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GL2.GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            case GL2.GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
           }
           return "UNKNOWN ERROR NO: " + code;
    }

    /**
     * glGetError returns and clears one recorded error per call, so after a first non-zero code
     * the loop keeps reading until GL_NO_ERROR and joins every code into one warning, for example
     * "GL_INVALID_ENUM, GL_INVALID_VALUE". When the first call already returns GL_NO_ERROR nothing
     * is logged. A null gl produces a warning instead of an exception, and description is spliced
     * in after the word "when".
     */
    public static final void checkGLErrors(final GL2 gl, final String description)
    {
        if (gl != null) {
            int errno = gl.glGetError();

            if (errno != GL2.GL_NO_ERROR) {
                StringBuilder sb = new StringBuilder(getGLErrorAsString(errno));
                // The first code is already in sb; reading on until the queue is empty leaves the
                // context with no pending errors for the next check.
                do {
                    errno = gl.glGetError();
                    if (errno != GL2.GL_NO_ERROR) {
                        sb.append(", ").append(getGLErrorAsString(errno));
                    }
                } while (errno != GL2.GL_NO_ERROR);

                // With description "Starting" and two errors the message reads "... when Starting:
                // GL_INVALID_ENUM, GL_INVALID_VALUE."
                Logger.warning("checkGLErrors: glGetError returned the following error codes when {0}: {1}.",
                               description,
                               sb);
            }
        } else {
            Logger.warning("checkGLErrors: gl was null when {0}.", description);
        }
    }

    /**
     * Builds the description from a label, the caller's runtime class and a location, e.g.
     * "binding", an instance of p.Plot and "draw" give "binding in p.Plot.draw". object must not
     * be null, because getClass() runs before gl is checked and would throw NullPointerException.
     */
    public static final void checkGLErrors(final GL2 gl, final Object object, final String description, final String location)
    {
        checkGLErrors(gl, String.format("%s in %s.%s", description, object.getClass().getName(), location));
    }


    /**
     * Name lookup for GL pixel format enums such as the value in _defaultPixelDataFormat; a value
     * not listed, say 7, becomes "Unknown Format (7)".
     */
    private static String stringForPixelDataFormat(final int format)
    {
        switch (format) {
            case GL2.GL_RGB:
                return "GL_RGB";
            case GL2.GL_ALPHA:
                return "GL_ALPHA";
            case GL2.GL_LUMINANCE:
                return "GL_LUMINANCE";
            case GL2.GL_LUMINANCE_ALPHA:
                return "GL_LUMINANCE_ALPHA";
            case GL2.GL_BGRA:
                return "GL_BGRA";
            case GL2.GL_BGR:
                return "GL_BGR";
            case GL2.GL_STENCIL_INDEX:
                return "GL_STENCIL_INDEX";
            case GL2.GL_DEPTH_COMPONENT:
                return "GL_DEPTH_COMPONENT";
            case GL2.GL_COLOR_INDEX:
                return "GL_COLOR_INDEX";
            case GL2.GL_RED:
                return "GL_RED";
            case GL2.GL_GREEN:
                return "GL_GREEN";
            case GL2.GL_BLUE:
                return "GL_BLUE";
            case GL2.GL_RGBA:
                return "GL_RGBA";
        }
        return "Unknown Format (" + format + ")";
    }

    /**
     * Name lookup for GL pixel data type enums, covering plain component types and the packed
     * layouts; _REV variants store components in reverse order. Unlisted values become "Unknown
     * Type (n)".
     */
    private static String stringForPixelDataType(final int type)
    {
        switch (type) {
            case GL2.GL_UNSIGNED_BYTE:
                return "GL_UNSIGNED_BYTE";
            case GL2.GL_UNSIGNED_INT:
                return "GL_UNSIGNED_INT";
            case GL2.GL_UNSIGNED_SHORT:
                return "GL_UNSIGNED_SHORT";
            case GL2.GL_UNSIGNED_SHORT_5_6_5:
                return "GL_UNSIGNED_SHORT_5_6_5";
            case GL2.GL_UNSIGNED_SHORT_4_4_4_4_REV:
                return "GL_UNSIGNED_SHORT_4_4_4_4_REV";
            case GL2.GL_UNSIGNED_SHORT_1_5_5_5_REV:
                return "GL_UNSIGNED_SHORT_1_5_5_5_REV";
            case GL2.GL_UNSIGNED_INT_8_8_8_8_REV:
                return "GL_UNSIGNED_INT_8_8_8_8_REV";
            case GL2.GL_UNSIGNED_INT_2_10_10_10_REV:
                return "GL_UNSIGNED_INT_2_10_10_10_REV";
            case GL2.GL_UNSIGNED_INT_10_10_10_2:
                return "GL_UNSIGNED_INT_10_10_10_2";
            case GL2.GL_BYTE:
                return "GL_BYTE";
            case GL2.GL_SHORT:
                return "GL_SHORT";
            case GL2.GL_INT:
                return "GL_INT";
            case GL2.GL_FLOAT:
                return "GL_FLOAT";

            case GL2.GL_UNSIGNED_BYTE_3_3_2:
                return "GL_UNSIGNED_BYTE_3_3_2";
            case GL2.GL_UNSIGNED_BYTE_2_3_3_REV:
                return "GL_UNSIGNED_BYTE_2_3_3_REV";

            case GL2.GL_UNSIGNED_SHORT_5_5_5_1:
                return "GL_UNSIGNED_SHORT_5_5_5_1";
            case GL2.GL_UNSIGNED_SHORT_4_4_4_4:
                return "GL_UNSIGNED_SHORT_4_4_4_4";
            case GL2.GL_UNSIGNED_SHORT_5_6_5_REV:
                return "GL_UNSIGNED_SHORT_5_6_5_REV";

            case GL2.GL_UNSIGNED_INT_8_8_8_8:
                return "GL_UNSIGNED_INT_8_8_8_8";

            case GL2.GL_BITMAP:
                return "GL_BITMAP";
        }
        return "Unknown Type (" + type + ")";
    }
    
    /**
     * Fields are filled in a fixed order of sections, each logged after capture: GL flags,
     * context, capabilities, then profile and JOGL package, which are only logged. Because every
     * field is final, each must be assigned exactly once on this single path.
     */
    public OpenGLInfo(final GLAutoDrawable drawable)
    {
        Logger.entering();
        // getGL2 makes JOGL throw a GLException when the drawable's GL cannot be used as GL2, so
        // construction fails on contexts without GL2.
        final GL2 gl = drawable.getGL().getGL2();

        // Reports and clears GL errors already queued before this constructor issues its own
        // calls.
        checkGLErrors(gl, "Starting");

        // General information
        
        _haveGL11 = gl.isExtensionAvailable("GL_VERSION_1_1");
        _haveGL12 = gl.isExtensionAvailable("GL_VERSION_1_2");
        _haveGL13 = gl.isExtensionAvailable("GL_VERSION_1_3");
        _haveGL14 = gl.isExtensionAvailable("GL_VERSION_1_4");
        _haveGL15 = gl.isExtensionAvailable("GL_VERSION_1_5");
        _haveGL20 = gl.isExtensionAvailable("GL_VERSION_2_0");
        _haveGL21 = gl.isExtensionAvailable("GL_VERSION_2_1");
        // Must come after _haveGL15, which it reads: buffer objects are core from OpenGL 1.5.
        _haveVertexBufferObject = _haveGL15 || gl.isExtensionAvailable("GL_ARB_vertex_buffer_object");
        // Multisampling and texture border clamping became core in OpenGL 1.3, so that version
        // alone is enough and the ARB extension is only checked below it.
        _haveMultisample = _haveGL13 || gl.isExtensionAvailable("GL_ARB_multisample");
        _haveTextureClampToBorder = _haveGL13 || gl.isExtensionAvailable("GL_ARB_texture_border_clamp");
        // The one step in this section that issues real GL calls; the other flags only query
        // extension availability.
        _mustUseARBVertexBufferObjectFunctions = mustUseARBVertexBufferObjectFunctions(gl);
        
        Logger.log(LOG_LEVEL, "drawable: {0}", drawable);
        Logger.log(LOG_LEVEL, "GL");
        Logger.log(LOG_LEVEL, "haveGL11: {0}", _haveGL11);
        Logger.log(LOG_LEVEL, "haveGL12: {0}", _haveGL12);
        Logger.log(LOG_LEVEL, "haveGL13: {0}", _haveGL13);
        Logger.log(LOG_LEVEL, "haveGL14: {0}", _haveGL14);
        Logger.log(LOG_LEVEL, "haveGL15: {0}", _haveGL15);
        Logger.log(LOG_LEVEL, "haveGL20: {0}", _haveGL20);
        Logger.log(LOG_LEVEL, "haveGL21: {0}", _haveGL21);
        Logger.log(LOG_LEVEL, "haveVertexBufferObject:      {0}", _haveVertexBufferObject);
        Logger.log(LOG_LEVEL, "haveMultisample:             {0}", _haveMultisample);
        Logger.log(LOG_LEVEL, "haveTextureClampToBorder:    {0}", _haveTextureClampToBorder);
        Logger.log(LOG_LEVEL, "mustUseARBVertexBufferObjectFunctions:  {0}", _mustUseARBVertexBufferObjectFunctions);
        
        // Context information
        
        final GLContext context = drawable.getContext();
        
        _glVendorVersionNumberString = context.getGLVendorVersionNumber();
        _glVersionString = context.getGLVersion();
        _glVersionNumber = context.getGLVersionNumber();
        _glslVersionString = context.getGLSLVersionString();
        _glslVersionNumber = context.getGLSLVersionNumber();
        _glExtensionsString = context.getGLExtensionsString();
        _platformExtensionsString = context.getPlatformExtensionsString();
        
        // Format and type are kept as raw enum ints and logged as numbers.
        _defaultPixelDataFormat = context.getDefaultPixelDataFormat();
        _defaultPixelDataType = context.getDefaultPixelDataType();
        _maxRenderbufferSamples = context.getMaxRenderbufferSamples();
        
        _hasBasicFBOSupport = context.hasBasicFBOSupport();
        _hasFullFBOSupport = context.hasFullFBOSupport();
        _hasFP32CompatAPI = context.hasFP32CompatAPI();
        _hasGLSL = context.hasGLSL();
        _hasNoDefaultVAO = context.hasNoDefaultVAO();
        _isCPUDataSourcingAvail = context.isCPUDataSourcingAvail();
        _isCreated = context.isCreated();
        _isCreatedWithARBMethod = context.isCreatedWithARBMethod();
        _isGL2 = context.isGL2();
        _isGL3 = context.isGL3();
        _isGL4 = context.isGL4();
        _isGLCompatibilityProfile = context.isGLCompatibilityProfile();
        _isGLCoreProfile = context.isGLCoreProfile();
        _isGLcore = context.isGLcore();
        _isHardwareRasterizer = context.isHardwareRasterizer();
        _isNPOTTextureAvailable = context.isNPOTTextureAvailable();
        _isTextureFormatBGRA8888Available = context.isTextureFormatBGRA8888Available();
        
        Logger.log(LOG_LEVEL, "Context:");
        Logger.log(LOG_LEVEL, "context: {0}", context);
        Logger.log(LOG_LEVEL, "context.getGLVendorVersionNumber:         {0}", _glVendorVersionNumberString);
        Logger.log(LOG_LEVEL, "context.getGLVersionString:               {0}", _glVersionString);
        Logger.log(LOG_LEVEL, "context.getGLVersionNumber:               {0}", _glVersionNumber);
        Logger.log(LOG_LEVEL, "context.getGLSLVersionString:             {0}", _glslVersionString);
        Logger.log(LOG_LEVEL, "context.getGLSLVersionNumber:             {0}", _glslVersionNumber);
        Logger.log(LOG_LEVEL, "context.getGLExtensionsString:            {0}", _glExtensionsString);
        Logger.log(LOG_LEVEL, "context.getPlatformExtensionsString:      {0}", _platformExtensionsString);
        Logger.log(LOG_LEVEL, "context.getDefaultPixelDataFormat:        {0}", _defaultPixelDataFormat);
        Logger.log(LOG_LEVEL, "context.getDefaultPixelDataType:          {0}", _defaultPixelDataType);
        Logger.log(LOG_LEVEL, "context.getMaxRenderbufferSamples:        {0}", _maxRenderbufferSamples);
        Logger.log(LOG_LEVEL, "context.hasBasicFBOSupport:               {0}", _hasBasicFBOSupport);
        Logger.log(LOG_LEVEL, "context.hasFullFBOSupport:                {0}", _hasFullFBOSupport);
        Logger.log(LOG_LEVEL, "context.hasFP32CompatAPI:                 {0}", _hasFP32CompatAPI);
        Logger.log(LOG_LEVEL, "context.hasGLSL:                          {0}", _hasGLSL);
        Logger.log(LOG_LEVEL, "context.hasNoDefaultVAO:                  {0}", _hasNoDefaultVAO);
        Logger.log(LOG_LEVEL, "context.isCPUDataSourcingAvail:           {0}", _isCPUDataSourcingAvail);
        Logger.log(LOG_LEVEL, "context.isCreated:                        {0}", _isCreated);
        Logger.log(LOG_LEVEL, "context.isCreatedWithARBMethod:           {0}", _isCreatedWithARBMethod);
        Logger.log(LOG_LEVEL, "context.isGL2:                            {0}", _isGL2);
        Logger.log(LOG_LEVEL, "context.isGL3:                            {0}", _isGL3);
        Logger.log(LOG_LEVEL, "context.isGL4:                            {0}", _isGL4);
        Logger.log(LOG_LEVEL, "context.isGLCompatibilityProfile:         {0}", _isGLCompatibilityProfile);
        Logger.log(LOG_LEVEL, "context.isGLCoreProfile:                  {0}", _isGLCoreProfile);
        Logger.log(LOG_LEVEL, "context.isGLcore:                         {0}", _isGLcore);
        Logger.log(LOG_LEVEL, "context.isHardwareRasterizer:             {0}", _isHardwareRasterizer);
        Logger.log(LOG_LEVEL, "context.isNPOTTextureAvailable:           {0}", _isNPOTTextureAvailable);
        Logger.log(LOG_LEVEL, "context.isTextureFormatBGRA8888Available: {0}", _isTextureFormatBGRA8888Available);
        
        // Capabilities information
        
        final GLCapabilitiesImmutable capabilities = drawable.getChosenGLCapabilities();
        
        // A component with no bits in the chosen surface is reported as 0 here, for example
        // _alphaBits on a surface without alpha.
        _redBits = capabilities.getRedBits();
        _greenBits = capabilities.getGreenBits();
        _blueBits = capabilities.getBlueBits();
        _alphaBits = capabilities.getAlphaBits();
        _depthBits  = capabilities.getDepthBits();
        _stencilBits = capabilities.getStencilBits();
        
        _accumRedBits = capabilities.getAccumRedBits();
        _accumGreenBits = capabilities.getAccumGreenBits();
        _accumBlueBits = capabilities.getAccumBlueBits();
        _accumAlphaBits = capabilities.getAccumAlphaBits();
        
        _isFBO = capabilities.isFBO();
        _isPBuffer = capabilities.isPBuffer();
        _isOnscreen = capabilities.isOnscreen();
        
        _numSamples = capabilities.getNumSamples();
        _doubleBuffered = capabilities.getDoubleBuffered();
        _hardwareAccelerated = capabilities.getHardwareAccelerated();
        _sampleBuffers = capabilities.getSampleBuffers();
        _stereo = capabilities.getStereo();
        _sampleExtension = capabilities.getSampleExtension();
        
        Logger.log(LOG_LEVEL, "Capabilities");
        Logger.log(LOG_LEVEL, "capabilities:                     {0}", capabilities);
        Logger.log(LOG_LEVEL, "capabilities.redBits:             {0}", _redBits);
        Logger.log(LOG_LEVEL, "capabilities.greenBits:           {0}", _greenBits);
        Logger.log(LOG_LEVEL, "capabilities.blueBits:            {0}", _blueBits);
        Logger.log(LOG_LEVEL, "capabilities.alphaBits:           {0}", _alphaBits);
        Logger.log(LOG_LEVEL, "capabilities.depthBits:           {0}", _depthBits);
        Logger.log(LOG_LEVEL, "capabilities.stencilBits:         {0}", _stencilBits);
        Logger.log(LOG_LEVEL, "capabilities.accumRedBits:        {0}", _accumRedBits);
        Logger.log(LOG_LEVEL, "capabilities.accumGreenBits:      {0}", _accumGreenBits);
        Logger.log(LOG_LEVEL, "capabilities.accumBlueBits:       {0}", _accumBlueBits);
        Logger.log(LOG_LEVEL, "capabilities.accumAlphaBits:      {0}", _accumAlphaBits);
        Logger.log(LOG_LEVEL, "capabilities.isFBO:               {0}", _isFBO);
        Logger.log(LOG_LEVEL, "capabilities.isPBuffer:           {0}", _isPBuffer);
        Logger.log(LOG_LEVEL, "capabilities.isOnscreen:          {0}", capabilities.isOnscreen());
        Logger.log(LOG_LEVEL, "capabilities.numSamples:          {0}", _numSamples);
        Logger.log(LOG_LEVEL, "capabilities.doubleBuffered:      {0}", _doubleBuffered);
        Logger.log(LOG_LEVEL, "capabilities.hardwareAccelerated: {0}", _hardwareAccelerated);
        Logger.log(LOG_LEVEL, "capabilities.sampleBuffers:       {0}", _sampleBuffers);
        Logger.log(LOG_LEVEL, "capabilities.stereo:              {0}", _stereo);
        Logger.log(LOG_LEVEL, "capabilities.sampleExtension: {0}", _sampleExtension);
        
        // Profile information
        
        final GLProfile profile = capabilities.getGLProfile();
        
        // Profile values are written to the log only; no field keeps them.
        Logger.log(LOG_LEVEL, "Profile");
        Logger.log(LOG_LEVEL, "profile: {0}", profile);
        Logger.log(LOG_LEVEL, "profile.getName:                {0}", profile.getName());
        Logger.log(LOG_LEVEL, "profile.getImplName:            {0}", profile.getImplName());
        Logger.log(LOG_LEVEL, "profile.getGLImplBaseClassName: {0}", profile.getGLImplBaseClassName());
        Logger.log(LOG_LEVEL, "profile.isGL2:                  {0}", profile.isGL2());
        Logger.log(LOG_LEVEL, "profile.isGL3:                  {0}", profile.isGL3());
        Logger.log(LOG_LEVEL, "profile.isGL4:                  {0}", profile.isGL4());
        Logger.log(LOG_LEVEL, "profile.hasGLSL:                {0}", profile.hasGLSL());
        Logger.log(LOG_LEVEL, "profile.isHardwareRasterizer:   {0}", profile.isHardwareRasterizer());

        // JOGL Package information
        
        Logger.log(LOG_LEVEL, "JOGL");
        // Package.getPackage returns null when the package is unknown to the caller's class
        // loader, hence the check; each manifest value logged below may itself be null when the
        // JAR does not declare it.
        final Package joglPackage = Package.getPackage("com.jogamp.opengl");
        if (joglPackage != null) {
            Logger.log(LOG_LEVEL, "joglPackageName:                  {0}", joglPackage.getName());
            Logger.log(LOG_LEVEL, "joglPackageSpecificationTitle:    {0}", joglPackage.getSpecificationTitle());
            Logger.log(LOG_LEVEL, "joglPackageSpecificationVersion:  {0}", joglPackage.getSpecificationVersion());
            Logger.log(LOG_LEVEL, "joglPackageSpecificationVendor:   {0}", joglPackage.getSpecificationVendor());
            Logger.log(LOG_LEVEL, "joglPackageImplementationTitle:   {0}", joglPackage.getImplementationTitle());
            Logger.log(LOG_LEVEL, "joglPackageImplementationVersion: {0}", joglPackage.getImplementationVersion());
            Logger.log(LOG_LEVEL, "joglPackageImplementationVendor:  {0}", joglPackage.getImplementationVendor());
        }
        
        Logger.exiting();
    }

    /**
     * Only four of the captured flags have getters; each returns the value fixed at construction.
     */
    public final boolean isHaveGL12()
    {
        return _haveGL12;
    }

    /**
     * True from GL 1.3 upward or with the ARB border-clamp extension, as decided in the
     * constructor.
     */
    public final boolean isHaveTextureClampToBorder()
    {
        return _haveTextureClampToBorder;
    }

    public final boolean isHaveVertexBufferObject()
    {
        return _haveVertexBufferObject;
    }

    /**
     * Taken from JOGL's context query rather than derived from a version flag.
     */
    public final boolean isNPOTTextureAvailable()
    {
        return _isNPOTTextureAvailable;
    }
    
} // class OpenGLInfo
