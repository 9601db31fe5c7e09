package RalriTia;

//
// Exponential regression y = y0 + a * exp(b * x), where y0 is the y of the origin (the baseline).
// It is the linear regression over the points (x, ln|y - y0|); the sign of a is the side of the
// baseline most points lie on. Points on the baseline are skipped. The confidence and prediction
// errors stay in log units: TrendLayer scales the distance from the baseline by exp(error).
//
class ExponentialRegression extends LinearRegression
{
    // The y of the origin
    private double originY = 0;

    // Positive for points above the baseline value, negative for points below it
    private int side = 0;

    public void setOrigin(double x, double y)
    {
        // Only y is kept, because the baseline is a constant value and x has no effect on it.
        originY = y;
    }

    public void addPoint(double x, double y)
    {
        double dy = y - originY;
        // The log of zero is undefined, so a point on the baseline is skipped and counts for
        // neither side.
        if (dy == 0)
            return;
        side += (dy > 0) ? 1 : -1;
        super.addPoint(x, Math.log(Math.abs(dy)));
    }

    // The sign of the fitted values relative to the baseline
    private int getSign()
    {
        // A tie, including no points at all, counts as above the baseline.
        return (side < 0) ? -1 : 1;
    }

    public double getValue(double x)
    {
        double v = super.getValue(x);
        // For example, baseline 10, mostly lower points and a fitted log of 2 give 10 - e^2, about
        // 2.61.
        return (v == Chart.NoValue) ? Chart.NoValue : originY + getSign() * Math.exp(v);
    }

    public double getCoefficient(int index)
    {
        double c = super.getCoefficient(index);
        // Coefficient 0 is the multiplier a = +-exp(intercept), coefficient 1 the exponent b.
        if ((index == 0) && (c != Chart.NoValue))
            return getSign() * Math.exp(c);
        return c;
    }
}
