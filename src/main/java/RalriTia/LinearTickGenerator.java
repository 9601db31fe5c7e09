package RalriTia;

//
// A tick generator for computing linear axis tick values
//
class LinearTickGenerator extends TickGenerator {
    // Moves the current tick value to the next value
    double stepValue(double currentValue, double amount) {
        return currentValue + amount;
    }

    // Finds the tick value, aligned to value in steps of amount, at or below topMin
    double nextTick(double topMin, double bottomMax, double value, double amount) {
        // Example: value 10, topMin 3 and amount 4 give 10 - 2 * 4 = 2. The amount must be
        // non-zero.
        return value - Math.ceil((value - topMin) / amount) * amount;
    }
}
