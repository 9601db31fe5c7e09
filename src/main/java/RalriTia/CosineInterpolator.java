package RalriTia;

//
// Extends Kernel to provide cosine interpolation
//
class CosineInterpolator extends Kernel
{
    double apply(double x)
    {
        // Eases from 1 at x = 0 to 0 at x = 1, passing 0.5 at x = 0.5.
        return 0.5 + 0.5 * Math.cos(x * Math.PI);
    }

    double value()
    {
        return 1;
    }
}
