package RalriTia;

//
// Internal Utility class representing an absolute time position
//
class DateCursor
{
    //
    // Test if a year is a leap year
    //
    private static boolean isLeapYear(int y)
    {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return ((y % 400) == 0) || (((y % 4) == 0) && ((y % 100) != 0));
    }


    //
    // Get the number of days in a given month
    //
    private static int daysInMonth(int y, int m)
    {
        final int daysInMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // m must be 1 to 12, or the array index fails.
        return daysInMonth[(m - 1)] + ((m == 2) && isLeapYear(y) ? 1 : 0);
    }


    //
    // Returns number of days before the first day of a given year, relative to 1 AD
    //
    private static int daysBeforeYear(int year)
    {
        --year;
        // Proleptic Gregorian day count: year 1 gives 0, year 2 gives 365, year 5 gives 1461.
        return year * 365 + year / 4 - year / 100 + year / 400;
    }


    //
    // Get number of days before the first day of a given month in the given year
    //
    private static int daysBeforeMonth(int y, int m)
    {
        final int daysBeforeFirstDay[]
            = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
        // For example, March in a leap year gives 59 + 1 = 60.
        return daysBeforeFirstDay[(m - 1)] + ((m > 2) && isLeapYear(y) ? 1 : 0);
    }


    //
    // Fields of the date
    //
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;


    //
    // Constructors for the date
    //
    DateCursor(int y, int m, int d, int h, int i, int s)
    {
        year = y;
        month = m;
        day = d;
        hour = h;
        minute = i;
        second = s;
    }


    DateCursor(int y, int m, int d)
    {
        this(y, m, d, 0, 0, 0);
    }


    /**
     * b is seconds since 1 Jan 1 AD and must not be negative.
     */
    DateCursor(long b)
    {
        second = (int)(b % 60);
        b /= 60;
        minute = (int)(b % 60);
        b /= 60;
        hour = (int)(b % 24);
        b /= 24;
        // For example, 365 days divides to 0.999, which gives year 1. Day 365 is past the end of
        // year 1, so the check below moves the date to 1 Jan of year 2.
        year = (int)(b / 365.2425) + 1; // A guess only - may be one year too early
        b -= daysBeforeYear(getYear()); // Day within the year

        //
        // Move to the next year if the guess was one year too early
        //
        if (isLeapYear(getYear()) ? (b >= 366) : (b >= 365))
        {
            b = b - (isLeapYear(getYear()) ? 366 : 365);
            ++year;
        }

        month = 1;
        while ((month < 12) && (b >= daysBeforeMonth(getYear(), (getMonth() + 1))))
            ++month;

        day = (int)(b - daysBeforeMonth(getYear(), getMonth())) + 1;
    }


    //
    // Methods to get the fields
    //
    int getYear()
    {
        return year;
    }


    int getMonth()
    {
        return month;
    }


    int getDay()
    {
        return day;
    }


    int getWeekday()
    {
        // Day 0, which is 1 Jan 1 AD and a Monday in the proleptic calendar, gives 1. So 0 means
        // Sunday.
        return (int)((toEpochSeconds() / 86400 + 1) % 7);
    }


    int getHour()
    {
        return hour;
    }


    int getMinute()
    {
        return minute;
    }


    int getSecond()
    {
        return second;
    }


    // Seconds since midnight
    int getTimeOfDay()
    {
        return getHour() * 3600 + getMinute() * 60 + getSecond();
    }


    //
    // Return date as seconds since 1 Jan of 1 AD
    //
    long toEpochSeconds()
    {
        // The long cast comes before the multiply. About 730000 days times 86400 overflows an int.
        return ((long)daysBeforeYear(getYear()) + daysBeforeMonth(getYear(), getMonth()) +
            (long)getDay() - 1) * 86400 + getHour() * 3600 + getMinute() * 60 + getSecond();
    }


    //
    // Date manipulation - add
    //
    void add(int years, int months, int days, int hours, int minutes, int seconds)
    {
        // Only upward carries are handled, so all arguments must be non-negative. Months are
        // applied before days, so day overflow uses the target month. For example, 31 Jan plus 1
        // month becomes 31 Feb, which rolls to 3 Mar.
        month += months;
        if (month > 12)
        {
            year += (month - 1) / 12;
            month = (month - 1) % 12 + 1;
        }
        year += years;
        second += seconds;
        if (second >= 60)
        {
            minute += second / 60;
            second %= 60;
        }

        minute += minutes;
        if (minute >= 60)
        {
            hour += minute / 60;
            minute %= 60;
        }

        hour += hours;
        if (hour >= 24)
        {
            day += hour / 24;
            hour %= 24;
        }

        day += days;
        while (day > daysInMonth(getYear(), getMonth()))
        {
            day -= daysInMonth(getYear(), getMonth());
            ++month;
            if (month > 12)
            {
                ++year;
                month = 1;
            }
        }
    }


    //
    // A wrapper to add to support date-only versions
    //
    void addDate(int years, int months, int days)
    {
        add(years, months, days, 0, 0, 0);
    }


    //
    // Date manipulation - subtract
    //
    void subtract(int years, int months, int days, int hours, int minutes, int seconds)
    {
        // Borrow handling: second = -1 gives minute - 1 and second 59. second = -61 gives minute -
        // 2 and second 59.
        second -= seconds;
        if (second < 0)
        {
            minute -= (-second - 1) / 60 + 1;
            second = 60 - 1 - (-second - 1) % 60;
        }

        minute -= minutes;
        if (minute < 0)
        {
            hour -= (-minute - 1) / 60 + 1;
            minute = 60 - 1 - (-minute - 1) % 60;
        }

        hour -= hours;
        if (hour < 0)
        {
            day -= (-hour - 1) / 24 + 1;
            hour = 24 - 1 - (-hour - 1) % 24;
        }

        // Days are borrowed from the length of the previous month. Months and years are subtracted
        // afterwards.
        day -= days;
        while (day < 1)
        {
            --month;
            if (month < 1)
            {
                --year;
                month = 12;
            }
            day += daysInMonth(getYear(), getMonth());
        }

        month -= months;
        if (month < 1)
        {
            // Month 0 becomes December of the previous year, -1 becomes November, and -12 becomes
            // December two years back.
            year -= -month / 12 + 1;
            month = 12 - (-month % 12);
        }
        year -= years;
        // As in add, a day past the end of the month rolls into the next month (31 Feb becomes 3 Mar).
        add(0, 0, 0, 0, 0, 0);
    }
}
