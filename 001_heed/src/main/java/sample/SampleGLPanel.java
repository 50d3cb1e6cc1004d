/*
 * Wraps one panel in a border layout under a titled border reading GL Panel. The border and child
 * are set in addNotify, before super.addNotify creates the peer, and the child is removed again in
 * removeNotify.
 */
package sample;

import heed.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class SampleGLPanel extends JPanel {

    private final JPanel panel;

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        return "panel=" + this.panel;
    }//</editor-fold>

    SampleGLPanel(JPanel panelArg) {
        super(new BorderLayout());
        Logger.entering("<POST SUPER>");

        this.panel = panelArg;

        Logger.exiting();
    }

//<editor-fold desc="Protected Methods">
    @Override
    public final void addNotify() {
        Logger.entering();

        this.setBorder(BorderFactory.createTitledBorder("GL Panel"));

        // CENTER makes the child fill all the space inside the border.
        this.add(this.panel, BorderLayout.CENTER);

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
