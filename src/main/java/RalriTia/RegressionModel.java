package RalriTia;

//
// The regression model behind a trend layer. TrendLayer feeds it points (pixel coordinates for the
// drawn line, data values for the statistics) and reads the fitted line and its error bands.
// NoValue marks an undefined result.
//
interface RegressionModel
{
    //
    // Set the origin of the model: the point a constrained line passes through, or the baseline
    // that the logarithmic and exponential models measure from.
    //
    void setOrigin(double x, double y);

    //
    // Add a data point
    //
    void addPoint(double x, double y);

    //
    // The fitted y value at x
    //
    double getValue(double x);

    //
    // Coefficient of the regression equation (0 = intercept, 1 = slope, ...)
    //
    double getCoefficient(int index);

    //
    // The correlation coefficient
    //
    double getCorrelation();

    //
    // The standard error
    //
    double getStdError();

    //
    // The degrees of freedom of the fit (the point count less the fitted parameters)
    //
    int getDegreesOfFreedom();

    //
    // Half width of the confidence band at x, before scaling by the t quantile
    //
    double getConfidenceError(double x);

    //
    // Half width of the prediction band at x, before scaling by the t quantile
    //
    double getPredictionError(double x);
}
