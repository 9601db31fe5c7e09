/*
 * Checks the data helpers against numbers worked out by hand. Missing values are Chart.NoValue,
 * and chart times are counted in seconds. Random output is checked by its ranges, its steps and
 * its repeatability for a seed, not by exact values. Date series are checked against the weekday
 * calendar of early 2010.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

// ArrayMath, RanSeries, RanTable and FinanceSimulator give the values their definitions call for.
public class DataHelpersTest
{
    /**
     * Chart times count seconds, so DAY adds one calendar day.
     */
    private static final double NV = Chart.NoValue, DAY = 86400;

    @Test
    public void arrayMathChainsElementwiseArithmetic()
    {
        // Each step applies to the whole array: (4 + 40) * 2 - 2 = 86 for the last element.
        double[] r = new ArrayMath(new double[] {1, 2, 3, 4}).add(new double[] {10, 20, 30, 40}).mul(2)
            .sub(2).result();
        assertArrayEquals(new double[] {20, 42, 64, 86}, r, 1e-12);
    }

    @Test
    public void arrayMathStatisticsSkipMissingValues()
    {
        // Five real values, 3, 1, 4, 1, 5, take part: sum 14, mean 2.8, and sorted 1, 1, 3, 4, 5
        // gives median 3.
        ArrayMath a = new ArrayMath(new double[] {3, 1, NV, 4, 1, 5});
        assertEquals(5, a.max(), 0);
        assertEquals(1, a.min(), 0);
        assertEquals(14, a.sum(), 1e-12);
        assertEquals(2.8, a.avg(), 1e-12);
        assertEquals(3, a.med(), 1e-12);
        // The index counts the missing slot, so the 5 is at index 5.
        assertEquals(5, a.maxIndex());
        // Deviations from 2.8: 0.2, -1.8, 1.2, -1.8, 2.2; squares sum to 12.8, / 5 = 2.56.
        assertEquals(1.6, a.stdDev(), 1e-12);
    }

    @Test
    public void arrayMathMovingWindowsAndRunningTotals() throws Exception
    {
        // The running total keeps the missing slot and carries on past it: 1, 3, NV, 3 + 3 = 6, 6
        // + 4 = 10.
        assertArrayEquals(new double[] {1, 3, NV, 6, 10},
            new ArrayMath(new double[] {1, 2, NV, 3, 4}).acc().result(), 1e-12);
        // A full window of 3 exists from the third point: (2+4+6)/3, (4+6+8)/3, (6+8+10)/3.
        assertArrayEquals(new double[] {NV, NV, 4, 6, 8},
            new ArrayMath(new double[] {2, 4, 6, 8, 10}).movAvg(3).result(), 1e-12);
        // The first element has no predecessor; the rest are 4 - 1, 9 - 4 and 5 - 9.
        assertArrayEquals(new double[] {NV, 3, 5, -4},
            new ArrayMath(new double[] {1, 4, 9, 5}).delta().result(), 1e-12);
        // Negative values and zero both become 0; positive values are kept.
        assertArrayEquals(new double[] {0, 2, 0, 3},
            new ArrayMath(new double[] {-1, 2, 0, 3}).selectGTZ().result(), 1e-12);
    }

    @Test
    public void arrayMathAggregateTakesNaNAsMissing()
    {
        // 0 / 0 leaves NaN, which joins the group before it as a missing value does.
        double[] r = new ArrayMath(new double[] {1, 0, 1}).div(new double[] {1, 0, 1})
            .aggregate(new double[] {5, 6, 7}, Chart.AggregateSum);
        // One entry per group: 5 + 6 = 11 for the first group, 7 for the second.
        assertArrayEquals(new double[] {11, 7}, r, 1e-12);
    }

    @Test
    public void ranSeriesStaysInItsRangesAndRepeatsForASeed()
    {
        double[] uniform = new RanSeries(7).getSeries(200, 10, 20);
        for (double v : uniform)
            assertTrue(v >= 10 && v <= 20);
        // The same seed must give the identical series, so the tolerance is 0.
        assertArrayEquals(uniform, new RanSeries(7).getSeries(200, 10, 20), 0);

        // The series starts at 50, steps by -3 to 5 and is kept within 40 to 60.
        double[] walk = new RanSeries(7).getSeries2(200, 50, -3, 5, 40, 60);
        assertEquals(50, walk[0], 0);
        // Starts at 1 because each step is checked against the value before it.
        for (int i = 1; i < walk.length; ++i) {
            assertTrue(walk[i] >= 40 && walk[i] <= 60);
            // Each step is -3..5 unless the range clamps it.
            assertTrue(walk[i] == 40 || walk[i] == 60 || (walk[i] - walk[i - 1] >= -3 && walk[i] - walk[i - 1] <= 5));
        }
    }

    @Test
    public void ranSeriesDateSeriesSkipsWeekends()
    {
        // 29 January 2010 was a Friday: the next two working days are Monday 1 and Tuesday 2 February.
        double fri = Chart.chartTime(2010, 1, 29);
        // With the weekend flag, Saturday and Sunday are passed over, so the second date is three
        // days on and the third four days on.
        assertArrayEquals(new double[] {fri, fri + 3 * DAY, fri + 4 * DAY},
            new RanSeries(1).getDateSeries(3, fri, DAY, true), 0);
        // Without the flag, the steps are plain days across the weekend.
        assertArrayEquals(new double[] {fri, fri + DAY, fri + 2 * DAY},
            new RanSeries(1).getDateSeries(3, fri, DAY), 0);
    }

    /**
     * The timeout makes the test fail, instead of hanging, if stepping never leaves the weekend.
     */
    @Test(timeout = 5000)
    public void ranSeriesMovesAWholeWeekStepOffTheWeekend()
    {
        // 30 January 2010 was a Saturday: a week on is a Saturday too, so the step goes on to Monday.
        double sat = Chart.chartTime(2010, 1, 30);
        // Saturday plus 7 days is Saturday 6 February, moved to Monday 8 February (sat + 9); the
        // next week counts from that Monday, giving sat + 16.
        assertArrayEquals(new double[] {sat, sat + 9 * DAY, sat + 16 * DAY},
            new RanSeries(1).getDateSeries(3, sat, 7 * DAY, true), 0);
    }

    @Test
    public void ranTableFillsColumnsAndSelectsADateRange()
    {
        // Used as six columns of ten rows; column 0 holds dates, column 1 values, and columns 2 to
        // 5 prices.
        RanTable t = new RanTable(3, 6, 10);
        double start = Chart.chartTime(2010, 3, 1);
        t.setDateCol(0, start, DAY);
        t.setCol(1, 80, 110);
        // Columns 2 to 5 are read below as high, low, open and close, with the first open at 1000.
        t.setHLOCCols(2, 1000, -20, 20);
        for (int i = 0; i < 10; ++i) {
            assertEquals(start + i * DAY, t.getCol(0)[i], 0);
            assertTrue(t.getCol(1)[i] >= 80 && t.getCol(1)[i] <= 110);
            double high = t.getCol(2)[i], low = t.getCol(3)[i], open = t.getCol(4)[i], close = t.getCol(5)[i];
            assertTrue(high >= Math.max(open, close) && low <= Math.min(open, close));
            // Prices above 200 are whole numbers, and the close moves from the open by -20..20.
            assertEquals(Math.rint(close), close, 0);
            // The extra 0.5 allows for the prices being rounded to whole numbers.
            assertTrue(Math.abs(close - open) <= 20.5);
        }
        assertEquals(1000, t.getCol(4)[0], 0);
        // 3 to 5 March are rows 2 to 4.
        double third = t.getCol(1)[2];
        // Both end dates count, so three rows are kept, and every column shrinks to them.
        assertEquals(3, t.selectDate(0, Chart.chartTime(2010, 3, 3), Chart.chartTime(2010, 3, 5)));
        assertEquals(3, t.getCol(1).length);
        // The old row 2 is now row 0.
        assertEquals(third, t.getCol(1)[0], 0);
        // The last kept row is 5 March, which shows that the end date is included.
        assertEquals(Chart.chartTime(2010, 3, 5), t.getCol(0)[2], 0);
    }

    @Test(timeout = 5000)
    public void ranTableMovesAWholeWeekStepOffTheWeekend()
    {
        double sat = Chart.chartTime(2010, 1, 30);
        // One column of three rows, stepped by whole weeks with weekends skipped.
        RanTable t = new RanTable(1, 1, 3);
        t.setDateCol(0, sat, 7 * DAY, true);
        // Gives the same dates as the RanSeries case: sat, sat + 9 and sat + 16.
        assertArrayEquals(new double[] {sat, sat + 9 * DAY, sat + 16 * DAY}, t.getCol(0), 0);
    }

    @Test
    public void financeSimulatorTradesOnWeekdaysAtHalfPastNine()
    {
        // Friday 1 January 2010 to Wednesday 6 January 00:00: Friday, Monday and Tuesday at 9:30.
        FinanceSimulator f = new FinanceSimulator("ABC", Chart.chartTime(2010, 1, 1), Chart.chartTime(2010, 1, 6), 86400);
        // 6 January starts at 00:00, so Wednesday's 9:30 is after the end and is left out.
        Date[] t = f.getTimeStamps();
        assertEquals(3, t.length);
        // CTime turns each Date into a chart time so it can be compared with chartTime.
        assertEquals(Chart.chartTime(2010, 1, 1, 9, 30, 0), Chart.CTime(t[0]), 0);
        assertEquals(Chart.chartTime(2010, 1, 4, 9, 30, 0), Chart.CTime(t[1]), 0);
        assertEquals(Chart.chartTime(2010, 1, 5, 9, 30, 0), Chart.CTime(t[2]), 0);
        // The first open price is the start value of 1000.
        assertEquals(1000, f.getOpenData()[0], 0);
        for (int i = 0; i < 3; ++i) {
            assertTrue(f.getHighData()[i] >= Math.max(f.getOpenData()[i], f.getCloseData()[i]));
            assertTrue(f.getLowData()[i] <= Math.min(f.getOpenData()[i], f.getCloseData()[i]));
            // Each day's volume lies between 500000 and 2500000.
            assertTrue(f.getVolData()[i] >= 500000 && f.getVolData()[i] <= 2500000);
        }
        // Monthly data starts on the first of the month after the start: February to May.
        assertEquals(4, new FinanceSimulator(1, Chart.chartTime(2010, 1, 15), Chart.chartTime(2010, 5, 1), 30 * 86400)
            .getTimeStamps().length);
    }
}
