/*
 * Keeps a grid of float values, possibly ragged, with optional row and column names. The
 * constructor copies the input and fixes the column count, value range and zero reference once;
 * getters that return arrays copy again, so callers never share storage with the model.
 */
package heed.plot3d;

import heed.Logger;

import java.util.Arrays;

public class DefaultModel implements Model {
	private final float[][] _values;
	private final String[] _rowNames;
	private final String[] _columnNames;
	private final int _rowCount;
	private final int _columnCount;
	private final float _minValue;
	private final float _maxValue;
	private final float _referenceValue;

	/**
	 * True only when the array exists, is long enough and holds a non-null name there, so names
	 * may be shorter than the grid or have gaps.
	 */
	public static final boolean haveNameAtIndex(String[] names, int index) {
		return null != names && names.length > index && null != names[index];
	}
	
	/**
	 * Counts non-null names: ["a", null, "c"] gives 2, and a null array gives 0.
	 */
	public static final int majorGridLineCount(String[] names) {
		int count = 0;
		if (null != names) 
			for (String name: names)
				if (null != name)
					count += 1;
		return count;
	}
    
    //
    // Object overrides
    //

	@Override
	public String toString() {
		return super.toString() +
					"[values=" + Arrays.deepToString(_values) +
					",rowNames=" + Arrays.toString(_rowNames) +
					",columnNames=" + Arrays.toString(_columnNames) +
					",rowCount=" + _rowCount +
					",columnCount=" +_columnCount + 
					",minValue=" + _minValue + 
					",maxValue=" + _maxValue +
					",referenceValue=" + _referenceValue +
					"]";
	}

	//
	// DefaultModel
	//
	
	public DefaultModel(float[][] values, String[] rowNames, String[] columnNames) {
		Logger.entering();
	    int rowCount = values.length;
		float[][] myValues = new float[rowCount][];
		// Seeds min and max from the first cell, so values must have a non-empty first row; an
		// empty array or a null first row throws.
		float minValue = values[0][0];
		float maxValue = minValue;
		int columnCount = 0;
		int row = 0;
		for (float[] rowValues: values) {
			float[] myRowValues = null;
			// Null rows stay null and add nothing to the range or the column count.
			if (null != rowValues) {
				myRowValues = Arrays.copyOf(rowValues, rowValues.length);
				int columns = rowValues.length;
				// The column count is the longest row, so shorter rows leave it unchanged.
				columnCount = columnCount > columns? columnCount: columns;
				for (float value: rowValues)
					if (value < minValue)
						minValue = value;
					else if (value > maxValue)
						maxValue = value;
			}
			myValues[row++] = myRowValues;
		}
        _values = myValues;
        _rowNames = rowNames == null? null: Arrays.copyOf(rowNames, rowNames.length);
        _columnNames = columnNames == null? null: Arrays.copyOf(columnNames, columnNames.length);
        _rowCount = rowCount;
        _columnCount = columnCount;
		_minValue = minValue;
		_maxValue = maxValue;
		// Zero is the reference only when the range spans it: -2 to 5 gives 0, while 1 to 5 gives
		// NaN.
		_referenceValue = minValue <= 0 && 0 <= maxValue? 0: Float.NaN;
		Logger.exiting();
	}

	// Model
	
	@Override
	public int rowCount() {
		return _rowCount;
	}

	@Override
	public int columnCount() {
		return _columnCount;
	}

	@Override
	public float[] rowAtIndex(int index) {
		float[] row = _values[index];
		return null == row? null: Arrays.copyOf(row, row.length);
	}

	@Override
	public float valueAtRowColumn(int row, int column) {
		// Throws for a null row or for a column past a short row's end.
		return _values[row][column];
	}

	@Override
	public String[] rowNames() {
		return _rowNames == null? null: Arrays.copyOf(_rowNames, _rowNames.length);
	}

	@Override
	public String[] columnNames() {
		return _columnNames == null? null: Arrays.copyOf(_columnNames, _columnNames.length);
	}

	@Override
	public float minValue() {
		return _minValue;
	}

	@Override
	public float maxValue() {
		return _maxValue;
	}

	@Override
	public float referenceValue() {
		return _referenceValue;
	}
	
}
