package RalriTia;

//
// Logarithmic regression y = a + b * ln(x - x0), where x0 is the x of the origin. It is the linear
// regression over the points (ln|x - x0|, y). Points at x0 are skipped.
//
class LogarithmicRegression extends LinearRegression
{
    // The x of the origin
    private double originX = 0;

    /**
     * Only x is transformed, so the y of the origin does not affect the fit.
     */
    public void setOrigin(double x, double y)
    {
        originX = x;
    }

    // The transformed x, or NoValue at the origin
    private double transformX(double x)
    {
        // The absolute value maps the points on both sides of x0 onto the same transformed x: x0 -
        // 1 and x0 + 1 both give ln 1 = 0.
        double dx = Math.abs(x - originX);
        return (dx == 0) ? Chart.NoValue : Math.log(dx);
    }

    public void addPoint(double x, double y)
    {
        double tx = transformX(x);
        // A point at the origin is dropped, so it does not count in the degrees of freedom.
        if (tx != Chart.NoValue)
            super.addPoint(tx, y);
    }

    public double getValue(double x)
    {
        double tx = transformX(x);
        return (tx == Chart.NoValue) ? Chart.NoValue : super.getValue(tx);
    }

    public double getConfidenceError(double x)
    {
        double tx = transformX(x);
        return (tx == Chart.NoValue) ? Chart.NoValue : super.getConfidenceError(tx);
    }

    public double getPredictionError(double x)
    {
        double tx = transformX(x);
        return (tx == Chart.NoValue) ? Chart.NoValue : super.getPredictionError(tx);
    }
}
