/*
 * A card layout with no gaps by default, whose next() logs entry and exit around the standard card
 * advance.
 */
package sample;

import heed.Logger;

import java.awt.CardLayout;
import java.awt.Container;

class GLCardLayout extends CardLayout {

    public GLCardLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }

    public GLCardLayout() {
        this(0, 0);
    }

    @Override
    public void next(Container parent) {
        Logger.entering(parent);
        super.next(parent);
        Logger.exiting();
    }

}
