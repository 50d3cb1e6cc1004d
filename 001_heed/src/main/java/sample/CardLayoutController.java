/*
 * Wires up the card demo: it builds the sample controller on the GL drawable of the card panel's
 * second card and makes the Next button advance the cards. The second card must be a
 * heed.plot3d.Panel, or the cast fails with a ClassCastException. The shorter constructor takes
 * the card panel from the card layout panel itself.
 */
package sample;

import heed.Logger;
import heed.plot3d.Model;
import heed.plot3d.Panel;
import heed.plot3d.Projection;
import heed.plot3d.Renderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CardLayoutController extends SampleController {

    CardLayoutController(Model model, Model altModel, Renderer sheetRenderer, Renderer ribbonRenderer, Renderer solidRibbonRenderer, Projection projection, CardPanel cardPanel, CardLayoutPanel cardLayoutPanel) {
        super(((Panel) cardPanel.getSecond()).getGLAutoDrawable(), model, sheetRenderer, projection);
        ActionListener listener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                Logger.entering(event);
                // Button action listeners run on the event dispatch thread, so the card change
                // happens there.
                cardLayoutPanel.next();
                Logger.exiting();
            }
        };
        cardLayoutPanel.getNextButton().addActionListener(listener);
    }

    CardLayoutController(Model model, Model altModel, Renderer sheetRenderer, Renderer ribbonRenderer, Renderer solidRibbonRenderer, Projection projection, CardLayoutPanel cardLayoutPanel) {
        this(model, altModel, sheetRenderer, ribbonRenderer, solidRibbonRenderer, projection, cardLayoutPanel.getCardPanel(), cardLayoutPanel);
    }

}
