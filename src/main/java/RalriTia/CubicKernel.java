package RalriTia;

//
// Internal class - This class should not be used by end users
//
class CubicKernel extends Kernel {

    //
    // Cubic B-spline weight at distance t
    //
    double apply(double t) {
        // The weight is symmetric, so only the distance matters.
        if (t < 0)
            t = -t;
        // At t = 0 the weight is 2/3 and at t = 1 both pieces give 1/6.
        if (t < 1.0)
            return (0.5 * t - 1.0) * t * t + 0.6666666666666666;

        if (t < 2.0)
            return (2.0 - t) * (2.0 - t) * (2.0 - t) / 6.0;

        return 0.0;
    }

    //
    // Get Bounds of Function (the radius of its extent)
    //
    double value() {
        return 2.0;
    }
}
