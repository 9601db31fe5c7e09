package RalriTia;

import java.math.BigDecimal;
import java.math.MathContext;

//
// The auto-scaler of an axis. From the data range it picks a nice axis range and tick step for
// linear (mode 1), date (mode 2) and log (mode 3) axes, honouring the extensions, the zero
// affinity and the rounding set on it, and lists the ticks through the tick generators.
//
class AxisScaler
{
    // The axis range chosen by scale()
    static class Range
    {
        double min;
        double max;

        Range(double min, double max)
        {
            this.min = min;
            this.max = max;
        }
    }

    // Date steps in seconds; months count as 30 days and years as 12 such months
    private static final double[] dateSteps = {
        1, 2, 5, 10, 15, 30,
        60, 120, 300, 600, 900, 1800,
        3600, 7200, 10800, 21600, 43200,
        86400, 172800, 604800,
        2592000, 5184000, 7776000, 15552000,
        31104000 };

    /**
     * Mode 0 is scaled as linear.
     */
    private int mode = 0;  // 0 auto, 1 linear, 2 date, 3 log

    // Extensions set by the user; NoValue means the chart default (setScaleParams) is used
    private double topExtension = Chart.NoValue;
    private double bottomExtension = Chart.NoValue;
    private double zeroAffinity = Chart.NoValue;

    // Chart defaults for the extensions
    private double defTopExtension = 0.1;
    private double defBottomExtension = 0.1;
    private double defZeroAffinity = 0.8;

    private boolean roundMin = true;
    private boolean roundMax = true;
    private double minTickInc = 0;

    private double[] majorTicks = new double[0];
    private double[] minorTicks = new double[0];

    void setMode(int mode)
    {
        this.mode = mode;
    }

    int getMode()
    {
        return mode;
    }

    // Sets the user extensions; NoValue leaves that one to the chart default
    void setExtensions(double topExtension, double bottomExtension, double zeroAffinity)
    {
        this.topExtension = topExtension;
        this.bottomExtension = bottomExtension;
        this.zeroAffinity = zeroAffinity;
    }

    // Sets the chart defaults for the extensions
    void setScaleParams(double topExtension, double bottomExtension, double zeroAffinity)
    {
        defTopExtension = topExtension;
        defBottomExtension = bottomExtension;
        defZeroAffinity = zeroAffinity;
    }

    void setRounding(boolean roundMin, boolean roundMax)
    {
        this.roundMin = roundMin;
        this.roundMax = roundMax;
    }

    // Tells if the rounding is exactly the given one
    boolean checkRounding(boolean roundMin, boolean roundMax)
    {
        return (this.roundMin == roundMin) && (this.roundMax == roundMax);
    }

    void setMinTickInc(double minTickInc)
    {
        // A negative limit acts as its magnitude.
        this.minTickInc = Math.abs(minTickInc);
    }

    double[] getMajorTicks()
    {
        return majorTicks;
    }

    double[] getMinorTicks()
    {
        return minorTicks;
    }

    //
    // Scales the data range min to max. density is the most major tick intervals the axis can
    // hold, minorDensity the most minor intervals in a major interval (both at least 1).
    //
    Range scale(double min, double max, int density, int minorDensity)
    {
        majorTicks = new double[0];
        minorTicks = new double[0];
        // Ticks and the returned Range are always ascending.
        if (min > max)
        {
            // A reversed range (a synced axis) is scaled as the same range ascending.
            double tmp = min;
            min = max;
            max = tmp;
        }

        switch (mode)
        {
            case 2:
                return scaleDate(min, max, density, minorDensity);
            case 3:
                return scaleLog(min, max, density, minorDensity);
            default:
                return scaleLinear(min, max, density, minorDensity);
        }
    }

    private double getTop()
    {
        return (topExtension != Chart.NoValue) ? topExtension : defTopExtension;
    }

    private double getBottom()
    {
        return (bottomExtension != Chart.NoValue) ? bottomExtension : defBottomExtension;
    }

    private double getZeroAffinity()
    {
        return (zeroAffinity != Chart.NoValue) ? zeroAffinity : defZeroAffinity;
    }

    // A user extension of exactly 0 keeps that end as given
    private boolean isMinFixed()
    {
        // Only a user extension can fix an end; the chart defaults never do.
        return bottomExtension == 0;
    }

    private boolean isMaxFixed()
    {
        return topExtension == 0;
    }

    //
    // Linear scale
    //
    private Range scaleLinear(double min, double max, int density, int minorDensity)
    {
        double za = getZeroAffinity();
        // Example for value 5: with affinity above 0 the axis is 0 to 5. Otherwise it is 4.5 to
        // 5.5, or 5 to 5.5 when both ends are fixed.
        if (min == max)
        {
            // A single value: start from zero when zero affinity allows, else widen by 10%.
            if (min == 0)
                max = 1;
            else if ((za > 0) && !isMinFixed() && !isMaxFixed())
            {
                if (min > 0)
                    min = 0;
                else
                    max = 0;
            }
            else
            {
                double d = Math.abs(min) * 0.1;
                if (!isMinFixed())
                    min -= d;
                if (!isMaxFixed())
                    max += d;
                if (min == max)
                    max = min + d;
            }
        }
        else
        {
            // Zero affinity: the axis starts from zero if the ends are close enough to it. It also
            // applies to an end without extension (callers that fix an end pass affinity 0 with it).
            if ((min > 0) && (min < za * max))
                min = 0;
            else if ((max < 0) && (max > za * min))
                max = 0;
        }

        // Extensions, which never carry an end across zero
        double span = max - min;
        // An end at zero never moves. Example: 0 to 50 with top 0.1 gives 0 to 55.
        if (!isMaxFixed() && (max != 0))
        {
            double newMax = max + getTop() * span;
            max = ((max < 0) && (newMax > 0)) ? 0 : newMax;
        }
        if (!isMinFixed() && (min != 0))
        {
            double newMin = min - getBottom() * span;
            min = ((min > 0) && (newMin < 0)) ? 0 : newMin;
        }

        // Example: 0 to 55 with density 5 gives a rough step of 11, a step of 20 and an axis of 0
        // to 60.
        double step = niceStep((max - min) / density);
        if (step < minTickInc)
            step = minTickInc;

        if (roundMin && !isMinFixed())
            min = clean(Math.floor(min / step + 1E-9) * step);
        if (roundMax && !isMaxFixed())
            max = clean(Math.ceil(max / step - 1E-9) * step);

        double minorStep = niceMinorStep(step, minorDensity);
        if ((minorStep != 0) && (minorStep < minTickInc))
            minorStep = 0;

        LinearTickGenerator tickGen = new LinearTickGenerator();
        if (tickGen.generateTicks(min, max, Math.floor(min / step) * step, step, minorStep))
        {
            majorTicks = cleanAll(tickGen.getMajorTicks());
            minorTicks = cleanAll(tickGen.getMinorTicks());
        }
        return new Range(min, max);
    }

    // The smallest step of 1, 2 or 5 times a power of 10 that is at least the given one
    private static double niceStep(double rough)
    {
        // Zero, negative, NaN and infinite steps all give 1.
        if (!(rough > 0) || Double.isInfinite(rough))
            return 1;
        double p = Math.pow(10, Math.floor(MathOps.log10(rough)));
        double m = rough / p;
        // The tolerance keeps a rough step a hair above 10 at 10 rather than 20.
        if (m <= 1.000001)
            return clean(p);
        else if (m <= 2.000001)
            return clean(2 * p);
        else if (m <= 5.000001)
            return clean(5 * p);
        else
            return clean(10 * p);
    }

    // A minor step that divides the major step into at most minorDensity nice parts, or 0
    private static double niceMinorStep(double step, int minorDensity)
    {
        if (minorDensity <= 1)
            return 0;
        double p = Math.pow(10, Math.floor(MathOps.log10(step)));
        // Example: step 20 with minorDensity 5 tries 10, then 4, giving a minor step of 5.
        // Mantissas other than 2 and 5, possible after minTickInc, use 10, 5, 2.
        int mantissa = (int)Math.round(step / p);
        int[] counts = (mantissa == 2) ? new int[] {10, 4, 2} : (mantissa == 5) ? new int[] {5, 2} : new int[] {10, 5, 2};
        for (int i = 0; i < counts.length; ++i)
        {
            if (counts[i] <= minorDensity)
                return clean(step / counts[i]);
        }
        return 0;
    }

    //
    // Date scale
    //
    private Range scaleDate(double min, double max, int density, int minorDensity)
    {
        if (min == max)
        {
            // A single date: one day around it
            min -= 43200;
            max += 43200;
        }

        double span = max - min;
        if (!isMaxFixed())
            max += getTop() * span;
        if (!isMinFixed())
            min -= getBottom() * span;

        double rough = (max - min) / density;
        double step = 0;
        for (int i = 0; i < dateSteps.length; ++i)
        {
            if (dateSteps[i] >= rough)
            {
                step = dateSteps[i];
                break;
            }
        }
        if (step == 0)
        {
            // Whole years: 1, 2 or 5 times a power of 10
            step = niceStep(rough / 31104000) * 31104000;
        }
        if (step < minTickInc)
            step = minTickInc;

        double start = MathOps.truncateToUnit(min, step);
        if (roundMin && !isMinFixed())
            min = start;
        if (roundMax && !isMaxFixed())
        {
            double t = start;
            // The walk is capped at 10000 steps, so a max further off ends below the data max.
            for (int loopCount = 0; (t < max) && (loopCount < 10000); ++loopCount)
                t = MathOps.addDateTime(t, step);
            max = t;
        }

        // The minor step is the smallest date step that divides the major step into at most
        // minorDensity parts.
        double minorStep = 0;
        if (minorDensity > 1)
        {
            for (int i = 0; i < dateSteps.length; ++i)
            {
                double c = dateSteps[i];
                // Example: step 3600 with minorDensity 6 gives 600. Smaller steps make more than 6
                // parts, and a step must divide evenly.
                if ((c < step) && (c * minorDensity >= step) && (step % c == 0) && (c >= minTickInc))
                {
                    minorStep = c;
                    break;
                }
            }
        }

        DateTickGenerator tickGen = new DateTickGenerator();
        if (tickGen.generateTicks(min, max, start, step, minorStep))
        {
            majorTicks = tickGen.getMajorTicks();
            minorTicks = tickGen.getMinorTicks();
        }
        return new Range(min, max);
    }

    //
    // Log scale
    //
    private Range scaleLog(double min, double max, int density, int minorDensity)
    {
        // A log scale works on values of one sign; negative ranges are mirrored.
        boolean negated = (max <= 0) && (min < 0);
        if (negated)
        {
            double tmp = -min;
            min = -max;
            max = tmp;
        }
        // With no positive value the axis is 1 to 10. A non-positive min is set three decades
        // under max, so 0 to 50 becomes 0.05 to 50.
        if (!(max > 0))
        {
            min = 1;
            max = 10;
        }
        else if (!(min > 0))
            min = max / 1000;

        double lmin = MathOps.log10(min);
        double lmax = MathOps.log10(max);
        // Example: a single value of 30 gives one decade, 10 to 100.
        if (lmin == lmax)
        {
            lmin = Math.floor(lmin);
            lmax = lmin + 1;
        }

        // Only extensions set on the axis apply, in log terms; the chart defaults are meant for
        // linear scales, and rounding to the ticks already gives a log axis its margins.
        double span = lmax - lmin;
        boolean minFixed = negated ? isMaxFixed() : isMinFixed();
        boolean maxFixed = negated ? isMinFixed() : isMaxFixed();
        double maxExtension = negated ? bottomExtension : topExtension;
        double minExtension = negated ? topExtension : bottomExtension;
        if (!maxFixed && (maxExtension != Chart.NoValue))
            lmax += maxExtension * span;
        if (!minFixed && (minExtension != Chart.NoValue))
            lmin -= minExtension * span;
        boolean doRoundMin = negated ? roundMax : roundMin;
        boolean doRoundMax = negated ? roundMin : roundMax;

        // Decades for each major tick; LogTick marks ticks at 1, 2 and 5 of each decade, and
        // LinearTick ticks at each integer multiple within a decade.
        double decades = (lmax - lmin) / density;
        double step;
        double minorStep;
        if (decades <= 0.35)
        {
            step = Chart.LogTick;
            minorStep = (minorDensity > 1) ? Chart.LinearTick : 0;
            if (doRoundMin && !minFixed)
                lmin = floor125(lmin);
            if (doRoundMax && !maxFixed)
                lmax = ceil125(lmax);
        }
        else
        {
            // Always whole decades: 2.3 decades per tick gives a step of 5.
            step = Math.max(1, Math.ceil(niceStep(decades)));
            minorStep = (minorDensity > 1) ? ((step == 1) ? Chart.LinearTick : ((step >= minorDensity) ? Math.max(1, Math.ceil(step / minorDensity)) : 1)) : 0;
            // A minor step equal to the major step adds nothing.
            if (minorStep == step)
                minorStep = 0;
            if (doRoundMin && !minFixed)
                lmin = Math.floor(lmin / step + 1E-9) * step;
            if (doRoundMax && !maxFixed)
                lmax = Math.ceil(lmax / step - 1E-9) * step;
        }

        NiceTickGenerator tickGen = new NiceTickGenerator();
        double first = (step >= Chart.LinearTick) ? Math.floor(lmin) : Math.floor(lmin / step) * step;
        if (tickGen.generateTicks(lmin, lmax, first, step, minorStep))
        {
            majorTicks = toValues(tickGen.getMajorTicks(), negated);
            minorTicks = toValues(tickGen.getMinorTicks(), negated);
        }

        // Example: 10^2 cleaned comes out as exactly 100.
        min = clean(Math.pow(10, lmin));
        max = clean(Math.pow(10, lmax));
        return negated ? new Range(-max, -min) : new Range(min, max);
    }

    // The position of 1, 2 or 5 in a decade at or below a log value
    private static double floor125(double v)
    {
        double d = Math.floor(v);
        // The 1E-9 keeps a value already at a 1, 2 or 5 position from dropping to the one below.
        double f = v - d + 1E-9;
        return d + ((f >= NiceTickGenerator.step5) ? NiceTickGenerator.step5 : (f >= NiceTickGenerator.step2) ? NiceTickGenerator.step2 : 0);
    }

    // The position of 1, 2 or 5 in a decade at or above a log value
    private static double ceil125(double v)
    {
        double d = Math.floor(v);
        double f = v - d - 1E-9;
        return d + ((f <= 0) ? 0 : (f <= NiceTickGenerator.step2) ? NiceTickGenerator.step2 : (f <= NiceTickGenerator.step5) ? NiceTickGenerator.step5 : 1);
    }

    // Converts log ticks back to values, negated for a mirrored range
    private static double[] toValues(double[] logTicks, boolean negated)
    {
        double[] ret = new double[logTicks.length];
        for (int i = 0; i < ret.length; ++i)
        {
            double v = clean(Math.pow(10, logTicks[i]));
            ret[i] = negated ? -v : v;
        }
        return ret;
    }

    // Removes the floating point noise of repeated additions (0.30000000000000004 becomes 0.3)
    private static double clean(double v)
    {
        if (v == 0)
            return 0;
        // new BigDecimal throws on NaN and infinities.
        if (Double.isNaN(v) || Double.isInfinite(v))
            return v;
        // 12 significant digits are kept.
        return new BigDecimal(v).round(new MathContext(12)).doubleValue();
    }

    private static double[] cleanAll(double[] values)
    {
        // Cleans the array in place and returns that same array.
        for (int i = 0; i < values.length; ++i)
            values[i] = clean(values[i]);
        return values;
    }
}
