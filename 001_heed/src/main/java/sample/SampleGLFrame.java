/*
 * A frame titled GLFrame that holds one panel given at construction. The panel is added and the
 * frame is sized to 200 by 200 in addNotify, before the native peer is made, and removed again in
 * removeNotify.
 */
package sample;

import heed.Logger;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

final class SampleGLFrame extends JFrame {

    private final JPanel panel;

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        return "panel=" + this.panel;
    }//</editor-fold>

    SampleGLFrame(JPanel panelArg) {
        super("GLFrame");
        // Logged after super, since no statement may come before the super call.
        Logger.entering("<POST SUPER>");

        this.panel = panelArg;

        Logger.exiting();
    }

//<editor-fold desc="Protected Methods">
    @Override
    public final void addNotify() {
        Logger.entering();

        this.add(this.panel);

        this.setSize(new Dimension(200, 200));

        super.addNotify();

        Logger.exiting();
    }

    @Override
    public final void removeNotify() {
        Logger.entering();

        this.remove(this.panel);

        super.removeNotify();

        Logger.exiting();
    }
//</editor-fold>

}
