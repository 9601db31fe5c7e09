package RalriTia;

import java.util.Vector;

//
// Class to perform least-squares multi-degree polynomial regression. The least-square polynomial
// regression fits a multi-degree polynomial to a set of data points so as to minimize the sum
// of the squares of errors.
//
class PolyRegression implements RegressionModel {
    /// The degree of polynomial.
    /// The default value is 1.
    int		degree = 1;

    Vector	xs = new Vector();

    Vector	ys = new Vector();

    double	sumY = 0;

    double	sumYY = 0;

    /**
     * Null means not fitted; addPoint clears it, and fit fills it and resets the SSE and leverage
     * caches.
     */
    double[]	coeffs = null;

    /// <summary>
    /// Constructs a multi-degree polynomial regression.
    /// </summary>
    ///
    /// <param name="degree">The degree of the polynomial.</param>
    PolyRegression(int degree) {
        this.degree = degree;
    }

    public void setOrigin(double x, double y) {
    }

    public void addPoint(double x, double y) {
        sumY += y;
        sumYY += y * y;
        xs.add(new Double(x));
        ys.add(new Double(y));

        //reset the fitted results
        coeffs = null;
    }

    public double getValue(double x)
    {
        fit();
        if (coeffs == null)
            return Chart.NoValue;

        //calculate the polynomial 
        double result = 0;
        // Horner evaluation with coeffs[i] as the x^i term: {1, 2, 3} at x = 2 gives (3*2 + 2)*2 +
        // 1 = 17.
        for(int i = coeffs.length - 1; i >= 0; --i)
            result = result * x + coeffs[i];

        return result;
    }

    public int getDegreesOfFreedom() {
        return xs.size() - degree - 1;
    }

    public double getCoefficient(int index)
    {
        fit();
        if ((coeffs == null) || (index < 0) || (index >= coeffs.length))
            return Chart.NoValue;

        return coeffs[index];
    }

    public double getCorrelation()
    {
        if (xs.size() == 0)
            return 1;

        // Sum of squares about the mean; it is zero when all y are equal, and 1 is then returned.
        double r2 = sumYY - sumY * sumY / xs.size();
        if (r2 == 0)
            return 1;

        return MathUtil.sqrt((r2 - sse()) / r2);
    }

    public double getStdError() {
        int df = getDegreesOfFreedom();
        if (df <= 0)
            return 0;

        return MathUtil.sqrt(sse() / df);
    }

    //
    // Sum of Squares Error term of the regression.
    //
    double lSSECache = 0;
    private double sse()
    {
        // The cache counts only while a fit exists and fit has not reset it to NoValue.
        if ((coeffs != null) && (lSSECache != Chart.NoValue))
            return lSSECache;

        fit();
        if (coeffs == null)
            return 0;

        lSSECache = 0;
        for (int i = 0; i < xs.size(); ++i) {
            double deviate = getValue(((Double)(xs.get(i))).doubleValue()) - ((Double)(ys.get(i))).doubleValue();
            lSSECache += deviate * deviate;
        }

        return lSSECache;
    }

    public double getConfidenceError(double x) {
        return Math.sqrt(leverage(x)) * getStdError();
    }

    public double getPredictionError(double x) {
        return Math.sqrt(leverage(x) + 1) * getStdError();
    }

    // the QR decompostion solver
    QRDecomposition solver = null;

    //
    // Fit the multi-degree polynomial to the data.
    //
    private void fit()
    {
        if (coeffs != null)
            return;

        //reduces the degree if there are not enough data points
        int degree = this.degree;
        // At most n - 1 degrees, so n points are fitted exactly; a single point leaves coeffs
        // null.
        if (degree > xs.size() - 1)
            degree = xs.size() - 1;

        //cannot do regression if there are too few data points or the degree is 0
        if (degree <= 0)
            return;

        //create a coefficient matrix
        double[][] matrix = new double[xs.size()][];
        for(int r = 0; r < xs.size(); ++r) {
            double[] row = matrix[r] = new double[degree + 1];
            double x = ((Double)(xs.get(r))).doubleValue();
            // Rows are 1, x, x^2, ...; x = 2 at degree 2 gives 1, 2, 4.
            row[0] = 1;
            for(int c = 1; c <= degree; ++c)
                row[c] = row[c - 1] * x;
        }

        //create the y vector
        double[] y = new double[ys.size()];
        for(int r = 0; r < ys.size(); ++r)
            y[r] = ((Double)(ys.get(r))).doubleValue();

        //solve for the coefficients
        solver = new QRDecomposition(matrix);
        double[] results = solver.solve(y);

        //if the computed degree of polynomial is smaller than the desired degree, 
        //set the higher terms to 0 to fill up the array.
        coeffs = new double[this.degree + 1];
        for(int i = 0; i < coeffs.length; ++i)
            coeffs[i] = (i < results.length) ? results[i] : 0;

        //clear cache
        lSSECache = Chart.NoValue;
        // Dropping covInverse makes leverage rebuild it from the new solver.
        covInverse = null;
    }

    // The inverse of the upper triangular R matrix of the QR decomposition
    double[][] covInverse = null;

    //
    // Compute the leverage term of the regression
    //
    private double leverage(double x)
    {
        if ((coeffs == null) || (covInverse == null)) {
            fit();
            if (coeffs == null)
                return 0;

            covInverse = invertUpper(solver.computeR());
        }

        double result = 0;
        for(int i = 0; i < covInverse.length; ++i) {
            double v = 0;
            // v is column i of R inverse dotted with 1, x, x^2, ..., so the sum of v squared is
            // the leverage of x, since X = QR.
            for(int j = i; j >= 0; --j)
                v = v * x + covInverse[j][i];

            result += v * v;
        }

        return result;
    }

    //
    // Invert an upper triangular matrix
    //
    private double[][] invertUpper(double[][] r)
    {
        //initializes the result array
        int n = r.length;
        double[][] result = new double[n][];

        // Rows go bottom-up because row i uses the finished rows below it; e.g. {{2, 4}, {0, 4}}
        // inverts to {{0.5, -0.5}, {0, 0.25}}.
        for(int i = n - 1; i >= 0; --i) {
            double[] row  = r[i];
            double[] rowI = result[i] = new double[n];

            for(int j = 0; j < i; ++j)
                rowI[j] = 0;

            double rIInverse = 1.0 / row[i];
            rowI[i] = rIInverse;

            for(int j = i + 1; j < n; ++j) {
                double sum = 0;
                for(int k = i + 1; k <= j; ++k)
                    sum += row[k] * result[k][j];

                rowI[j] = -rIInverse * sum;
            }
        }

        return result;
    }
}
