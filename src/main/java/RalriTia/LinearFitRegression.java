package RalriTia;

//
// Linear regression constrained through the origin (Chart.ConstrainedLinearRegression). TrendLayer
// sets the origin with setOrigin: the pixel position of the axis baseline for the drawn line, and
// (0, 0) for the statistics. It is the least-squares line through a given point.
//

class LinearFitRegression implements RegressionModel
{
    private double sumDx = 0;
    private double sumDy = 0;
    private double sumDxSq = 0;
    private double sumDySq = 0;
    private double sumDxDy = 0;
    /**
     * This starts at 0, so an empty model has -1 degrees of freedom.
     */
    private int count;

    private double meanX = 0;
    private double meanY = 0;

    //
    // Set the means used to center the data when computing the sums
    //
    public void setOrigin(double meanX, double meanY)
    {
        // The means must be set before any addPoint call. Changing them later leaves the stored
        // sums centered on the old values.
        this.meanX = meanX;
        this.meanY = meanY;
    }

    //
    // Add a data point to the regression line
    //
    public void addPoint(double x, double y)
    {
        double dx = x - meanX;
        double dy = y - meanY;
        sumDx += dx;
        sumDy += dy;
        sumDxSq += dx * dx;
        sumDySq += dy * dy;
        sumDxDy += dx * dy;
        ++count;
    }

    //
    // Predicts y from x using the regression line
    //
    public double getValue(double x)
    {
        double dx = x - meanX;
        // A zero sum of squares means every x equals meanX. NoValue is the "undefined" value used
        // throughout this class.
        if (sumDxSq == 0)
            return (dx == 0) ? meanY : Chart.NoValue;
        else
            return dx * sumDxDy / sumDxSq + meanY;
    }
   
    //
    // The degrees of freedom of the linear regression
    //
    public int getDegreesOfFreedom()
    {
        // With no points this is -1. sumDxSq is then 0 as well, so residualVariance still returns
        // NoValue.
        return count - 1;
    }

    //
    // Get the regression equation coeffient
    //
    public double getCoefficient(int degree)
    {
        // With points (1,2) and (3,6) and means (2,4), sumDxDy is 4 and sumDxSq is 2. This gives
        // slope 2 and intercept 4 - 2*2 = 0.
        if (degree == 0)
            return (sumDxSq == 0) ? meanX : (meanY - sumDxDy / sumDxSq * meanX);
        else if (degree == 1)
            return (sumDxSq == 0) ? Chart.NoValue : (sumDxDy / sumDxSq);
        else
            return Chart.NoValue;
    }

    //
    // Compute residual variance
    //
    private double residualVariance()
    {
        // This is zero for a single point or when all x are equal, and it guards the later
        // divisions by sumDxSq.
        double r = sumDxSq * getDegreesOfFreedom();
        if (r == 0)
            return Chart.NoValue;
        // Equal to (Syy - Sxy^2/Sxx) / (n - 1).
        r = (sumDxSq * sumDySq - sumDxDy * sumDxDy) / r;
        return r;
    }

    //
    // The correlation coefficient
    //
    public double getCorrelation()
    {
        // When sumDy is 0, which holds for exact means, this reduces to sumDxDy^2 / (sumDxSq *
        // sumDySq). For the two points above that gives 1.
        double denom = sumDxSq * (count * sumDySq - sumDy * sumDy);
        if (denom == 0)
            return 1;
        else
        {
            double t = (count * sumDxDy * sumDxDy - sumDxSq * sumDy * sumDy) / denom;
            // The square root gives the size of the correlation, not the sign of the slope. A tiny
            // negative t from rounding becomes 0.
            return MathUtil.sqrt(t);
        }
    }

    //
    // The residual standard deviation
    //
    public double getStdError()
    {
        double t = residualVariance();
        return (t == Chart.NoValue) ? Chart.NoValue : MathUtil.sqrt(t);
    }

    //
    // The confidence interval width
    //
    public double getConfidenceError(double x)
    {
        double dx = x - meanX;
        double t = residualVariance();
        // The width is zero at meanX and grows linearly with the distance from it.
        return (t == Chart.NoValue) ? Chart.NoValue : (MathUtil.sqrt(t / sumDxSq) * Math.abs(dx));
    }

    //
    // Standard error of prediction at any given x
    //
    public double getPredictionError(double x)
    {
        double dx = x - meanX;
        double t = residualVariance();

        // At meanX this equals the standard error. Example: t = 4, sumDxSq = 2 and dx = 1 give
        // sqrt(4 * 1.5) = sqrt(6), about 2.45.
        return (t == Chart.NoValue) ? Chart.NoValue : MathUtil.sqrt(t * (1 + dx * dx / sumDxSq));
    }
}
