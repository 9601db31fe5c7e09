package RalriTia;

//A 2D kernel based on the jinc function.
//
class JincKernel extends Kernel
{
    //The maximum support size of the kernel.
    //
    //Returns 3.2383.
    //
    double value() { return 3.2383; }

    // Computes the first-order Bessel function of the first kind divided by x for the range x < 8, using a
    // rational approximation.
    //
    // @param x the value to compute the function at.
    // @return the approximate value of the first-order Bessel function of the first kind at x, divided by x.
    //
    private static final double j1RationalSmall(double x)
    {
        // These are polynomials in x squared. numerator[0] / denominator[0] = 0.5, matching
        // J1(x)/x approaching 1/2 as x approaches 0.
        final double[] numerator = {5.811993540016061E20, -6.672106568924916E19, 2.3164335806340024E18,
            -3.588817569910106E16, 2.9087952638347756E14, -1.3229834803321265E12, 3.4132341823017006E09,
            -4.695753530642996E06, 2701.1227108923235};

        final double[] denominator = {1.1623987080032122E21, 1.185770712190321E19, 6.092061398917522E16,
            2.0816612213076075E14, 5.2437102621676495E11, 1.013863514358674E09, 1.5017935949985855E06,
            1606.9315734814877, 1.0};

        // Horner's method in x squared, starting from the highest coefficient.
        double n = numerator[8], d = denominator[8];

        for (int i = 7; i >= 0; --i)
        {
            n = n * (x * x) + numerator[i];
            d = d * (x * x) + denominator[i];
        }

        return n / d;
    }

    // Computes the asymptotic P factor using Horner's method in 64 / x^2.
    //
    // @param x the value to compute the function at.
    // @return the asymptotic P factor, used in computing the J1 function.
    //
    private static final double asymptoticP(double x)
    {
        final double[] numerator = {35224.66491336798, 62758.84524716128, 31353.963110915956, 4985.4832060594335,
            211.15291828539623, 1.2571716929145342};
        final double[] denominator = {35224.66491336798, 62694.34695935605, 31240.406381904104, 4930.396490181089,
            203.07751891347593, 1.0};

        double n = numerator[5], d = denominator[5];

        for (int i = 4; i >= 0; --i)
        {
            // For x >= 8, z is at most 1, which keeps the series well conditioned.
            double z = 64.0 / (x * x);
            n = n * z + numerator[i];
            d = d * z + denominator[i];
        }

        return n / d;
    }

    // Computes the asymptotic Q factor using Horner's method in 64 / x^2.
    //
    // @param x the value to compute the function at.
    // @return the asymptotic Q factor, used in computing the J1 function.
    //
    private static final double asymptoticQ(double x)
    {
        final double[] numerator = {351.17519143035526, 721.0391804904475, 425.98730116544425, 83.18989576738508,
            4.568171629551227, 0.03532840052740124};
        final double[] denominator = {7491.737417180912, 15414.177339265098, 9152.231701516992, 1811.1867005523513,
            103.81875854621337, 1.0};

        double n = numerator[5], d = denominator[5];

        for (int i = 4; i >= 0; --i)
        {
            double z = 64.0 / (x * x);
            n = n * z + numerator[i];
            d = d * z + denominator[i];
        }

        return n / d;
    }

    // Computes the one piece approximation to a Bessel function of order one.
    //
    // @param x the value to compute the function at.
    // @return the value of the Bessel function of the first kind.
    //
    private static final double besselJ1(double x)
    {
        if (x == 0) return 0;

        double absX = x;
        if (x < 0) absX = -absX;

        double j1;

        // J1 is odd. The small branch gets the sign from multiplying by x, and the large branch
        // negates explicitly.
        if (absX < 8)
            // Use rational approximation for small x.
            j1 = x * j1RationalSmall(absX);
        else
        {
            // Sinusoidal approximation for x>=8.
            double fpish = Math.sin(absX) - Math.cos(absX);
            // sin - cos and sin + cos are cos(x - 3pi/4) and sin(x - 3pi/4) scaled by sqrt(2), so
            // sqrt(2/(pi x)) reduces to 1/sqrt(pi x) below.
            double fmfpish = 8 / absX * asymptoticQ(absX) * (Math.sin(absX) + Math.cos(absX));
            j1 = (asymptoticP(absX) * fpish + fmfpish) / Math.sqrt(Math.PI * absX);

            if (x < 0) j1 = -j1;
        }

        return j1;
    }

    //Calculates the kernel function.
    //
    //Parameters:
    //x - the x ordinate of the point
    //
    //Returns the value of the kernel at the given point
    //
    double apply(double x)
    {
        // the limit of the function at zero
        if (0 == x) return Math.PI / 4;
        else return besselJ1(Math.PI * x) / (2 * x);
    }
}
