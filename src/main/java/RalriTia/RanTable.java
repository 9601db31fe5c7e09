package RalriTia;

import java.util.Arrays;
import java.util.Date;

/**
 * <p>This class represents a random data table. A random data table is a table filled with random data.
 * Each column of data in the table follows a random data pattern.</p>
 * <p>For example, the following programs uses a random data table to create a data set containing 40
 * values.</p>
 * <pre>
 * RanTable rantable = new RanTable(293, 1, 40);
 * rantable.setCol(0, 800, 80, 110);
 * double[] data = rantable.getCol(0);
 * </pre>
 */
public class RanTable
{
   //
   // Initiate the random table with seed, column and row values.
   //
   public RanTable(int rantableSeed, int numOfColumns, int numOfRows)
   {
      // The number of columns and rows cannot be negative
      int cols = Math.max(0, numOfColumns);
      int rows = Math.max(0, numOfRows);

      // All random values in the table come from this one generator, so the same seed and the same
      // sequence of setCol calls always reproduce the same data.
      random = new RandomGenerator(rantableSeed);

      columns = new double[cols][];
      for (int i = 0; i < cols; ++i) {
         columns[i] = new double[rows];
      }
   }

   //
   // Select a date range from a column. It will truncate all the columns in the random
   // table to the data range.
   //
   public int selectDate(int column, double startTime, double endTime)
   {
      // The starting index of the data
      int startIndex = Arrays.binarySearch(columns[column], startTime);
      // binarySearch returns -(insertion point) - 1 when the key is absent, and the bitwise
      // complement turns that into the first index whose value is above startTime.
      if (startIndex < 0) {
         startIndex = ~startIndex;
      }

      // The ending index of the data
      int endIndex = Arrays.binarySearch(columns[column], endTime);
      if (endIndex < 0) {
         // When endTime is absent, the complement minus one gives the last index below endTime.
         // For a column {10, 20, 30} and endTime 25, ~(-3) - 1 = 1. It is clamped at 0 when
         // endTime is below every value.
         endIndex = Math.max(0, (~endIndex) - 1);
      }

      // The search needs the column sorted in ascending order, as setDateCol produces with a
      // positive increment. If no value lies within the range, count can be zero or negative, and
      // arraycopy then throws.
      int count = endIndex - startIndex + 1;

      // Every column is cut to the same index range so that rows stay aligned across the table.
      for (int i = 0; i < columns.length; ++i) {
         double[] newArray = new double[count];
         System.arraycopy(columns[i], startIndex, newArray, 0, count);
         columns[i] = newArray;
      }

      return count;
   }

   //
   // Calls selectDate method using Date object parameters instead of the ticks value.
   //
   public int selectDate(int column, Date startTime, Date endTime)
   {
      return selectDate(column, Chart.CTime(startTime), Chart.CTime(endTime));
   }

   //
   // Set the data in the specified column as a series of random numbers.
   //
   public void setCol(int column, double min, double step)
   {
      if ((column < 0) || (column >= columns.length)) {
         return;
      }

      // The minimum and the maximum should not be reversed
      if (min > step) {
         // The two bounds are accepted in either order; after the swap min is the lower bound and
         // step is the upper bound.
         double temp = min;
         min = step;
         step = temp;
      }

      double[] colArray = columns[column];
      for (int i = 0; i < colArray.length; ++i) {
         // Each value is drawn independently in the range from min to step. For example, setCol(0,
         // 800, 80, 110) swaps the bounds to 80 and 110, so each value is 80 plus a draw of up to
         // 30.
         colArray[i] = random.nextDouble(step - min) + min;
      }
   }

   //
   // Set the data in the specified column as a series of random numbers.
   //
   public void setCol(int column, double start, double min, double step, double minValue, double maxValue)
   {
      if ((column < 0) || (column >= columns.length)) {
         return;
      }

      // The minimum and the maximum should not be reversed
      if (min > step) {
         // The two bounds are swapped as in the plain setCol, so the per-step change always runs
         // from the lower to the upper value.
         double temp = min;
         min = step;
         step = temp;
      }

      // Iterate over each entry in the column
      double value = start;
      double[] colArray = columns[column];
      for (int i = 0; i < colArray.length; ++i) {
         // The first row is exactly start. Each later row is the previous row plus a random
         // change, clamped to the range from minValue to maxValue, which makes the column a random
         // walk.
         colArray[i] = value;

         // Get the next value series
         value = nextBoundedRandom(value, min, step, minValue, maxValue);
      }
   }

   public void setCol(int column, double start, double min, double step, double minValue)
   {
      // 1E308 is used as an effectively unbounded upper limit.
      setCol(column, start, min, step, minValue, 1E308);
   }

   public void setCol(int column, double start, double min, double step)
   {
      // With both limits near the largest double, the random walk is never clipped.
      setCol(column, start, min, step, -1E308, 1E308);
   }

   public void setCol2(int column, double start, double min, double step, double minValue, double maxValue)
   {
      setCol(column, start, min, step, minValue, maxValue);
   }

   public void setCol2(int column, double start, double min, double step, double minValue)
   {
      setCol(column, start, min, step, minValue);
   }

   public void setCol2(int column, double start, double min, double step)
   {
      setCol(column, start, min, step);
   }

   //
   // Populate an incremental sequence of date values.
   //
   public void setDateCol(int column, double startTime, double increment, boolean addHolidays)
   {
      if ((column < 0) || (column >= columns.length)) {
         return;
      }

      double[] colArray = columns[column];

      // If increment is less than 1 month, and not add holidays, the increment between the values
      // in the series are even.
      if ((increment < 30 * 24 * 60 * 60) && !addHolidays) {
         double value = startTime;
         for (int i = 0; i < colArray.length; ++i) {
            colArray[i] = value;
            value += increment;
         }
         return;
      }

      // The absolute value of the increment
      boolean incrementPositive = true;
      // The increment is rounded to whole seconds and split by sign, because the cursor steps with
      // non-negative calendar fields and chooses add or subtract instead.
      long increment2 = Math.round(increment);
      if (increment2 < 0) {
         incrementPositive = false;
         increment2 = -increment2;
      }

      // Compute the number of seconds, minutes, hours, days, months and years in the increment.
      // Assume month has 30 days.
      int seconds = (int)(increment2 % 60);
      increment2 /= 60;
      int minutes = (int)(increment2 % 60);
      increment2 /= 60;
      int hours = (int)(increment2 % 24);
      increment2 /= 24;
      int days = (int)(increment2 % 30);
      increment2 /= 30;
      int months = (int)(increment2 % 12);
      int years = (int)(increment2 / 12);

      // A step of whole weeks (or no step at all) never changes the day of the week.
      boolean keepsWeekday = (years == 0) && (months == 0) && (days % 7 == 0) && (hours == 0) &&
         (minutes == 0) && (seconds == 0);

      // Iterate over each entry in the column to fill in the array
      DateCursor cursor = new DateCursor(Math.round(startTime));
      for (int i = 0; i < colArray.length; ++i) {
         // Set the current cursor into the column
         colArray[i] = cursor.toEpochSeconds();

         // Move the cursor to the next date. If addHolidays is set, days 0 and 6 of the week
         // are skipped.
         while (true) {
            // The step is applied repeatedly, so when weekends are skipped a cursor that lands on
            // day 0 or 6 keeps moving by the same increment until it leaves the weekend. With an
            // increment under a day it could move several times.
            if (incrementPositive) {
               cursor.add(years, months, days, hours, minutes, seconds);
            } else {
               cursor.subtract(years, months, days, hours, minutes, seconds);
            }

            // Stop unless weekend days are skipped and the cursor is on one of them.
            if (!addHolidays || (cursor.getWeekday() != 0) && (cursor.getWeekday() != 6)) {
               break;
            }

            // Such a step cannot leave the weekend, so move one day at a time in its direction.
            if (keepsWeekday) {
               while ((cursor.getWeekday() == 0) || (cursor.getWeekday() == 6)) {
                  if (incrementPositive) {
                     cursor.add(0, 0, 1, 0, 0, 0);
                  } else {
                     cursor.subtract(0, 0, 1, 0, 0, 0);
                  }
               }
               break;
            }
         }
      }
   }

   //
   // Populate an incremental sequence of date values.
   //
   public void setDateCol(int column, double startTime, double increment)
   {
      setDateCol(column, startTime, increment, false);
   }

   public void setDateCol(int column, Date startTime, double increment, boolean addHolidays)
   {
      setDateCol(column, Chart.CTime(startTime), increment, addHolidays);
   }

   public void setDateCol(int column, Date startTime, double increment)
   {
      setDateCol(column, startTime, increment, false);
   }

   //
   // Set the default HLOC series
   //
   public void setHLOCCols(int hlocStartCol, double startPrice, double priceBandWidth,
      double priceRnd, double extraPoint, double extraPointRnd)
   {
      // The four HLOC columns must fit in the table
      if ((hlocStartCol < 0) || (hlocStartCol > columns.length - 4)) {
         return;
      }

      // The two values are put into ascending order to serve as the lower and upper bounds of the
      // change between open and close.
      if (priceBandWidth > priceRnd) {
         double temp = priceBandWidth;
         priceBandWidth = priceRnd;
         priceRnd = temp;
      }

      for (int i = 0; i < columns[hlocStartCol].length; ++i) {
         double open = startPrice;
         // The columns are laid out from hlocStartCol as high, low, open and close.
         columns[hlocStartCol + 2][i] = open;
         double close = roundValue(nextBoundedRandom(open, priceBandWidth, priceRnd, extraPoint,
            extraPointRnd));
         columns[hlocStartCol + 3][i] = close;
         // The next row's open is a random step away from this row's close, so consecutive bars
         // connect.
         startPrice = roundValue(nextBoundedRandom(close, priceBandWidth, priceRnd, extraPoint,
            extraPointRnd));
         // The high is drawn upward only from the higher of open and close, because the lower
         // change bound is 0.
         columns[hlocStartCol][i] = roundValue(nextBoundedRandom(Math.max(open, close), 0,
            priceRnd, extraPoint, extraPointRnd));
         // The low is drawn downward only from the lower of open and close, because the upper
         // change bound is 0, so that low <= min(open, close) before rounding.
         columns[hlocStartCol + 1][i] = roundValue(nextBoundedRandom(Math.min(open, close),
            priceBandWidth, 0, extraPoint, extraPointRnd));
      }
   }

   //
   // Round HLOC values to a precision suited to their magnitude
   //
   private double roundValue(double d)
   {
      // For example, 234.56 rounds to 235, 23.456 to 23.5 and 2.3456 to 2.35. Values below 2,
      // including negative ones, are left unrounded.
      return (d >= 200) ? MathUtil.round(d) : ((d >= 20) ? MathUtil.roundToDecimals(d, 1) :
         ((d >= 2) ? MathUtil.roundToDecimals(d, 2) : d));
   }

   //
   // Set the default HLOC series
   //
   public void setHLOCCols(int hlocStartCol, double start, double updownRange,
      double extraPoint, double extraPointRnd)
   {
      setHLOCCols(hlocStartCol, start, updownRange, extraPoint, extraPointRnd, 1E308);
   }

   //
   // Set the default HLOC series
   //
   public void setHLOCCols(int hlocStartCol, double start, double updownRange,
      double extraPoint)
   {
      // extraPoint is passed twice, so it serves as both the upper change bound and the lower
      // clipping limit.
      setHLOCCols(hlocStartCol, start, updownRange, extraPoint, extraPoint, 1E308);
   }

   //
   // Return a column of data from the table
   //
   public double[] getCol(int row)
   {
      if ((row < 0) || (row >= columns.length)) {
         // An out-of-range index returns an empty array. A valid index returns the table's own
         // array, so changes to it change the table.
         return new double[0];
      }

      return columns[row];
   }

   //
   // Get the next series of random values
   //
   private double nextBoundedRandom(double start, double min, double step, double minValue,
      double maxValue)
   {
      // Try to generate a value within the range for up to 10 times. If all attemps fail, need
      // to clip the value into the range.
      double value = 0;
      // Redrawing up to 10 times keeps values inside the range without bunching them at the
      // limits. Only after 10 misses is the last draw clamped.
      for (int tries = 0; tries < 10; ++tries) {
         // Get the next value series
         value = start + random.nextDouble(step - min) + min;

         // Value is within the range, so we are done.
         if ((value >= minValue) && (value <= maxValue)) {
            break;
         }
      }

      // Clamping also covers the case where the range is narrower than every possible draw.
      return (value < minValue) ? minValue : ((value > maxValue) ? maxValue : value);
   }

   // The internal array for storing the table
   private double[][] columns;

   // Internal random number generator
   private RandomGenerator random;
}
