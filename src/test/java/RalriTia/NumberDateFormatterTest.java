/*
 * Checks how NumberDateFormatter turns a number into text from a format string: fixed decimals
 * with half-up rounding and thousand separators, exponential form, signs, null for a missing
 * value, and date fields, names, a 12-hour clock and quoted literals applied to a DateCursor
 * seconds value.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberDateFormatterTest {
    private final NumberDateFormatter f = new NumberDateFormatter();

    // 14:07:09 on Tuesday 5 March 2024
    private final double date = new DateCursor(2024, 3, 5, 14, 7, 9).toEpochSeconds();

    @Test
    public void fixedDecimalsRoundHalfUp() {
        // 1234.125 is exact in binary: a true half, rounded up (half-even would give 1234.12).
        assertEquals("1234.13", f.format("2", 1234.125));
        assertEquals("2.50", f.format("2", 2.5));
    }

    @Test
    public void thousandSeparatorFollowsTheDecimals() {
        // With "2," the value 1234567.891 rounds to .89, and commas group the integer part in
        // threes.
        assertEquals("1,234,567.89", f.format("2,", 1234567.891));
    }

    @Test
    public void noFormatDropsTrailingZeros() {
        assertEquals("0.5", f.format("", 0.5));
        assertEquals("42", f.format(null, 42));
    }

    @Test
    public void zeroAfterRoundingHasNoMinusSign() {
        // -0.001 rounds to 0.00 and is shown without a minus sign, while -1.5 is not zero and
        // keeps its sign.
        assertEquals("0.00", f.format("2", -0.001));
        assertEquals("-1.5", f.format("1", -1.5));
    }

    @Test
    public void plusSignGivesWayToTheMinusSign() {
        assertEquals("+5", f.format("0,.-+", 5));
        assertEquals("-5", f.format("0,.-+", -5));
    }

    @Test
    public void exponentialFormat() {
        // 12345 is 1.2345 times ten to the fourth; two decimals give 1.23, and the exponent
        // carries its sign.
        assertEquals("1.23E+4", f.format("E2", 12345));
    }

    @Test
    public void missingValueGivesNull() {
        assertNull(f.format("2", Chart.NoValue));
    }

    @Test
    public void dateFields() {
        // mm gives the month and nn the minutes, both padded to two digits.
        assertEquals("2024-03-05 14:07:09", f.format("yyyy-mm-dd hh:nn:ss", date));
        assertEquals("Mar 5, 2024", f.format("mmm d, yyyy", date));
        assertEquals("Tue", f.format("w", date));
    }

    @Test
    public void twelveHourClock() {
        // Hour 14 on a 12-hour clock is 02, marked pm.
        assertEquals("02:07 pm", f.format("hh:nn a", date));
    }

    @Test
    public void quotedTextIsLiteral() {
        assertEquals("5 of Mar", f.format("d 'of' mmm", date));
    }
}
