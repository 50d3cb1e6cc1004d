/*
 * Hands a fixed three-row, two-column float grid to the model base class, with null for both
 * remaining constructor arguments.
 */
package sample;

import heed.plot3d.DefaultModel;

class AltSampleModel extends DefaultModel {

    //<editor-fold desc="Sample Data">
    private static float[][] makeSampleData() {
        return new float[][]{
            {0, 1},
            {1, 2},
            {1, 2},};
    }//</editor-fold>

    AltSampleModel() {
        super(makeSampleData(), null, null);
    }

}
