/*
 * Checks DateCursor's count of seconds from 1 January of year 1 and back, its weekday numbering,
 * and add and subtract carrying or borrowing across every field, where a day the month lacks rolls
 * on into the next month.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateCursorTest {
    /**
     * Fields are joined without zero padding, so midnight on 3 March 2023 reads 2023-3-3 0:0:0.
     */
    private static String ymd(DateCursor c) {
        return c.getYear() + "-" + c.getMonth() + "-" + c.getDay() + " " + c.getHour() + ":" +
            c.getMinute() + ":" + c.getSecond();
    }

    @Test
    public void secondsCountFromFirstOfJanuaryOfYearOneAndRoundTrip() {
        assertEquals(0, new DateCursor(1, 1, 1).toEpochSeconds());
        // Year 1 is not a leap year, so 1 January of year 2 lies 365 days of 86400 seconds later.
        assertEquals(365L * 86400, new DateCursor(2, 1, 1).toEpochSeconds());
        DateCursor c = new DateCursor(2000, 2, 29, 23, 59, 58);
        assertEquals("2000-2-29 23:59:58", ymd(new DateCursor(c.toEpochSeconds())));
    }

    @Test
    public void weekdayZeroIsSunday() {
        assertEquals(2, new DateCursor(2024, 3, 5).getWeekday());
        assertEquals(0, new DateCursor(2024, 3, 10).getWeekday());
    }

    @Test
    public void monthEndOverflowRollsIntoNextMonth() {
        DateCursor c = new DateCursor(2023, 1, 31);
        // 31 January plus one month gives 31 February, which 2023 lacks; the three days past 28
        // February land on 3 March.
        c.addDate(0, 1, 0);
        assertEquals("2023-3-3 0:0:0", ymd(c));
    }

    @Test
    public void addCarriesTimeIntoNextYear() {
        DateCursor c = new DateCursor(2023, 12, 31, 23, 59, 30);
        c.add(0, 0, 0, 0, 0, 45);
        assertEquals("2024-1-1 0:0:15", ymd(c));
    }

    @Test
    public void subtractBorrowsAcrossLeapFebruary() {
        DateCursor c = new DateCursor(2024, 3, 1, 0, 0, 0);
        // One day back from 1 March 2024 is the leap day 29 February, and the extra second borrows
        // into 28 February.
        c.subtract(0, 0, 1, 0, 0, 1);
        assertEquals("2024-2-28 23:59:59", ymd(c));
    }

    @Test
    public void subtractMonthsBorrowsYears() {
        DateCursor c = new DateCursor(2024, 1, 15);
        c.subtract(1, 2, 0, 0, 0, 0);
        assertEquals("2022-11-15 0:0:0", ymd(c));
    }

    @Test
    public void subtractRollsAMonthEndOverflowLikeAdd() {
        DateCursor c = new DateCursor(2023, 3, 31);
        c.subtract(0, 1, 0, 0, 0, 0);
        assertEquals("2023-3-3 0:0:0", ymd(c));
        // 3 March minus one month is 3 February, a real date, so nothing rolls this time.
        c.subtract(0, 1, 0, 0, 0, 0);
        assertEquals("2023-2-3 0:0:0", ymd(c));
    }
}
