package RalriTia;

import java.util.Date;

// a helper class to do array calculations
public class ArrayMath
{
    // this is the result of the calculations
    private double[] m;

    // check if something is missing data
    private static boolean isMissing(double v) {
        // NoValue is the missing-data marker throughout this class, and NaN is treated the same
        // way. Many loops below compare only against NoValue, so a NaN slips through those loops
        // and is caught only where isMissing is used.
        return (v == Chart.NoValue) || (Double.isNaN(v));
    }

    // compute square and cube for convenience
    private static final double square(double v) {
        return v * v;
    }

    private static final double cube(double v) {
        return v * v * v;
    }

    //
    // locally-weighted regression. y[] should corresponds to the locations x[0] - x[n-1].
    // returns the fitted value for location x0, or NoValue if no point gets a weight.
    //
    private static double localWeightedFit(double[] x, double[] y, double[] robustWeight, int n, int l, int r, double x0,
       double[] weight) {
        // The half-width of the neighbourhood is the distance from x0 to the farther end of the
        // window [l, r]. Points at 0.999 of that distance or beyond get no weight, and points
        // within 0.001 of it get full weight without evaluating the tricube.
        double maxDist = Math.max(x0 - x[l], x[r] - x0);
        double scale1 = 0.999 * maxDist;
        double scale2 = 0.001 * maxDist;

        // compute the tricube weights of the points starting from l, stopping at the first point
        // beyond x0 that is too far away
        double sumWeight = 0;
        // The scan starts at l but may run past r. It only stops at the first point to the right
        // of x0 that is outside scale1, so points tied with x[r] are still included. Points left
        // of x0 that are too far are given weight 0 but do not stop the loop.
        int j = l ;

        while (j < n) {
            // weight is shared workspace (the caller passes its residuals array), so every visited
            // slot is reset before use.
            weight[j] = 0;

            double dist = Math.abs(x[j] - x0);
            if (dist <= scale1) {
                if (dist <= scale2)
                    weight[j] = 1;
                else
                    weight[j] = cube(1 - cube(dist / maxDist));

                // compute cumulative weight and also apply robustness weights
                if (robustWeight != null)
                    weight[j] *= robustWeight[j];
                sumWeight += weight[j];
            }
            else if (x[j] > x0)
                break;

            ++j;
        }

        // This happens when every neighbour is out of range or every robustness weight is 0. The
        // caller then keeps the raw y value.
        if (sumWeight <= 0)
            return Chart.NoValue;

        // the last point that has been given a weight
        int last = j - 1;

        // normalize the weights
        j = l;
        while (j <= last) {
            weight[j] /= sumWeight;
            ++j;
        }

        // If maxDist is 0, all neighbours sit exactly at x0, so a line cannot be fitted and the
        // normalized weights give a plain weighted mean.
        if (maxDist > 0) {
            // weighted mean of x
            double mean_xw = 0;
            j = l;
            while (j <= last) {
                mean_xw += weight[j] * x[j];
                ++j;
            }

            // weighted variance of x
            double varX = 0;
            j = l;
            while (j <= last) {
                varX += weight[j] * square(x[j] - mean_xw);
                ++j;
            }

            // fit a straight line only if the x values are spread widely enough; otherwise the
            // data are approximated by a constant
            if (Math.sqrt(varX) > 0.001 * (x[n - 1] - x[0])) {
                // Scaling each weight by Ahat * (x[j] - mean_xw) + 1 turns the weighted mean into
                // the value of the weighted least-squares line at x0. For example, with x0 equal
                // to mean_xw, Ahat is 0 and the weights are unchanged.
                double Ahat = (x0 - mean_xw) / varX;
                j = l;
                while (j <= last) {
                    weight[j] *= Ahat * (x[j] - mean_xw) + 1.0;
                    ++j;
                }
            }
        }

        // compute z = sum {weight[j] * y[j]}
        double z = 0;
        j = l;
        while (j <= last) {
            z += weight[j] * y[j];
            ++j;
        }

        // Some adjusted weights may be negative, so z can fall outside the range of the
        // neighbouring y values.
        return z;
    }

    //*************************************************************
    // the framework function of the LOWESS algorithm
    //
    // smooth -        the smoothed values of y
    // robustWeights - work space for computing robust weights.
    // residuals -     the residual values
    //*************************************************************
    private static void loessSmooth(double[] x, double[] y, int n, double smoothness, int iterations, double delta,
        double[] smooth, double[] robustWeights, double[] residuals) {
        // With zero or one point there is nothing to fit. A single point is copied through
        // unchanged.
        if (n < 2) {
            if (n > 0)
                smooth[0] = y[0];
            return;
        }

        // determine the number of neighbours for fitting data points. n1 and n2 are the nearest
        // neighbours of the x value currently under estimation.
        int computedSmoothness = Math.min(n, (int)(smoothness * n + 1.0e-7));

        // ensure at least 2 neighbours are used.
        computedSmoothness = Math.max(2, computedSmoothness);

        // The loop runs iterations + 1 passes. Pass 0 is unweighted, and each later pass uses
        // robustness weights taken from the previous pass's residuals.
        for(int it = 0; it <= iterations; ++it) {
            int n1 = 0 ;
            int n2 = computedSmoothness - 1 ;
            int i = -1;
            int next = 0;
            // Points are visited left to right, and the window [n1, n2] only ever moves right.
            // Both the window and the interpolation rely on x being in ascending order.
            while (i < n - 1) {
                // skip forward if the next neighbour gives a smaller estimation range
                while ((n2 < n - 1) && (x[next] - x[n1] > x[n2 + 1] - x[next])) {
                    ++n1;
                    ++n2;
                }

                // use y-robust weights of the data points for any iterations after the first one.
                double r = localWeightedFit(x, y, (it > 0) ? robustWeights: null, n, n1, n2, x[next], residuals);

                if (r == Chart.NoValue)
                    smooth[next] = y[next];
                else
                    smooth[next] = r;

                // fill the skipped points by linear interpolation
                if (i < next - 1) {
                    // Points between i and next were skipped as being within delta. They get
                    // values on the straight line between the two fitted neighbours. For example,
                    // halfway between them gives the average of the two.
                    double s = x[next] - x[i];
                    int j = i + 1;
                    while (j < next){
                        double a = (x[j] - x[i]) / s;
                        smooth[j] = a * smooth[next] + (1 - a) * smooth[i];
                        ++j;
                    }
                }

                // first thing next iteration is to move i to next because we have just done it
                i = next ;

                // find the next i that is too far away for linear interpolation
                double lim = x[i] + delta;
                // The caller passes delta = 0, so lim equals x[i]. The scan then stops at the
                // first strictly larger x, and only duplicates of x[i] are absorbed.
                for (next = i + 1; next < n; ++next) {
                    // once out of range, begin estimation for a new set of x data
                    if (x[next] > lim)
                        break;

                    // duplicated x values get the same smoothed value
                    if (x[next] == x[i]) {
                        smooth[next] = smooth[i];
                        // i advances over duplicates, so the interpolation base stays on the last
                        // copy.
                        i = next ;
                    }
                }

                // back up the next estimation if too close to the last since we are using
                // interpolation
                next = Math.max(i + 1, next - 1);
            }

            // The last pass returns here, so the robustness weights from the final pass are never
            // computed.
            if (it >= iterations)
                return;

            // compute absolute residuals
            for (int j = 0; j < n; ++j)
                residuals[j] = robustWeights[j] = Math.abs(y[j] - smooth[j]);

            //
            // calculate the 6*MAD and the corresponding scale
            //
            heapSort(robustWeights, 0, (n / 2) + 1, n);

            // This is 3 * (two middle values) = 6 * median absolute residual. For odd n the same
            // middle element is counted twice.
            double scale = 3.0 * (robustWeights[n / 2] + robustWeights[n - (n / 2) - 1]);

            // compute the robustness weights for the next polynomial fit
            double scale1 = 0.999 * scale;
            double scale2 = 0.001 * scale;
            for (int j = 0; j < n; ++j) {
                double r = residuals[j];

                // These are bisquare weights. A residual of half the scale gives (1 - 0.25)^2 =
                // 0.5625, and residuals at or beyond 0.999 of the scale get 0, which excludes
                // outliers from the next pass.
                if (r <= scale2)
                    robustWeights[j] = 1;
                else if (r <= scale1)
                    robustWeights[j] = square(1 - square(r / scale));
                else
                    robustWeights[j] = 0;
            }
        }
    }

    // partial heapsort: the smallest (hi - lo) values of a[lo .. n-1] end up in a[lo .. hi-1]
    // in ascending order.
    private static void heapSort(double[] a, int lo, int hi, int n) {
        // a[lo .. hi-1] becomes a max-heap, so a[lo] is always the largest of the values kept so
        // far.
        heapify(a, lo, hi);

        for (int i = hi; i < n; ++i) {
            // Any later value smaller than the current maximum displaces it. When the loop ends,
            // the heap holds the hi - lo smallest values.
            if (a[i] < a[lo]) {
                double t = a[i];
                a[i] = a[lo];
                a[lo] = t;
                siftDown(a, lo, lo, hi);
            }
        }

        heapExtractSort(a, lo, hi);
    }

    /**
     * This sifts by moving a hole. The hole first sinks to a leaf, always following the larger
     * child, and the saved value d is then bubbled back up from there. Positions are relative to
     * lo.
     */
    private static void siftDown(double[] a, int lo, int i, int hi) {
        double d = a[i];
        int n = hi - lo;
        int top = i - lo;
        i = top;

        // child starts at the right child, 2i + 2, and steps back to the left child when the left
        // one is larger.
        int child = ((i << 1) + 2);
        while (child < n) {
            if (a[lo + child] < a[lo + (child - 1)])
                --child;

            a[lo + i] = a[lo + child];
            i = child;
            child = ((child + 1) << 1);
        }

        // If the loop stopped with child exactly equal to n, the last node has only a left child,
        // at n - 1, and the hole moves into it.
        if (child-- == n) {
            a[lo + i] = a[lo + child];
            i = child;
        }

        child = ((i - 1) / 2);

        while ((i != top) && (a[lo + child] < d)) {
            a[lo + i] = a[lo + child];
            i = child;
            child = ((child - 1) / 2);
        }

        a[lo + i] = d;
    }

    private static void heapify(double[] a, int lo, int hi) {
        int n = hi - lo;
        if (n < 2)
            return;

        // This is the last node that has a child. The do-while with a post-decrement makes sure
        // position 0 is sifted as well.
        int parentPos = ((n - 2) / 2);

        do {
            siftDown(a, lo, lo + parentPos, hi);
        } while (parentPos-- != 0);
    }

    private static void heapExtractSort(double[] a, int lo, int hi) {
        // Each step swaps the current maximum to the end of the shrinking heap, which leaves a[lo
        // .. hi-1] in ascending order.
        while(hi - lo > 1) {
            --hi;
            double t = a[hi];
            a[hi] = a[lo];
            a[lo] = t;
            siftDown(a, lo, lo, hi);
        }
    }

    // a base class for binary functions
    private static abstract class BinaryFunc
    {
        abstract double apply(double a, double b);
    }


    // a helper method to perform binary array/array operations
    private ArrayMath applyBinary(double[] v, BinaryFunc f) {
        // When the lengths differ, only the common prefix is combined and the rest of m is left
        // unchanged. A null v leaves everything unchanged.
        if (v != null) {
            int minLen = Math.min(m.length, v.length);
            for(int i = 0; i < minLen; ++i) {
                // Missing data on either side makes the result missing, so f never sees the
                // marker.
                if (isMissing(m[i]) || isMissing(v[i]))
                    m[i] = Chart.NoValue;
                else
                    m[i] = f.apply(m[i], v[i]);
            }
        }
        return this;
    }

    // a helper method to perform array/scalar binary functions
    private ArrayMath applyBinaryScalar(double d, BinaryFunc f) {
        for(int i = 0; i < m.length; ++i) {
            // A missing scalar marks every element as missing.
            if (isMissing(m[i]) || isMissing(d))
                m[i] = Chart.NoValue;
            else
                m[i] = f.apply(m[i], d);
        }
        return this;
    }

    // a base class for moving window computations
    private static abstract class MovingOperator
    {
        abstract void accept(double d);
        abstract double compute(double[] v, int p) throws CloneNotSupportedException;
    }

    // a helper method to perform moving window computations
    private ArrayMath applyMoving(int t, MovingOperator f) throws CloneNotSupportedException {
        // A window size of 1 or less leaves the data unchanged.
        if (t > 1) {
            int counter = 0;
            double[] r = new double[t];

            // r is a ring buffer of the last t valid values. After counter is incremented, counter
            // % t points at the oldest value, the one the next valid point will overwrite. Missing
            // points are skipped entirely and stay missing.
            for(int i = 0; i < m.length; ++i) {
                if (m[i] != Chart.NoValue) {
                    // accept runs before the value is written into r, so operators that keep
                    // running sums include the newest value when compute is called.
                    f.accept(m[i]);
                    r[counter % t] = m[i];
                    ++counter;

                    // The first t - 1 valid points do not yet have a full window and become
                    // missing.
                    if (counter >= t)
                        m[i] = f.compute(r, counter % t);
                    else
                        m[i] = Chart.NoValue;
                }
            }
        }
        return this;
    }

    // maps a timestamp to the id of the time period (hour, day, ...) that contains it
    private static abstract class DateId
    {
        abstract long toPeriod(long v);
    }

    // all elements following another element in the same time period (such as hour, day, week,
    // month, or year) will be marked for deletion
    private ArrayMath selectPeriodStarts(int n, double tzOffset, DateId compCurrent) {
        // -1 marks "no previous period yet". The period ids produced by the DateId implementations
        // here come from non-negative timestamps.
        long current = -1;
        // counter starts at n, so the first period start found is always kept, and after that
        // every n-th one is kept. For example, with n = 2 the starts of periods 1, 2 and 3 are
        // kept, marked -NoValue and kept, in that order.
        int counter = n;

        for(int i = 0; i < m.length; ++i) {
            // Points already marked with either marker are skipped and do not affect the period
            // tracking.
            if ((m[i] != Chart.NoValue) && (m[i] != -Chart.NoValue)) {
                long previous = current;
                current = compCurrent.toPeriod(Math.round(m[i]));

                // for the first data point, use the period shortly before it as the previous period
                if (previous == -1)
                    previous = compCurrent.toPeriod(Math.round(m[i] - tzOffset) - 1);

                // A later point in the same period is marked NoValue. A skipped period start is
                // marked -NoValue instead, so the two cases stay distinguishable.
                if (previous == current)
                    m[i] = Chart.NoValue;
                else {
                    ++counter;
                    if (counter >= n)
                        counter = 0;
                    else
                        m[i] = -Chart.NoValue;
                }
            }
        }

        return this;
    }

    //
    // Constructors
    //

    // Construct an ArrayMath object for array calculations
    public ArrayMath(double[] v) {
        if (v == null)
            m = new double[0];
        else {
            // make a clone for calculation
            m = v.clone();

            m = MathUtil.replaceNaN(m, Chart.NoValue);
        }
    }

    // Construct an ArrayMath object for array calculations
    public ArrayMath(Date[] t) {
        this(Chart.CTime(t));
    }


    //
    // Array/Array operators
    //

    // Add the results of the array calculation
    public ArrayMath add(double[] v) {
        return applyBinary(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a + b;
                }
            });
    }


    // Subtract data from the results of the array calculation
    public ArrayMath sub(double[] v) {
        return applyBinary(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a - b;
                }
            });
    }

    // Multiply the results of the array calculation
    public ArrayMath mul(double[] v) {
        return applyBinary(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a * b;
                }
            });
    }

    // Divide the results of the array calculation
    public ArrayMath div(double[] v) {
        return applyBinary(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a / b;
                }
            });
    }

    // this is a special class that performs division for the financial industry. x / 0 evaluates
    // to NoValue and 0 / 0 evaluates to the given zero value.
    private static class FinanceDiv extends BinaryFunc
    {
        private double zeroValue;
        FinanceDiv(double z) { zeroValue = z; }

        double apply(double a, double b) {
            // This covers x / 0 and 0 / 0 only. Any other divisor gives ordinary division.
            if (b == 0)
                return (a == 0) ? zeroValue : Chart.NoValue;
            else
                return a / b;
        }
    }

    // Divide the results of the array calculation for the Finance industry, with division
    // handling of the special cases (x / 0, 0 / 0).
    public ArrayMath financeDiv(double[] v, double zeroDivideByZero) {
        return applyBinary(v, new FinanceDiv(MathUtil.validOrDefault(zeroDivideByZero, Chart.NoValue)));
    }


    //
    // Array/Scalar operators
    //

    // Add a scalar quantity to the results of the array calculation
    public ArrayMath add(double v) {
        return applyBinaryScalar(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a + b;
                }
            });
    }

    // Add a scalar quantity to the results of the array calculation
    public ArrayMath add2(double v) {
        return add(v);
    }


    // Subtract a scalar quantity from the results of the array calculation
    public ArrayMath sub(double v) {
        return applyBinaryScalar(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a - b;
                }
            });
    }

    // Subtract a scalar quantity from the results of the array calculation
    public ArrayMath sub2(double v) {
        return sub(v);
    }


    // Multiply the results of the array calculation by a scalar quantity
    public ArrayMath mul(double v) {
        return applyBinaryScalar(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a * b;
                }
            });
    }

    // Multiply the results of the array calculation by a scalar quantity
    public ArrayMath mul2(double v) {
        return mul(v);
    }

    // Divide the results of the array calculation by a scalar quantity
    public ArrayMath div(double v) {
        return applyBinaryScalar(v, new BinaryFunc() {
                double apply(double a, double b) {
                    return a / b;
                }
            });
    }

    // Divide the results of the array calculation by a scalar quantity
    public ArrayMath div2(double v) {
        return div(v);
    }


    //
    // System moving window methods
    //

    private static class opShift extends MovingOperator {
        void accept(double d) {}
        double compute(double[] r, int p) { return r[p]; }
    }

    // Replace each data point with the data point t points in the next moving time window
    public ArrayMath shift(int t, double d) throws CloneNotSupportedException {
        double defaultValue = MathUtil.validOrDefault(d, Chart.NoValue);
        // A window of t + 1 values makes the oldest entry the value t valid points earlier.
        applyMoving(t + 1, new opShift());
        // The first t positions are overwritten with the default whether or not they were missing
        // before, so leading missing values do not shift where this fill ends.
        java.util.Arrays.fill(m, 0, Math.min(t, m.length), defaultValue);
        return this;
    }

    // Replace each data point with the data point t points in the next moving time window
    public ArrayMath shift(int t) throws CloneNotSupportedException {
        return shift(t, Chart.NoValue);
    }

    // Replace each data point with the data point 1 point in the next moving time window
    public ArrayMath shift() throws CloneNotSupportedException {
        return shift(1, Chart.NoValue);
    }

    private static class opDelta extends MovingOperator {
        void accept(double d) {}
        /**
         * r[p] is the oldest value in the window and the slot just before p, wrapping around, is
         * the newest. For example, with values 1, 4 and t = 1, the result at the second point is 4
         * - 1 = 3.
         */
        double compute(double[] r, int p) { return r[(p == 0) ? (r.length - 1) : (p - 1)] - r[p]; }
    }

    // Replace each data point with the difference to the data point t points in the next moving
    // window
    public ArrayMath delta(int t) throws CloneNotSupportedException {
        return applyMoving(t + 1, new opDelta());
    }

    // Replace each data point with the difference to the next data point
    public ArrayMath delta() throws CloneNotSupportedException {
        return delta(1);
    }

    private static class opRate extends MovingOperator {
        void accept(double d) {}
        double compute(double[] r, int p) {
            // The result is newest / oldest. 0 / 0 gives 1, and a nonzero value over 0 gives
            // NoValue.
            return ( r[p] == 0 ) ? ( ( r[( p == 0 ) ? ( r.length - 1 ) : ( p - 1)] == 0 ) ? 1 : Chart.NoValue ) :
                ( r[( p == 0 ) ? ( r.length - 1 ) : ( p - 1)] / r[p] );
        }
    }

    // Replace each data point with the ratio to the data point t points in the next moving window
    public ArrayMath rate(int t) throws CloneNotSupportedException {
        return applyMoving(t + 1, new opRate());
    }

    // Replace each data point with the ratio to the next data point
    public ArrayMath rate() throws CloneNotSupportedException {
        return rate(1);
    }

    // Replace each data point with its absolute value
    public ArrayMath abs() {
        for(int i = 0; i < m.length; ++i) {
            if (m[i] != Chart.NoValue)
                m[i] = Math.abs(m[i]);
        }
        return this;
    }

    // Replace each data point with its accumulated values (i.e. sum of all data points so far)
    public ArrayMath acc() {
        double acc = 0;
        for(int i = 0; i < m.length; ++i) {
            // Missing points stay missing and do not reset the running total. For example, 1,
            // missing, 2 becomes 1, missing, 3.
            if (m[i] != Chart.NoValue)
                acc = m[i] += acc;
        }
        return this;
    }

    // A base class for binary functions that may be used in selectXXXZ methods. It compares each
    // data point against a threshold. Data points that pass the test are passed through. For data
    // points that fail the test, the data are replaced with a default value.
    private static abstract class SelectFunc extends BinaryFunc
    {
        private double defaultValue;

        SelectFunc(double d) {
            defaultValue = d;
        }

        abstract boolean test(double d);

        double apply(double a, double b) {
            // b is the element of the test array and a is the current result value. Only a is ever
            // passed through.
            return test(b) ? a : defaultValue;
        }
    }

    // Omit all data points <= 0
    public ArrayMath selectGTZ(double[] v, double defaultValue) {
        // If no test array is given, each element is tested against itself.
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d > 0); } });
    }

    // Omit all data points <= 0
    public ArrayMath selectGTZ(double[] v) {
        return selectGTZ(v, 0);
    }

    // Omit all data points <= 0
    public ArrayMath selectGTZ() {
        return selectGTZ(null, 0);
    }

    // Omit all data points < 0
    public ArrayMath selectGEZ(double[] v, double defaultValue) {
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d >= 0); } });
    }

    // Omit all data points < 0
    public ArrayMath selectGEZ(double[] v) {
        return selectGEZ(v, 0);
    }

    // Omit all data points < 0
    public ArrayMath selectGEZ() {
        return selectGEZ(null, 0);
    }

    // Omit all data points >= 0
    public ArrayMath selectLTZ(double[] v, double defaultValue) {
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d < 0); } });
    }

    // Omit all data points >= 0
    public ArrayMath selectLTZ(double[] v) {
        return selectLTZ(v, 0);
    }

    // Omit all data points >= 0
    public ArrayMath selectLTZ() {
        return selectLTZ(null, 0);
    }

    // Omit all data points > 0
    public ArrayMath selectLEZ(double[] v, double defaultValue) {
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d <= 0); } });
    }

    // Omit all data points > 0
    public ArrayMath selectLEZ(double[] v) {
        return selectLEZ(v, 0);
    }

    // Omit all data points > 0
    public ArrayMath selectLEZ() {
        return selectLEZ(null, 0);
    }

    // Omit all data points = 0
    public ArrayMath selectEQZ(double[] v, double defaultValue) {
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d == 0); } });
    }

    // Omit all data points = 0
    public ArrayMath selectEQZ(double[] v) {
        return selectEQZ(v, 0);
    }

    // Omit all data points = 0
    public ArrayMath selectEQZ() {
        return selectEQZ(null, 0);
    }

    // Omit all data points <> 0
    public ArrayMath selectNEZ(double[] v, double defaultValue) {
        double defVal = MathUtil.validOrDefault(defaultValue, Chart.NoValue);
        if ((v == null) || (v.length == 0))
            v = m;
        return applyBinary(v, new SelectFunc(defVal) {
            boolean test(double d) { return (d != 0); } });
    }

    // Omit all data points <> 0
    public ArrayMath selectNEZ(double[] v) {
        return selectNEZ(v, 0);
    }

    // Omit all data points <> 0
    public ArrayMath selectNEZ() {
        return selectNEZ(null, 0);
    }

    //
    // System time series methods
    //

    // Select the first data point in each hour
    public ArrayMath selectStartOfHour(int n, double tzOffset) {
        return selectPeriodStarts(n, tzOffset, new DateId() {
            long toPeriod(long t) { return t / 3600; } });
    }

    // Select the first data point in each hour
    public ArrayMath selectStartOfHour(int n) {
        return selectStartOfHour(n, 300);
    }

    // Select the first data point in each hour
    public ArrayMath selectStartOfHour() {
        return selectStartOfHour(1, 300);
    }

    // Select the first data point in each day
    public ArrayMath selectStartOfDay(int n, double tzOffset) {
        return selectPeriodStarts(n, tzOffset, new DateId() {
            long toPeriod(long t) { return t / 86400; } });
    }

    // Select the first data point in each day
    public ArrayMath selectStartOfDay(int n) {
        return selectStartOfDay(n, 10800);
    }

    // Select the first data point in each day
    public ArrayMath selectStartOfDay() {
        return selectStartOfDay(1, 10800);
    }

    // Select the first data point in each week
    public ArrayMath selectStartOfWeek(int n, double tzOffset) {
        return selectPeriodStarts(n, tzOffset, new DateId() {
            // Adding 1 to the day number before dividing by 7 moves the week boundary. For
            // example, day 5 maps to week 0 and day 6 maps to week 1.
            long toPeriod(long t) { return (t / 86400 + 1) / 7; } });
    }

    // Select the first data point in each week
    public ArrayMath selectStartOfWeek(int n) {
        return selectStartOfWeek(n, 172800);
    }

    // Select the first data point in each week
    public ArrayMath selectStartOfWeek() {
        return selectStartOfWeek(1, 172800);
    }

    // Select the first data point in each month
    public ArrayMath selectStartOfMonth(int n, double tzOffset) {
        return selectPeriodStarts(n, tzOffset, new DateId() {
            long toPeriod(long t) {
                DateCursor d = new DateCursor(t);
                return d.getYear() * 12 + d.getMonth(); } });
    }

    // Select the first data point in each month
    public ArrayMath selectStartOfMonth(int n) {
        return selectStartOfMonth(n, 432000);
    }

    // Select the first data point in each month
    public ArrayMath selectStartOfMonth() {
        return selectStartOfMonth(1, 432000);
    }

    // Select the first data point in each year
    public ArrayMath selectStartOfYear(int n, double tzOffset) {
        return selectPeriodStarts(n, tzOffset, new DateId() {
            long toPeriod(long t) { return new DateCursor(t).getYear(); } });
    }

    // Select the first data point in each year
    public ArrayMath selectStartOfYear(int n) {
        return selectStartOfYear(n, 5184000L);
    }

    // Select the first data point in each year
    public ArrayMath selectStartOfYear() {
        return selectStartOfYear(1, 5184000L);
    }


    //
    // System regular data series methods
    //

    public ArrayMath selectRegularSpacing(int regScale, int noScaleLabelPos, int labelledXPos) {
        if (noScaleLabelPos <= 0)
            noScaleLabelPos = regScale;

        for(int i = 0; i < m.length; ++i) {
            // Positions are measured from labelledXPos in both directions. Points at multiples of
            // regScale are left unchanged, other points at multiples of noScaleLabelPos become
            // -NoValue, and the rest become NoValue.
            int p = Math.abs(i - labelledXPos);
            if ((p % regScale) != 0)
                m[i] = ((p % noScaleLabelPos) == 0) ? -Chart.NoValue : Chart.NoValue;
        }
        return this;
    }

    public ArrayMath selectRegularSpacing(int regScale, int noScaleLabelPos) {
        return selectRegularSpacing(regScale, noScaleLabelPos, 0);
    }

    public ArrayMath selectRegularSpacing(int period) {
        return selectRegularSpacing(period, 0, 0);
    }


    //
    // System array methods
    //

    // Extract (trim) a subsection of the data array
    public ArrayMath trim(int startPos, int len) {
        // A non-positive start always copies from index 0. A negative len there keeps the array
        // unchanged.
        if (startPos <= 0) {
            if (len >= 0) {
                double[] r = new double[MathUtil.clamp(0, len, m.length)];
                System.arraycopy(m, 0, r, 0, r.length);
                m = r;
            }
        } else if (startPos >= m.length)
            m = new double[0];
        else {
            // A negative length means "to the end of the array".
            if (len < 0)
                len = (m.length - startPos);
            len =  MathUtil.clamp(0, len, m.length - startPos);
            double[] r = new double[len];
            System.arraycopy(m, startPos, r, 0, len);
            m = r;
        }

        return this;
    }

    // Extract the subsection of the data array from startPos to the end of the array
    public ArrayMath trim(int startPos) {
        return trim(startPos, -1);
    }


    // Keep the whole data array
    public ArrayMath trim() {
        return trim(0, -1);
    }

    // Insert the specified array at a particular position. If the specified array is null or
    // empty, no changes will be made. If the insert position is negative or beyond the array end
    // position, the specified array is added at the end of the array.
    public ArrayMath insert(double[] v, int insertPos) {
        if ((v != null) && (v.length > 0)) {
            int oldArrayLen = m.length;
            int insertLen = v.length;
            int newArrayLen = oldArrayLen + insertLen;
            double[] newArray = new double[newArrayLen];
            // If the position is out of range, the values are appended at the end.
            if ((insertPos < 0) || (insertPos > oldArrayLen)) {
                // use oldLen if after the end of the old array
                insertPos = oldArrayLen;
            }

            // copy elements in the old array before the insert position to the new array
            System.arraycopy(m, 0, newArray, 0, insertPos);

            // copy the array
            System.arraycopy(v, 0, newArray, insertPos, insertLen);

            // copy elements in the old data array on and after the insert position to the new array
            System.arraycopy(m, insertPos, newArray, insertPos + insertLen, oldArrayLen - insertPos);

            m = MathUtil.replaceNaN(newArray, Chart.NoValue);
        }

        return this;
    }


    // Insert the specified array at the end of the array
    public ArrayMath insert(double[] v) {
        return insert(v, -1);
    }


    // Insert the specified value and number of repetitions at a particular position
    public ArrayMath insert(double d, int insertLen, int insertPos) {
        // insertLen of 0 or less leaves the array unchanged.
        d = MathUtil.validOrDefault(d, Chart.NoValue);

        if (insertLen > 0) {
            int oldArrayLen = m.length;
            int newArrayLen = oldArrayLen + insertLen;
            double[] newArray = new double[newArrayLen];

            if ((insertPos < 0) || (insertPos > oldArrayLen)) {
                // use oldLen if after the end of the old array
                insertPos = oldArrayLen;
            }

            // copy elements in the old array before the insert position to the new array
            System.arraycopy(m, 0, newArray, 0, insertPos);

            // insert new elements
            java.util.Arrays.fill(newArray, insertPos, insertPos + insertLen, d);

            // copy elements in the old data array on and after the insert position to the new array
            System.arraycopy(m, insertPos, newArray, insertPos + insertLen, oldArrayLen - insertPos);

            m = newArray;
        }

        return this;
    }

    // Insert the specified value and number of repetitions at the end of the array
    public ArrayMath insert(double d, int insertLen) {
        return insert(d, insertLen ,-1);
    }

    // Insert the specified value and number of repetitions at a particular position
    public ArrayMath insert2(double v, int count, int pos) {
        return insert(v, count, pos);
    }

    // Insert the specified value and number of repetitions at the end of the array
    public ArrayMath insert2(double v, int count) {
        return insert(v, count);
    }


    //
    // other methods
    //


    // Replace all occurrences of a particular value with another value
    public ArrayMath replace(double replaceWhat, double replaceWith) {
        replaceWhat = MathUtil.validOrDefault(replaceWhat, Chart.NoValue);
        replaceWith = MathUtil.validOrDefault(replaceWith, Chart.NoValue);

        for(int i = 0; i < m.length; ++i) {
            if (m[i] == replaceWhat)
                m[i] = replaceWith;
        }
        return this;
    }

    private static class opMovAvg extends MovingOperator {
        private double sum = 0;
        void accept(double d) { sum += d; }
        double compute(double[] r, int p) {
            // sum already includes the newest value, so this is the mean of the full window. r[p]
            // is the oldest value, and it is removed because the next valid point overwrites its
            // slot.
            double result = sum / r.length;
            sum -= r[p];
            return result;
        }
    }

    // Compute the moving average within the moving window
    public ArrayMath movAvg(int period) throws CloneNotSupportedException {
        return applyMoving(period, new opMovAvg());
    }

    // Compute an exponential moving average (EMA)
    public ArrayMath expAvg(double alpha) {
        double prev = Chart.NoValue;

        for(int i = 0; i < m.length; ++i) {
            if (m[i] != Chart.NoValue) {
                // The first valid point seeds the average and is left unchanged. With alpha 0.5,
                // the values 2, 4 become 2, 3.
                if (prev == Chart.NoValue)
                    prev = m[i];
                else
                    prev = m[i] = m[i] * alpha + (1 - alpha) * prev;
            }
        }

        return this;
    }

    // Compute a moving median in a moving window
    public ArrayMath movMed(int period) throws CloneNotSupportedException {
        return movPercentile(period, 50);
    }

    private static class opPercentile extends MovingOperator {
        private double percent;
        opPercentile(double p) { percent = p; }
        void accept(double d) {}
        double compute(double[] r, int p) throws CloneNotSupportedException {
            // use interpolated percentile
            return ArrayMath.computePercentile(r.clone(), r.length, percent);
        }
    }

    // Compute a moving percentile in a moving window
    public ArrayMath movPercentile(int period, double percent) throws CloneNotSupportedException {
        return applyMoving(period, new opPercentile(percent));
    }

    private static class opMovMax extends MovingOperator {
        void accept(double d) {}

        double compute(double[] r, int p) {
            double result = r[0];
            for(int i = 1; i < r.length; ++i) {
                if (result < r[i])
                    result = r[i];
            }
            return result;
        }
    }

    // Compute a moving maximum in a moving window
    public ArrayMath movMax(int period) throws CloneNotSupportedException {
        return applyMoving(period, new opMovMax());
    }

    private static class opMovMin extends MovingOperator {
        void accept(double d) {}

        double compute(double[] r, int p) {
            double result = r[0];
            for(int i = 1; i < r.length; ++i) {
                if (result > r[i])
                    result = r[i];
            }
            return result;
        }
    }

    // Compute a moving minimum in a moving window
    public ArrayMath movMin(int period) throws CloneNotSupportedException {
        return applyMoving(period, new opMovMin());
    }

    private static class opMovStdDev extends MovingOperator {
        private double sum = 0;
        private double sumSq = 0;
        void accept(double d) {
            sum += d;
            sumSq += (d * d);
        }

        double compute(double[] r, int p) {
            // The result is formed from n * sumSq - sum * sum divided by n, using all r.length
            // values. The oldest value is then removed from both running sums.
            double result = MathUtil.sqrt(r.length * sumSq - sum * sum) / r.length;
            sum -= r[p];
            sumSq -= r[p] * r[p];
            return result;
        }
    }

    // Compute a moving standard deviation in a moving window
    public ArrayMath movStdDev(int period) throws CloneNotSupportedException {
        return applyMoving(period, new opMovStdDev());
    }

    // Compute the correlation coefficient between two arrays
    public ArrayMath movCorr(int period, double[] v) {
        if ((v == null) || (v.length <= 0)) {
            // Without a second array, the data is correlated against its index 0, 1, 2 and so on.
            v = new double[m.length];
            for(int i = 0; i < v.length; ++i)
                v[i] = i;
        }

        // only compute up to the min array len
        int minLen = Math.min(m.length, v.length);

        // elements beyond the shorter array have no value
        java.util.Arrays.fill(m, minLen, m.length, Chart.NoValue);

        if (period > 1) {
            int counter = 0;
            double[] rx = new double[period];
            double[] ry = new double[period];
            double sumX = 0;
            double sumY= 0;
            double sumXX = 0;
            double sumYY = 0;
            double sumXY = 0;

            for(int i = 0; i < minLen; ++i) {
                // A pair with a missing value on either side is skipped. It does not enter the
                // window and its result is missing.
                if (isMissing(m[i]) || isMissing(v[i]))
                    m[i] = Chart.NoValue;
                else {
                    sumX += m[i];
                    sumY += v[i];
                    sumXX += (m[i] * m[i]);
                    sumYY += (v[i] * v[i]);
                    sumXY += (v[i] * m[i]);
                    rx[counter % period] = m[i];
                    ry[counter % period] = v[i];
                    ++counter;

                    if (counter >= period) {
                        // Correlation Coefficient (using definition method)
                        double num = period * sumXY - sumX * sumY;
                        double denom = MathUtil.sqrt((period * sumXX - sumX * sumX) * (period * sumYY - sumY * sumY));
                        m[i] = num / denom;

                        // Once counter has been incremented, counter % period is the slot of the
                        // oldest pair. Removing it leaves sums over the newest period - 1 pairs,
                        // ready for the next pair.
                        int p = counter % period;
                        sumX -= rx[p];
                        sumY -= ry[p];
                        sumXX -= rx[p] * rx[p];
                        sumYY -= ry[p] * ry[p];
                        sumXY -= (ry[p] * rx[p]);
                    } else
                        m[i] = Chart.NoValue;
                }
            }
        } else {
            // With a window of one point or less, every compared position is set to 1.
            java.util.Arrays.fill(m, 0, minLen, 1);
        }
        return this;
    }

    // Compute the correlation coefficient between the array and the array index
    public ArrayMath movCorr(int period) {
        return movCorr(period, null);
    }

    // Perform a LOWESS regression on the data
    public ArrayMath lowess(double fraction, int iteration) {
        if (m.length >= 2) {
            double[] x = new double[m.length];

            for(int i = 0; i < m.length; ++i)
                x[i] = i;

            lowess(x, fraction, iteration);
        }
        return this;
    }


    // Perform a LOWESS regression on the data
    public ArrayMath lowess(double fraction) {
        return lowess(fraction, 0);
    }

    // Perform a LOWESS regression on the data
    public ArrayMath lowess() {
        return lowess(0.25, 0);
    }


    // Perform a LOWESS regression on the data
    public ArrayMath lowess(double[] x, double fraction, int iteration) {
        // 0 is passed as the interpolation distance, so every distinct x value gets its own fit.
        double acc = 0;
        int size = (x == null) ? 0 : Math.min(x.length , m.length);

        if (size > 0) {
            double[] xValues = new double[size];
            double[] yValues = new double[size];

            // collect the points where both x and y have values
            int count = 0;
            // Missing points are left out of the fit. Their positions are restored after
            // smoothing.
            for (int i = 0; i < size; i++) {
                if ((!isMissing(m[i])) && (!isMissing(x[i]))) {
                    xValues[count] = x[i];
                    yValues[count] = m[i];
                    ++count;
                }
            }

            if (count == 0) {
                java.util.Arrays.fill(m, Chart.NoValue);
                return this;
            }

            double[] smooth = new double[count];
            double[] robustWeights = new double[count];
            double[] residuals = new double[count];

            loessSmooth(xValues, yValues, count, MathUtil.clamp(0.0, fraction, 1.0), MathUtil.clamp(0, iteration, 50), acc,
                        smooth, robustWeights, residuals);

            // The smoothed values are written back to the original positions in the same order
            // they were collected. Every point that was skipped, and everything past the shorter
            // of the two arrays, becomes missing.
            int p = 0;
            for (int i = 0; i < size; ++i) {
                if ((!isMissing(m[i])) && (!isMissing(x[i])))
                    m[i] = smooth[p++];
                else
                    m[i] = Chart.NoValue;
            }

            java.util.Arrays.fill(m, size, m.length, Chart.NoValue);
        } else {
            java.util.Arrays.fill(m, Chart.NoValue);
        }

        return this;
    }


    // Perform a LOWESS regression on the data
    public ArrayMath lowess(double[] x, double fraction) {
        return lowess(x, fraction, 0);
    }

    // Perform a LOWESS regression on the data
    public ArrayMath lowess(double[] x) {
        return lowess(x, 0.25, 0);
    }


    // Perform a LOWESS regression on the data
    public ArrayMath lowess2(double[] x, double fraction, int iteration) {
        return lowess(x, fraction, iteration);
    }


    // Perform a LOWESS regression on the data
    public ArrayMath lowess2(double[] x, double fraction) {
        return lowess(x, fraction);
    }

    // Perform a LOWESS regression on the data
    public ArrayMath lowess2(double[] x) {
        return lowess(x);
    }


    //
    // return result
    //

    // Returns the results of the array calculation
    public double[] result() {
        return m;
    }


    //
    // return statistic informaion
    //

    // Find the maximum value in the array
    public double max() {
        return maxRange(m, 0, m.length);
    }

    // Find the maximum value in an array
    static double maxOf(double[] a) {
        return (a == null) ? -Chart.NoValue : maxRange(a, 0, a.length);
    }

    private static double maxRange(double[] a, int startPos, int endPos) {
        double mx = -Chart.NoValue;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i]))
                mx = Math.max(mx, a[i]);
        }
        return mx;
    }


    // Find the minimum value in the array
    public double min() {
        return minRange(m, 0, m.length);
    }

    // Find the minimum value in an array
    static double minOf(double[] a) {
        return (a == null) ? Chart.NoValue : minRange(a, 0, a.length);
    }

    private static double minRange(double[] a, int startPos, int endPos) {
        double mn = Chart.NoValue;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i]))
                mn = Math.min(mn, a[i]);
        }
        return mn;
    }


    // Find the average of the array
    public double avg() {
        return avgRange(m, 0, m.length);
    }

    private static double avgRange(double[] a, int startPos, int endPos) {
        double total = 0;
        int count = 0;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i])) {
                total += a[i];
                ++count;
            }
        }

        // Returns 0 when there is no valid value. max and min return -NoValue and NoValue in that
        // case.
        return (count == 0) ? 0 : (total / count);
    }


    // Obtain the sum of all values in the array
    public double sum() {
        return sumRange(m, 0, m.length);
    }

    private static double sumRange(double[] a, int startPos, int endPos) {
        double total = 0;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i]))
                total += a[i];
        }
        return total;
    }


    // Find the median value of an array
    public double med() {
        return percentile(50);
    }

    // Find a percentile on an array
    public double percentile(double percent) {
        return percentileRange(m, 0, m.length, percent);
    }

    private static double percentileRange(double[] a, int startPos, int endPos, double percent) {
        if (startPos >= endPos)
            return 0;
        if (startPos + 1 == endPos)
            return a[startPos];

        // Missing values are dropped, so count can be 0, and percentileOf then returns 0.
        double[] list = new double[endPos - startPos];
        int count = 0;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i]))
                list[count++] = a[i];
        }

        return percentileOf(list, count, percent);
    }


    // Compute the maximum value of the array and return the array index of the maximum value. If
    // there are several array elements sharing the maximum value, this function will return the
    // first array index. If all array elements are missing data, -1 will be returned.
    public int maxIndex() {
        int result = -1;
        for(int i = 0; i < m.length; ++i) {
            if (m[i] != Chart.NoValue)  {
                // The strict comparison keeps the first index among equal values.
                if ((result < 0) || (m[result] < m[i]))
                    result = i;
            }
        }
        return result;
    }


    // Compute the minimum value of the array and return the array index of the minimum value.
    // If there are several array elements sharing the minimum value, this function will return
    // the first array index. If all array elements are missing data, -1 will be returned.
    public int minIndex() {
        int result = -1;
        for(int i = 0; i < m.length; ++i) {
            if (m[i] != Chart.NoValue) {
                if ((result < 0) || (m[result] > m[i]))
                    result = i;
            }
        }
        return result;
    }

    // Find the interpolated percentile of the first n values in the array. The array is reordered.
    private static final double percentileOf(double[] v, int n, double percent) {
        if (n == 0)
            return 0;
        if (n == 1)
            return v[0];

        // fractional position of the percentile in the sorted values
        double index = (double)(n - 1) * MathUtil.clamp(0.0, percent, 100.0) / 100;
        int below = (int)Math.floor(index);

        partialSort(v, 0, below, n);
        // v[below] is saved because the second partial sort may move it.
        double d = v[below];
        if (index == below)
            return v[below];

        // 1.5 means a blend of the value at index 1 and the value at index 2
        partialSort(v, 0, below + 1, n);
        return (d*(1-index+below)) + (v[below+1] * (index-below));
    }


    // Partially sort v[startPos .. endPos-1] so that v[index1] holds the value it would hold if
    // the whole range were sorted.
    private static final void partialSort(double[] v, int startPos, int index1, int endPos)
    {
        // The range is narrowed to the side that contains index1 until at most 3 elements remain,
        // and those are sorted directly.
        while (endPos - startPos > 3) {
            int split = partition(v, startPos, endPos);
            if(split <= index1)
                startPos = split;
            else
                endPos = split;
        }
        java.util.Arrays.sort(v, startPos, endPos);
    }

    // Rearrange v[startPos .. endPos-1] around a pivot so that the values before the returned
    // position are not greater than the pivot and the values from it on are not smaller.
    private static final int partition(double[] v, int startPos, int endPos)
    {
        double value;
        double value1 = v[startPos];
        double value2 = v[endPos-1];
        double value3 = v[startPos + (endPos-startPos)/2];
        // the pivot is the median of the first, last and middle values
        if(value3<value1){
            if(value1<value2)
                value=value1;
            else{
                if(value3<value2)
                    value=value2;
                else
                    value=value3;
            }
        }
        else {
            if(value2<value1)
                value=value1;
            else{
                if(value2<value3)
                    value=value2;
                else
                    value=value3;
            }
        }
        int left = startPos - 1;
        int right = endPos;
        while (true) {
            do
                ++left;
            while(v[left]<value);
            do
                --right;
            while(value<v[right]);
            // The returned position splits the range. Everything before it is no greater than the
            // pivot, and everything from it on is no smaller.
            if(left>=right)
                return left;
            double swap = v[left];
            v[left] = v[right];
            v[right] = swap;
        }
    }


    // Compute the standard deviation of the array elements
    public double stdDev() {
        return stdDevRange(m, 0, m.length);
    }

    private static double stdDevRange(double[] a, int startPos, int endPos) {
        double sum = 0;
        double sumSq = 0;
        int size = 0;
        for(int i = startPos; i < endPos; ++i) {
            if (!isMissing(a[i])) {
                sum += a[i];
                sumSq += (a[i] * a[i]);
                ++size;
            }
        }

        if (size <= 0)
            return 0;
        else
            return MathUtil.sqrt(size * sumSq - sum * sum) / size;
    }


    //
    // aggregate informaion
    //

    // Aggregate the array based on the specified timestamp array
    public Date[] aggregate(Date[] t, int compression) {
        return Chart.NTime(aggregate(Chart.CTime(t), compression, 50));
    }

    // Aggregate the array based on the specified timestamp array
    public Date[] aggregate(Date[] t, int compression, double percentile) {
        return Chart.NTime(aggregate(Chart.CTime(t), compression, percentile));
    }


    // Aggregate the array based on the specified x-axis array
    public double[] aggregate(double[] xValues, int compression) {
        return aggregate(xValues, compression, 50);
    }


    // Aggregate the array based on the specified x-axis array
    public double[] aggregate(double[] xValues, int compression, double percentile) {
        // With no data or no x values, the input array is returned as it is.
        if ((m == null) || (m.length == 0) || (xValues == null) || (xValues.length == 0))
            return xValues;

        int len = Math.min(m.length, xValues.length);
        // when xValues is longer than this array, the remaining elements of xValues are appended
        // to the result unchanged.
        int extraSourceLen = Math.max(0, xValues.length - m.length);
        // Each group starts at index 0 or at any later non-missing element of this array and runs
        // up to the next such element. For example, the markers 1, missing, missing, 2, missing
        // give two groups of sizes 3 and 2.
        int countGroups = 1;
        for(int i = 1; i < len; ++i) {
            if (!isMissing(m[i]))
                ++countGroups;
        }

        double[] result = new double[countGroups + extraSourceLen];
        int resultIndex = 0;

        int i = 0;
        int j;
        while (i < len) {
            // find the end of the group
            for(j = i + 1; (j < len) && isMissing(m[j]); ++j);

            // find the first xValue in the group that has a value
            int k;
            for(k = i; (k < j) && isMissing(xValues[k]); ++k);

            // A group where every x value is missing gives 0 for count (compression 9) and missing
            // for every other compression.
            if (k >= j) {
                // no value in the group; a count aggregation gives 0
                if (compression == 9)
                    result[resultIndex++] = 0;
                else
                    result[resultIndex++] = Chart.NoValue;
            } else {
                switch (compression) {
                  case 7:   // first value
                    result[resultIndex++] = MathUtil.validOrDefault(xValues[i], Chart.NoValue);
                    break;

                  case 8:   // last value
                    result[resultIndex++] = MathUtil.validOrDefault(xValues[(j - 1)], Chart.NoValue);
                    break;

                  case 3:   // minimum
                      result[resultIndex++] = minRange(xValues, i, j);
                    break;

                  case 5:   // maximum
                      result[resultIndex++] = maxRange(xValues, i, j);
                    break;

                  case 0:   // sum
                      result[resultIndex++] = sumRange(xValues, i, j);
                    break;

                  case 6:   // percentile
                      result[resultIndex++] = percentileRange(xValues, i, j, percentile);
                    break;

                  case 4:   // median
                      result[resultIndex++] = percentileRange(xValues, i, j, 50);
                    break;

                  case 2:   // standard deviation
                      result[resultIndex++] = stdDevRange(xValues, i, j);
                    break;

                  case 9:   // count
                      int counter = 0;
                      // i is consumed here, but it is reset to j right after the switch.
                      while( i<j ){
                          if(! isMissing(xValues[i])){
                              ++counter;
                          }
                          ++i;
                      }
                      result[resultIndex++] = counter;
                    break;

                  default:  // average
                      result[resultIndex++] = avgRange(xValues, i, j);
                    break;
                }
            }

            i = j;
        }

        // x values beyond the length of this array are appended to the result unchanged.
        if (extraSourceLen > 0)
            System.arraycopy(xValues, m.length, result, resultIndex, extraSourceLen);

        return result;
    }

    // Find the interpolated percentile of the first n values in the array. The array is reordered.
    static double computePercentile(double[] v, int n, double percent) {
        // Reorders the first n values of v.
        return percentileOf(v, n, percent);
    }
}
