/*
 * Puts a card panel above a Next Card button in a border layout and forwards next() to the card
 * panel. Children are added in addNotify and removed in removeNotify, so they are attached only
 * while this panel has a native peer.
 */
package sample;

import heed.Logger;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;

final class CardLayoutPanel extends JPanel {

    private final CardPanel cardPanel;
    private final CardButton nextButton;

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        return "components=" + Arrays.toString(getComponents());
    }//</editor-fold>

    CardLayoutPanel(JPanel panel) {
        super();

        this.cardPanel = new CardPanel(panel);
        this.nextButton = new CardButton("Next Card");
    }

    final CardPanel getCardPanel() {
        return this.cardPanel;
    }

    final CardButton getNextButton() {
        return this.nextButton;
    }

    //<editor-fold desc="Protected Methods">
    @Override
    public final void addNotify() {
        // Layout and children are set before super.addNotify so the children get peers along with
        // this panel.
        this.setLayout(new BorderLayout());
        this.add(this.cardPanel);
        this.add(this.nextButton, BorderLayout.SOUTH);

        super.addNotify();
    }

    @Override
    public final void removeNotify() {
        this.remove(this.cardPanel);
        this.remove(this.nextButton);

        super.removeNotify();
    }//</editor-fold>

    final void next() {
        Logger.entering();
        cardPanel.next();
        Logger.exiting();
    }

}
