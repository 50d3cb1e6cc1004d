package sample;

import java.awt.Color;

import javax.swing.JLabel;

class CardLabel extends JLabel {

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        // Validity and visibility are included so that log output shows which card is currently
        // displayed.
        return "valid=" + this.isValid() + ",visible=" + this.isVisible() + ",text=" + this.getText();
    }//</editor-fold>

    CardLabel(String text, Color color) {
        super(text, CENTER);
        // Opaque, so the background color is painted.
        this.setOpaque(true);
        this.setBackground(color);
    }

}
