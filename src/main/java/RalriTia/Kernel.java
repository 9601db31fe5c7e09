package RalriTia;

// An interpolation kernel.
abstract class Kernel {
	// The size of the kernel.
	abstract double value();

	// The kernel function
	abstract double apply(double distance);
}
