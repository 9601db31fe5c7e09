package RalriTia;

import java.util.Date;

// This is the random number generator for generate random series. It can generate normal and trend
// series. Each instance of RanSeries has its own random stream.
public class RanSeries
{
    private RandomGenerator generator; // internal random generator

    //
    // Constructor. The seed initializes the random stream.
    //
    public RanSeries(int r)
    { generator = new RandomGenerator(r); }
    //
    // Generate a normal random series. Each value is a uniform random number in the interval
    // specified.
    //
    public double[] getSeries(int n, double from, double to)
    {
        // A negative n makes this throw when the array is created.
        double arr[] = new double[n];
        for (int i = 0; i < n; ++i)
            arr[i] = generator.nextDouble(to - from) + from;
        return arr;
    }
    //
    // Generate a trend series. The trend series begins with initX, then follow by
    // n-1 random walks. Each dx is a uniform random number delta. xFrom <= dx <= xTo
    //
    public double[] getSeries2(int n, double initX, double xFrom
        , double xTo, double minX, double maxX)
    {
        double arr[] = new double[n];
        double lastX = initX;
        for (int i = 0; i < n; ++i) {
            // The first value is initX itself; n values use n - 1 random steps.
            arr[i] = lastX;
            lastX = getBoundedValue(lastX, xFrom, xTo, minX, maxX);
        }
        return arr;
    }
    public double[] getSeries2(int n, double initX, double xFrom
        , double xTo, double minX)
    { return getSeries2(n, initX, xFrom, xTo, minX, 1E308); }
    //
    // Generate the trend series
    //
    public double[] getSeries2(int n, double initX, double xFrom, double xTo)
    { return getSeries2(n, initX, xFrom, xTo, -1E308, 1E308); }
    //
    // Generate the trend series. Same as getSeries2.
    //
    public double[] getSeries(int n, double initX, double xFrom
        , double xTo, double minX, double maxX)
    { return getSeries2(n, initX, xFrom, xTo, minX, maxX); }
    //
    // Generate the trend series. Same as getSeries2.
    //
    public double[] getSeries(int n, double initX, double xFrom
        , double xTo, double minX)
    { return getSeries2(n, initX, xFrom, xTo, minX); }
    //
    // Generate the trend series. Same as getSeries2.
    //
    public double[] getSeries(int n, double initX, double xFrom
        , double xTo)
    { return getSeries2(n, initX, xFrom, xTo); }
    //
    // Generate a normal random time series
    //
    public double[] getDateSeries(int n, double initX, double xStep
        , boolean skipWeekend)
    {
        double time[] = new double[n];

        // Steps shorter than 30 days without weekend skipping are added directly.
        if ((xStep < 2592000) && !skipWeekend) {
            for (int i = 0; i < n; ++i) {
                time[i] = initX;
                initX += xStep;
            }
            return time;
        }

        // Determine what is xStep in terms of years, months, days, hours, minutes and seconds.
        long deltaTime = (long)MathUtil.round(xStep);
        boolean positiveDelta = (deltaTime >= 0);
        if (!positiveDelta)
            deltaTime = -deltaTime;

        int deltaSec = (int)(deltaTime % 60);
        deltaTime /= 60;
        int deltaMin = (int)(deltaTime % 60);
        deltaTime /= 60;
        int deltaHour = (int)(deltaTime % 24);
        deltaTime /= 24;
        int deltaDay = (int)(deltaTime % 30);
        deltaTime /= 30;
        int deltaMonth = (int)(deltaTime % 12);
        int deltaYear = (int)(deltaTime / 12);

        // A step of whole weeks (or no step at all) never changes the day of the week.
        boolean keepsWeekday = (deltaYear == 0) && (deltaMonth == 0) && (deltaDay % 7 == 0) &&
            (deltaHour == 0) && (deltaMin == 0) && (deltaSec == 0);

        DateCursor cursor = new DateCursor((long)MathUtil.round(initX));
        for (int i = 0; i < n; ++i) {
            time[i] = cursor.toEpochSeconds();

            do {
                if (positiveDelta)
                    cursor.add(deltaYear, deltaMonth, deltaDay, deltaHour, deltaMin, deltaSec);
                else
                    cursor.subtract(deltaYear, deltaMonth, deltaDay, deltaHour, deltaMin, deltaSec);

                // Such a step cannot leave the weekend, so move one day at a time in its direction.
                while (keepsWeekday && ((cursor.getWeekday() == 0) || (cursor.getWeekday() == 6))) {
                    if (positiveDelta)
                        cursor.add(0, 0, 1, 0, 0, 0);
                    else
                        cursor.subtract(0, 0, 1, 0, 0, 0);
                }
            } while (skipWeekend && ((cursor.getWeekday() == 0) || (cursor.getWeekday() == 6)));
        }

        return time;
    }
    //
    // Generate the normal random time series
    //
    public double[] getDateSeries(int n, double initX, double xStep)
    { return getDateSeries(n, initX, xStep, false); }
    //
    // Generate a normal random time series
    //
    public Date[] getDateSeries(int n, Date initX, double xStep, boolean skipWeekend)
    { return Chart.NTime(getDateSeries(n, Chart.CTime(initX), xStep, skipWeekend)); }
    //
    // Generate the normal random time series
    //
    public Date[] getDateSeries(int n, Date initX, double xStep)
    { return getDateSeries(n, initX, xStep, false); }
    //
    // Generate a trend random value
    //
    private double getBoundedValue(double lastX, double xFrom
        , double xTo, double minX, double maxX)
    {
        // Retry up to 10 times to get a value within the minX/maxX range.
        double newX = 0;
        // After 10 failed tries the last value is clamped to the range, so the walk never goes
        // outside minX..maxX.
        for (int i = 0; i < 10; ++i) {
            // Generate random walk
            newX = lastX + generator.nextDouble(xTo - xFrom) + xFrom;

            // Keep on re-generating until we get a value in range.
            if ((newX >= minX) && (newX <= maxX))
                break;
        }

        // If still out of range, clamp it to the range.
        if (newX < minX)
            newX = minX;
        else if (newX > maxX)
            newX = maxX;
        return newX;
    }
}
