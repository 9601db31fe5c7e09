package RalriTia;

//
// Math and date/time helper functions.
//
class MathOps {
    private static final double INV_LN10 = 1 / Math.log(10);

    // Compute log10(x)
    static double log10(double x) {
        return Math.log(x) * INV_LN10;
    }

    // Adds a duration in seconds to a date/time value
    static double addDateTime(double date, double seconds) {
        // Spans under 30 days are added as plain seconds. Longer spans are applied by calendar,
        // with 30-day months and 12-month years. Example: 90 days become 3 calendar months.
        if ((seconds < (86400 * 30)) && (seconds > -(86400 * 30)))
            return date + seconds;
        else {
            long val = Math.round(seconds);
            // The sign is split off so every remainder below is non-negative.
            boolean positive = val >= 0;
            if (!positive)
                val = -val;
            final long sec = val % 60;
            val /= 60;
            final long min = val % 60;
            val /= 60;
            final long hour = val % 24;
            val /= 24;
            final long day = val % 30;
            val /= 30;
            final long mon = val % 12;
            final long year = val / 12;
            DateCursor d = new DateCursor(Math.round(date));
            if (positive)
                d.add((int) year, (int) mon, (int) day, (int) hour, (int) min, (int) sec);
            else
                d.subtract((int) year, (int) mon, (int) day, (int) hour, (int) min, (int) sec);
            return d.toEpochSeconds();
        }
    }

    //
    // Used internally to ensure timestamps are aligned to a specific interval.
    //
    static double truncateToUnit(double startDate, double minTickInc) {
        final long start = (long) startDate;
        final long inc = Math.abs((long) minTickInc);

        // A zero increment means no alignment. The increment's fraction and sign are dropped.
        // Example: start 3700 with increment 3600 gives 3600.
        if (inc == 0)
            return startDate;
        else if (inc <= 86400) {
            // The interval is at most 24 hours. So just truncates the date to a
            // multiple of the interval.
            return start - (start % inc);
        } else if ((inc >= 86400 * 30) && ((inc % (86400 * 30)) == 0)) {
            // The increment is the multiple of months.
            DateCursor d = new DateCursor(start);
            // Only the start of the year or of the month is taken, so a 3-month step is not
            // aligned to quarters.
            long months = inc / (86400 * 30);

            if ((months >= 12) && (months % 12) == 0) {
                // This is a multiple of years.
                return new DateCursor(d.getYear(), 1, 1).toEpochSeconds();
            } else
                return new DateCursor(d.getYear(), d.getMonth(), 1).toEpochSeconds();
        } else {
            // Otherwise truncate to the start of the day.
            return start - (start % (86400));
        }
    }
}
