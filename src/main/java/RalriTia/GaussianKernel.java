package RalriTia;

//A 2D kernel for Gaussian smoothing.
//
class GaussianKernel extends Kernel
{
    //The maximum support size of the kernel.
    //
    //Returns 1.25.
    //
    double value() { return 1.25; }

    //Calculates the kernel function.
    //
    //Parameters:
    //x - the x ordinate of the point
    //
    //Returns the value of the kernel at the given point
    //
    double apply(double x)
    {
        // Equals sqrt(2/pi), about 0.798, which is 1/(0.5*sqrt(2*pi)), the peak of the unit-area
        // curve.
        double sqrtTwoPiInv = Math.sqrt(1 / Math.PI * 2);

        //Gaussian with a standard deviation of 0.5, normalized to unit area.
        return Math.exp(- x * x * 2) * sqrtTwoPiInv;
    }
}
