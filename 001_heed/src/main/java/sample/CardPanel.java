/*
 * Holds three cards in a card layout, named first, second and third in that order: a red label,
 * the component passed in, and a blue label. Cards are attached in addNotify and detached in
 * removeNotify, and next() moves to the following card, wrapping from the last back to the first.
 */
package sample;

import heed.Logger;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JPanel;

final class CardPanel extends JPanel {

    private final GLCardLayout cardLayout;
    private final Component first;
    private final Component second;
    private final Component third;

    //<editor-fold desc="Diagnostic Support">
    @Override
    protected final String paramString() {
        return "components=" + Arrays.toString(getComponents());
    }//</editor-fold>

    CardPanel(Component secondComponent) {
        super();

        this.cardLayout = new GLCardLayout();
        this.first = new CardLabel("First", Color.RED.brighter());
        this.second = secondComponent;
        this.third = new CardLabel("Third", Color.BLUE.brighter());
    }

    final Component getFirst() {
        return this.first;
    }

    final Component getSecond() {
        return this.second;
    }

    final Component getThird() {
        return this.third;
    }

    //<editor-fold desc="Protected Methods">
    @Override
    public final void addNotify() {
        // The layout must be installed before adding, because CardLayout records each card's name
        // through addLayoutComponent as the component is added with its constraint.
        this.setLayout(this.cardLayout);
        this.add(this.first, "first");
        this.add(this.second, "second");
        this.add(this.third, "third");

        super.addNotify();
    }

    @Override
    public final void removeNotify() {
        this.remove(this.first);
        this.remove(this.second);
        this.remove(this.third);

        super.removeNotify();
    }//</editor-fold>

    final void next() {
        Logger.entering();
        cardLayout.next(this);
        Logger.exiting();
    }

}
