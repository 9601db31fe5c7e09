package RalriTia;

//
//A class to perform least-squares linear regression. The least-square linear regression fits a
//straight line <i>y</i> = <i>a</i> * <i>x</i> + <i>b</i> to a number of 
//<i>(x<sub>0</sub>, y<sub>0</sub>)</i>, <i>(x<sub>1</sub>, y<sub>1</sub>)</i>, ... 
//points by minimizing the sum of the squares of the deviations of the individual points from the 
//fitted line. From the computed slope <i>a</i> and <i>y</i>-intercept <i>b</i>, one can also
//compute the <i>R</i><sup>2</sup>(R squared), standard error, confidence bands and prediction
//bands.
//
class LinearRegression implements RegressionModel {
    private double sumX = 0;
    private double sumY = 0;
    private double sumXX = 0;
    private double sumYY = 0;
    private double sumXY = 0;

    // Number of data points
    private int n = 0;

    public void setOrigin(double x, double y)
    {
    }

    /**
     * Only running sums are stored; adding a point resets both caches to the NoValue marker.
     */
    public void addPoint(double x, double y)
    {
        sumX += x;
        sumY += y;
        sumXX += x * x;
        sumYY += y * y;
        sumXY += x * y;
        ++n;

        //clear cache
        slopeCache = Chart.NoValue;
        interceptCache = Chart.NoValue;
    }

    public double getValue(double x) {
        //per definition, yhat = a * x + b, where a is slope and b is intercept
        double a = slope();
        double b = intercept();

        //a = Infinity (infinite slope) means that the line is vertical. If the line is
        //vertical (infinite slope) and x and b are equal, the line is fully covered by
        //all the (x_i, y_i) data points for i = 1, 2, ..., n. In this case, yhat = b.
        //Otherwise, the line does not fit the data points at all, and yhat will be
        //undefined.
        if (a == Chart.NoValue)
            return (x == b) ? b : Chart.NoValue;
        else
            return a * x + b;
    }

    public int getDegreesOfFreedom() {
        return n - 2;
    }

    public double getCoefficient(int index) {
        if (index == 0)
            return intercept();
        else if (index == 1)
            return slope();
        else
            return Chart.NoValue;
    }

    private double slopeCache = Chart.NoValue;
    // Calculate the slope
    private double slope() {
        // NoValue marks an empty cache; a vertical line returns the marker without caching, so it
        // is recomputed on each call.
        if (slopeCache != Chart.NoValue)
            return slopeCache;

       //a = (n * sum(x * y) - sum(x) * sum(y)) / (n * sum(x * x) - (sum(x) ^ 2))
        double a = n * sumXX - sumX * sumX;
        // Zero when n is 0 or all x are equal. Example: points (1, 1) and (2, 3) give denominator
        // 2*5 - 9 = 1, slope (14 - 12)/1 = 2 and intercept (4*5 - 3*7)/1 = -1.
        if (a == 0)
            return Chart.NoValue;
        else
            return slopeCache = (n * sumXY - sumX * sumY) / a;
    }

    private double interceptCache = Chart.NoValue;
    // Calculate the y-intercept
    private double intercept() {
        if (interceptCache != Chart.NoValue)
            return interceptCache;

        //a = (n * sum(x * y) - sum(x) * sum(y)) / (n * sum(x * x) - (sum(x) ^ 2))
        //b = (sum(y) * sum(x * x) - sum(x) * sum(x * y)) / (n * sum(x * x) - (sum(x) ^ 2))
        //For single point or x values are all identical, there 
        //will be infinite number of solution with "a = Infinity" and "b = sum(x) / n".
        //Otherwise, "b = sum(y) / n - a * sum(x) / n".
        double a = n * sumXX - sumX * sumX;
        // With equal x values the intercept is that shared x, which getValue compares against for a
        // vertical line.
        if (a == 0)
            return interceptCache = sumX / n;
        else
            return interceptCache = (sumY * sumXX - sumX * sumXY) / a;
    }

    public double getCorrelation() {
        //R2 = (n * sum(x * y) - sum(x) * sum(y)) / Math.Sqrt((n * sum(x * x) - (sum(x) ^ 2)) *
        //    (n * sum(y * y) - (sum(y) ^ 2)))
        double r2 = MathUtil.sqrt((n * sumXX - sumX * sumX) * (n * sumYY - sumY * sumY));
        // The result keeps the sign of the covariance term, so it ranges from -1 to 1; it is 1
        // when all x or all y are equal.
        return (r2 == 0) ? 1 : (n * sumXY - sumX * sumY) / r2;
    }

    public double getStdError() {
        //a = n * sum(x * x) - (sum(x) ^ 2)
        //b = n * sum(y * y) - (sum(y) ^ 2)
        //c = n * sum(x * y) - sum(x) * sum(y)
        double a = n * sumXX - sumX * sumX;
        double b = n * sumYY - sumY * sumY;

        double ab = a * b;
        if (ab == 0)
            return 0;

        double c = n * sumXY - sumX * sumY;
        // d / ab equals one minus the square of getCorrelation(); for n <= 2 the residual is divided by
        // n, since n - 2 would be zero or negative.
        double d = ab - c * c;

        //standard error = Sqrt((sum(y * y) - (sum(y) ^ 2 / n)) / (n - 2) * (a * b - (c ^ 2)) / (a * b))
        return MathUtil.sqrt(
            (((n <= 2) ? ((sumYY - (sumY * sumY / n)) / n) :
            ((sumYY - (sumY * sumY / n) ) / (n - 2))) * d) / ab);
    }

    public double getConfidenceError(double x) {
        //Sxx = sum(x*x) - (sum(x)^2)/n
        //confidence = sd * Sqrt(1/n + (x - mean(x))^2 / Sxx)
        double sxx = sumXX - (sumX * sumX) / n;
        // n is tested in the same condition, so the NaN from dividing by a zero n never escapes;
        // equal x values also return the marker.
        if ((n <= 0) || (sxx == 0))
            return Chart.NoValue;
        else
            return getStdError() * MathUtil.sqrt((1.0 / n) + ((x - sumX / n) * (x - sumX / n)) / sxx);
    }

    public double getPredictionError(double x) {
        //Sxx = sum(x*x) - (sum(x)^2)/n
        //prediction = sd * Sqrt(1 + 1/n + (x - mean(x))^2 / Sxx)
        double sxx = sumXX - (sumX * sumX) / n;
        if ((n <= 0) || (sxx == 0))
            return Chart.NoValue;
        else
            return getStdError() * MathUtil.sqrt(1 + (1.0 / n) + ((x - sumX / n) * (x - sumX / n)) / sxx);
    }
}
