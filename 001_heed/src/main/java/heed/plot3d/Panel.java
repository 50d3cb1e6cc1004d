/*
 * Wraps a JOGL GLJPanel in a Swing JPanel, so a plot's GL drawing surface can be placed in
 * ordinary layouts and printed. The constructors chain down to one that stores the GLJPanel. The
 * no-argument form asks for four-sample multisampling on the GL2 profile, while a sample count of
 * one or less passes null capabilities to GLJPanel. The GLJPanel is added as a child only in
 * addNotify, just before the peers are created, when its state is also logged. printAll brackets
 * Swing printing with JOGL's print setup and release, scaled to the surface.
 */
package heed.plot3d;

import com.jogamp.nativewindow.awt.AWTPrintLifecycle;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesChooser;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;

import heed.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.JPanel;

public class Panel extends JPanel {

    private static final int DEFAULT_MULTISAMPLE_NUM_SAMPLES = 4;

    private static final Level QUERY_LEVEL = Level.CONFIG;

    /**
     * Fixed at construction and returned unchanged by the getters as GLJPanel, GLAutoDrawable and
     * Component.
     */
    private final GLJPanel _glJPanel;

    /**
     * Logs a snapshot of the GLJPanel's configuration at QUERY_LEVEL. The logger's level is saved
     * first and restored in the finally block even if a getter throws, in which case the exception
     * is logged and rethrown.
     */
    private void query(final String msg, final GLJPanel glJPanel) {
        Logger.entering(msg);

        final Level level = Logger.getLevel();

        if (Logger.isLoggable(Level.CONFIG)) {
            Logger.setLevel(Level.CONFIG);
        }

        try {
            // One scratch array serves all three surface-scale getters, and each result is turned
            // into a string before the next call overwrites it.
            final float[] scaleArray = new float[]{0f, 0f};
            final boolean isRealized = glJPanel.isRealized();

            Logger.log(QUERY_LEVEL, "isRealized: {0}", isRealized);
            Logger.log(QUERY_LEVEL, "getAutoSwapBufferMode: {0}", glJPanel.getAutoSwapBufferMode());
            // Chosen capabilities are read only once the panel is realized; before that, the log
            // shows a placeholder.
            Logger.log(QUERY_LEVEL, "getChosenGLCapabilities: {0}", isRealized ? glJPanel.getChosenGLCapabilities()
                    : "NOT REALIZED");
            Logger.log(QUERY_LEVEL, "getContext: {0}", glJPanel.getContext());
            Logger.log(QUERY_LEVEL, "getContextCreationFlags: {0}", glJPanel.getContextCreationFlags());
            Logger.log(QUERY_LEVEL, "getDefaultCloseOperation: {0}", glJPanel.getDefaultCloseOperation());
            Logger.log(QUERY_LEVEL, "getExclusiveContextThread: {0}", glJPanel.getExclusiveContextThread());
            Logger.log(QUERY_LEVEL, "getFactory: {0}", glJPanel.getFactory());
            Logger.log(QUERY_LEVEL, "getGL: {0}", glJPanel.getGL());

            final int glEventListenerCount = glJPanel.getGLEventListenerCount();

            Logger.log(QUERY_LEVEL, "getGLEventListenerCount: {0}", glEventListenerCount);

            for (int i = 0; i < glEventListenerCount; ++i) {
                final GLEventListener l = glJPanel.getGLEventListener(i);

                Logger.log(QUERY_LEVEL, "getGLEventListener({0}): {1}", i, l);
                Logger.log(QUERY_LEVEL, "getGLEventListenerInitState: {0}", glJPanel.getGLEventListenerInitState(l));
            }

            Logger.log(QUERY_LEVEL, "getGLProfile: {0}", glJPanel.getGLProfile());
            Logger.log(QUERY_LEVEL, "getGraphicsConfiguration: {0}", glJPanel.getGraphicsConfiguration());
            Logger.log(QUERY_LEVEL, "getHandle: {0}", "0x" + Long.toHexString(glJPanel.getHandle()));
            Logger.log(QUERY_LEVEL, "getMaximumSurfaceScale: {0}",
                    Arrays.toString(glJPanel.getMaximumSurfaceScale(scaleArray)));
            Logger.log(QUERY_LEVEL, "getMinimumSurfaceScale: {0}",
                    Arrays.toString(glJPanel.getMinimumSurfaceScale(scaleArray)));
            Logger.log(QUERY_LEVEL, "getNativeSurface: {0}", glJPanel.getNativeSurface());
            Logger.log(QUERY_LEVEL, "getRequestedGLCapabilities: {0}", glJPanel.getRequestedGLCapabilities());
            Logger.log(QUERY_LEVEL, "getRequestedSurfaceScale: {0}",
                    Arrays.toString(glJPanel.getRequestedSurfaceScale(scaleArray)));
            Logger.log(QUERY_LEVEL, "getSurfaceHeight: {0}", glJPanel.getSurfaceHeight());
            Logger.log(QUERY_LEVEL, "getSurfaceWidth: {0}", glJPanel.getSurfaceWidth());
            Logger.log(QUERY_LEVEL, "getUpstreamLock: {0}", glJPanel.getUpstreamLock());
            Logger.log(QUERY_LEVEL, "getUpstreamWidget: {0}", glJPanel.getUpstreamWidget());
            Logger.log(QUERY_LEVEL, "isGLOriented: {0}", glJPanel.isGLOriented());
            Logger.log(QUERY_LEVEL, "isThreadGLCapable: {0}", glJPanel.isThreadGLCapable());
        } catch (final Exception e) {
            Logger.throwing(e);
            throw e;
        } finally {
            Logger.setLevel(level);
        }

        Logger.exiting();
    }

    private static GLJPanel makeGLJPanel(final GLCapabilitiesImmutable userCapabilitiesRequest,
            final GLCapabilitiesChooser chooser) {
        Logger.entering("userCapabilitiesRequest: {0}, chooser: {1}", userCapabilitiesRequest, chooser);

        final GLJPanel result = new GLJPanel(userCapabilitiesRequest, chooser);

        Logger.exiting(result);

        return result;
    }

    /**
     * Returns null for one sample or fewer. For example, 4 gives GL2 capabilities with sample
     * buffers on and four samples, while 1, 0 or a negative count leave the choice of capabilities
     * to GLJPanel.
     */
    private static GLCapabilitiesImmutable capabilitiesForNumSamples(final int numSamples) {
        Logger.entering(numSamples);

        final GLCapabilitiesImmutable result;

        if (numSamples > 1) {
            GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));

            capabilities.setSampleBuffers(true);
            capabilities.setNumSamples(numSamples);
            result = capabilities;
        } else {
            result = null;
        }

        Logger.exiting(result);

        return result;
    }

    @Override
    protected String paramString() {
        final StringBuilder builder = new StringBuilder(super.paramString());

        builder.append("glJPanel=").append(_glJPanel);

        return builder.toString();
    }

    /**
     * A null layout is replaced by BorderLayout, so the GLJPanel that addNotify adds without
     * constraints fills the center.
     */
    public Panel(final LayoutManager layout, final GLJPanel glJPanel) {
        super(layout != null ? layout : new BorderLayout());

        Logger.entering("<POST SUPER> glJPanel: {0}", glJPanel);

        _glJPanel = glJPanel;

        Logger.exiting(toString());
    }

    public Panel(final LayoutManager layout, final GLCapabilitiesImmutable userCapabilitiesRequest,
            final GLCapabilitiesChooser chooser, final GraphicsDevice device) {
        this(layout, makeGLJPanel(userCapabilitiesRequest, chooser));
    }

    public Panel(final LayoutManager layout, final GLCapabilitiesImmutable userCapabilitiesRequest) {
        this(layout, userCapabilitiesRequest, null, null);
    }

    public Panel(final GLCapabilitiesImmutable userCapabilitiesRequest, final GLCapabilitiesChooser chooser,
            final GraphicsDevice device) {
        this(null, userCapabilitiesRequest, chooser, device);
    }

    public Panel(final GLCapabilitiesImmutable userCapabilitiesRequest) {
        this(null, userCapabilitiesRequest);
    }

    public Panel(final GLJPanel glJPanel) {
        this(null, glJPanel);
    }

    public Panel(final int numSamples) {
        this(capabilitiesForNumSamples(numSamples));
    }

    public Panel() {
        this(DEFAULT_MULTISAMPLE_NUM_SAMPLES);
    }

    public final GLJPanel getGLJPanel() {
        return _glJPanel;
    }

    /**
     *
     * @return <code>true</code>
     */
    public boolean hasGLJPanel() {
        return true;
    }

    /**
     * The child is added before super.addNotify so that it exists when the peers are created. On a
     * repeated addNotify, Container.add first removes the GLJPanel from its current parent, so it
     * is not added twice.
     */
    @Override
    public void addNotify() {
        super.add(_glJPanel);

        query("GLJPanel Added", _glJPanel);

        super.addNotify();
    }

    public final GLAutoDrawable getGLAutoDrawable() {
        return getGLJPanel();
    }

    public final Component getComponent() {
        return getGLJPanel();
    }

    /**
     * Prints through JOGL's AWT print lifecycle, scaling GL output by the inverse of the current
     * surface scale; for example, a surface scale of 2 by 2 gives 0.5 by 0.5.
     */
    @Override
    public final void printAll(final Graphics g) {
        Logger.entering();

        final float[] surfaceScale = new float[]{1f, 1f};

        _glJPanel.getCurrentSurfaceScale(surfaceScale);

        Logger.finer("glJPanel: {0}", _glJPanel);
        Logger.finer("surfaceScale: {0}", Arrays.toString(surfaceScale));

        final float surfaceScaleX = surfaceScale[0];
        final float surfaceScaleY = surfaceScale[1];
        final float scaleGLMatX = 1f / surfaceScaleX;
        final float scaleGLMatY = 1f / surfaceScaleY;

        Logger.finer("scaleGLMatX: {0}, scaleGLMatY: {1}", scaleGLMatX, scaleGLMatY);

        // Default samples, default tile width and height
        final AWTPrintLifecycle.Context ctx = AWTPrintLifecycle.Context.setupPrint(this, scaleGLMatX, scaleGLMatY,
                DEFAULT_MULTISAMPLE_NUM_SAMPLES, -1, -1);

        // A failure in super.printAll is logged and not rethrown, and releasePrint runs in either
        // case, so the print setup made above is undone.
        try {
            super.printAll(g);
        } catch (final Exception e) {
            Logger.throwing(e);
        } finally {
            ctx.releasePrint();
        }

        Logger.exiting();
    }
}
