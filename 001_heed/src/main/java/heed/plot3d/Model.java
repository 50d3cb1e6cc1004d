package heed.plot3d;

/**
 * A rowCount by columnCount grid of values. maxValue is the top of the data, and referenceValue is
 * the height it is shown at.
 */
public interface Model extends Constants {

    int rowCount();

    int columnCount();

    float[] rowAtIndex(int iRow);

    float valueAtRowColumn(int iRow, int iColumn);

    String[] rowNames();

    String[] columnNames();

    float minValue();

    /**
     * Referred to as the model's "top value" elsewhere.
     *
     * @return the model's maximum value
     */
    float maxValue();

    /**
     * Referred to as the model's "top height" elsewhere.
     *
     * @return the height at which the model's maximum value should be displayed
     */
    float referenceValue();

}
