package RalriTia;

//
// The value range of an axis, linear or logarithmic, and the mapping between a value and its
// relative position (0 at min, 1 at max).
//
class AxisRange
{
    private double min = 0;
    private double max = 1;
    private boolean log = false;

    // Sets a linear range; min may be above max for a descending range
    void setLinear(double min, double max)
    {
        this.min = min;
        this.max = max;
        log = false;
    }

    // Sets a log range; both ends must have the same sign
    void setLog(double min, double max)
    {
        this.min = min;
        this.max = max;
        log = true;
    }

    double getMin()
    {
        return min;
    }

    double getMax()
    {
        return max;
    }

    // Converts a value to its relative position; an empty range maps every value to 0
    double toPosition(double value)
    {
        if (log)
        {
            // Values on the other side of zero have no log; they are placed at the min end.
            if (value / min <= 0)
                return 0;
            double span = Math.log(max / min);
            // Example: min 1, max 100, value 10 gives log 10 / log 100 = 0.5.
            return (span == 0) ? 0 : Math.log(value / min) / span;
        }
        // Example of a descending range: min 10, max 0, value 2.5 gives 0.75.
        return (max == min) ? 0 : (value - min) / (max - min);
    }

    // Converts a relative position back to a value
    double toValue(double position)
    {
        if (log)
            return min * Math.exp(position * Math.log(max / min));
        return min + position * (max - min);
    }
}
