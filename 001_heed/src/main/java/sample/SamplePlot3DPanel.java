/*
 * Starts the plot demo. main sets up verbose logging to a fresh plot3d.log file, logs the Java and
 * JOGL package details, then builds the models, the colored renderers and the projection on the
 * main thread. Building and showing the Swing and GL components is deferred to the event dispatch
 * thread with invokeLater. There, a plot panel is placed in a card stack, a controller is wired to
 * it and validated, and the stack is wrapped in a titled panel inside a frame. The panel class
 * itself only logs in its constructor and addNotify.
 */
package sample;

import heed.Logger;
import heed.plot3d.DefaultRibbonRenderer;
import heed.plot3d.DefaultSheetRenderer;
import heed.plot3d.DefaultSolidRibbonRenderer;
import heed.plot3d.Panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SamplePlot3DPanel extends JPanel {

    public SamplePlot3DPanel() {
        super(new BorderLayout());
        Logger.entering("<POST SUPER>");

        Logger.exiting();
    }

//<editor-fold desc="Protected Methods">
    @Override
    public void addNotify() {
        Logger.entering();

        Logger.exiting();
    }//</editor-fold>

    static private final boolean USE_GL_JPANEL = false;

    /**
     * Start the application.
     *
     * @param args
     * The command line arguments
     */
    public static void main(final String[] args) {
        Logger.setLevel(Level.FINEST);
        Logger.setShowThread(true);
        Logger.setEnableStackTraces(true);
        try {
            // The log file is deleted and recreated so each run starts with an empty plot3d.log in
            // the working directory.
            final File file = new File("plot3d.log");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // The outer stream wraps the file stream with autoflush on, so each println reaches
            // the file without an explicit flush.
            final PrintStream printStream = new PrintStream(new PrintStream(file), true);
            Logger.setPrintStream(printStream);
            Logger.timeStamp();
        } catch (final IOException ex) {
            java.util.logging.Logger.getLogger(SamplePlot3DPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        Logger.config("java.version: {0}", System.getProperty("java.version"));
        Logger.config("java.library.path: {0}", System.getProperty("java.library.path"));
        // Package.getPackage returns null when no class of that package has been defined by the
        // caller's class loader or its ancestors, so the JOGL details are logged only when the
        // package is already known.
        final Package joglPackage = Package.getPackage("com.jogamp.opengl");
        if (null != joglPackage) {
            Logger.config("joglPackageName: {0}", joglPackage.getName());
            Logger.config("joglPackageSpecificationTitle: {0}", joglPackage.getSpecificationTitle());
            Logger.config("joglPackageSpecificationVersion: {0}", joglPackage.getSpecificationVersion());
            Logger.config("joglPackageSpecificationVendor: {0}", joglPackage.getSpecificationVendor());
            Logger.config("joglPackageImplementationTitle: {0}", joglPackage.getImplementationTitle());
            Logger.config("joglPackageImplementationVersion: {0}", joglPackage.getImplementationVersion());
            Logger.config("joglPackageImplementationVendor: {0}", joglPackage.getImplementationVendor());
        }

        final SampleModel model = new SampleModel();
        Logger.fine("model: {0}", model);
        final AltSampleModel altModel = new AltSampleModel();
        Logger.fine("altModel: {0}", altModel);

        final Color[] colors = new Color[]{Color.GREEN, Color.YELLOW, Color.BLUE, Color.ORANGE, Color.RED, Color.GRAY};
        final Color[] altColors = new Color[]{Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
        final DefaultSheetRenderer sheetRenderer = new DefaultSheetRenderer(colors);
        final DefaultRibbonRenderer ribbonRenderer = new DefaultRibbonRenderer(colors);
        final DefaultSolidRibbonRenderer solidRibbonRenderer = new DefaultSolidRibbonRenderer(colors);

        final SampleProjection projection = new SampleProjection();

        // Swing components are created and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                Logger.entering();

                Logger.fine("WILL new Panel()");
                final Panel panel = new Panel();
                Logger.fine("DID new Panel()");
                Logger.fine("panel: {0}", panel);

                Logger.fine("WILL new CardLayoutPanel()");
                final CardLayoutPanel cardLayoutPanel = new CardLayoutPanel(panel);
                Logger.fine("DID new CardLayoutPanel()");
                Logger.fine("cardLayoutPanel: {0}", cardLayoutPanel);

                Logger.fine("WILL new CardLayoutController()");
                // The controller takes its GL drawable from the Panel, which is the card panel's
                // second card.
                final CardLayoutController controller = new CardLayoutController(model, altModel, sheetRenderer, ribbonRenderer, solidRibbonRenderer, projection, cardLayoutPanel);
                Logger.fine("DID new CardLayoutController()");
                Logger.fine("controller: {0}", controller);
                Logger.fine("WILL validate controller");
                // Validated before the panel hierarchy is attached to a frame and made visible.
                controller.validate();
                Logger.fine("controller: {0}", controller);

                SampleGLPanel sampleGLPanel = new SampleGLPanel(cardLayoutPanel);
                Logger.finer("sampleGLPanel: {0}", sampleGLPanel);
                final SampleGLFrame sampleGLFrame = new SampleGLFrame(sampleGLPanel);
                Logger.finer("sampleGLFrame: {0}", sampleGLFrame);
                Logger.fine("WILL sampleGLFrame.setVisible(true)");
                // Making the frame visible triggers addNotify down the hierarchy, which is when
                // each container adds its children and the frame sets its 200 by 200 size.
                sampleGLFrame.setVisible(true);
                Logger.fine("DID sampleGLFrame.setVisible(true)");
                Logger.finer("sampleGLFrame: {0}", sampleGLFrame);

                Logger.exiting();
            }
        });
    }

}
