/*
 * Feeds a fixed two-by-two float grid, with rows {0, 1} and {1, 2}, to the model base class,
 * passing null for its two other arguments.
 */
package sample;

import heed.plot3d.DefaultModel;

final class SampleModel extends DefaultModel {

    //<editor-fold desc="Sample Data">
    private static final int ROW_COUNT = 2;
    private static final int COLUMN_COUNT = 2;

    private static float[][] makeSampleData0() {
        float[][] result = new float[ROW_COUNT][];
        for (int row = 0; row < ROW_COUNT; row++) {
            float[] rowData = new float[COLUMN_COUNT];
            for (int column = 0; column < COLUMN_COUNT; column++) {
                // Each value is the mean of its indices. For example, row 1, column 0 gives (1 +
                // 0) / 2.0f = 0.5f, so this 2 by 2 grid ranges from 0 to 1.
                float data = (row + column) / 2.0f;
                rowData[column] = data;
            }
            result[row] = rowData;
        }
        return result;
    }

    private static float[][] makeSampleData() {
        return new float[][]{
            {0, 1},
            {1, 2},};
    }//</editor-fold>

    SampleModel() {
        super(makeSampleData(), null, null);
    }

}
