/*
 * A button whose diagnostic parameter string, as shown by toString, is just its text.
 */
package sample;

import javax.swing.JButton;

final class CardButton extends JButton {

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        return this.getText();
    }//</editor-fold>

    CardButton(String text) {
        super(text);
    }

}
