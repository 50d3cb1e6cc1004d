/*
 * Builds a default-locale number format for legend labels that always shows exactly two decimals
 * and grouping, so 1234.5 becomes 1,234.50 in an English locale.
 */
package heed.plot3d;

import java.text.NumberFormat;

class LegendNumberFormatter {

    static final NumberFormat createNumberFormat() {
        final NumberFormat result = NumberFormat.getInstance();

        result.setMinimumIntegerDigits(1);
        result.setMinimumFractionDigits(2);
        result.setMaximumFractionDigits(2);

        result.setGroupingUsed(true);

        return result;
    }
}
