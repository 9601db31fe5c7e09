package RalriTia;

//
// A tick generator for date/time axes. Values are seconds; a step that is a whole number of
// 30-day months (360-day years) is applied by calendar months and years, others as plain seconds
// (as by LinearTickGenerator).
//
class DateTickGenerator extends LinearTickGenerator
{
    // Moves the current tick to the next date; month and year steps follow the calendar
    double stepValue(double currentValue, double amount)
    {
        return MathOps.addDateTime(currentValue, amount);
    }

    // Finds the tick, aligned to value in steps of amount, at or below topMin
    double nextTick(double topMin, double bottomMax, double value, double amount)
    {
        // Only steps of whole 30-day months are walked by calendar; all other steps use the linear
        // alignment.
        if (isCalendarStep(amount))
        {
            // Months have variable lengths, so step back by calendar months instead of dividing.
            int loopCount = 0;
            // The cap of 10000 steps bounds the loop for a value far above topMin. In that case
            // the result can still be above topMin.
            while ((value > topMin) && (++loopCount <= 10000))
                value = MathOps.addDateTime(value, -Math.abs(amount));
            return value;
        }
        return super.nextTick(topMin, bottomMax, value, amount);
    }

    // A step of whole 30-day months is a calendar step
    private static boolean isCalendarStep(double amount)
    {
        // Example: a 60-day step (5184000 seconds) counts as two months, but a 45-day step does
        // not.
        long inc = Math.abs(Math.round(amount));
        return (inc >= 86400 * 30) && (inc % (86400 * 30) == 0);
    }
}
