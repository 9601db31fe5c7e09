package RalriTia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import org.apache.commons.math3.distribution.TDistribution;

//
// Small static helpers shared by the chart classes: clamping, range tests, rounding, null-safe
// array access, lenient parsing and number formatting. NoValue (Chart.NoValue) marks a missing
// value.
//
class MathUtil {
    // Clamps v into [lo, hi]
    static int clamp(int lo, int v, int hi) {
        // If lo > hi, the result is lo.
        return Math.max(lo, Math.min(v, hi));
    }

    static double clamp(double lo, double v, double hi) {
        return Math.max(lo, Math.min(v, hi));
    }

    // Inclusive range test. The bounds may come in either order.
    static boolean isBetween(double a, double v, double b) {
        // A NaN v fails both comparisons, so it is never in range.
        return (v >= Math.min(a, b)) && (v <= Math.max(a, b));
    }

    // Inclusive range test with a tolerance relative to the width of the range, as the ranges run
    // from about 1E-6 to 1E10.
    static boolean isBetween(double a, double v, double b, double tolerance) {
        // Example: a = 0, b = 10 and tolerance 1E-9 give a slack of 1E-8 on each side. Bounds in
        // either order still give a positive slack.
        double t = Math.abs(b - a) * tolerance;
        return (v >= Math.min(a, b) - t) && (v <= Math.max(a, b) + t);
    }

    // True if i is a valid index into an array of the given length
    static boolean isValidIndex(int count, int i) {
        return (i >= 0) && (i < count);
    }

    static boolean isValidIndex(int[] a, int i) {
        return isValidIndex(lengthOf(a), i);
    }

    // Modulo with a result in [0, m), so a negative value still folds into the range
    static int mod(int v, int m) {
        // Java's % keeps the sign of v, so mod(-1, 5) is 4. A zero m throws ArithmeticException.
        int r = v % m;
        return (r < 0) ? r + m : r;
    }

    static double mod(double v, double m) {
        double r = v % m;
        if (r < 0)
            r += m;
        // Adding m to a tiny negative r can round up to exactly m (-1E-20 + 360 gives 360). That
        // case is folded to 0.
        return (r >= m) ? 0 : r;
    }

    // Rounds half up. Callers cast the result to int or long.
    static double round(double v) {
        // Halves go toward +infinity: round(-2.5) is -2, not -3.
        return Math.floor(v + 0.5);
    }

    // Rounds half up to the given number of decimals: 2.3456 with 2 gives 2.35.
    static double roundToDecimals(double v, int decimals) {
        double m = Math.pow(10, decimals);
        return Math.floor(v * m + 0.5) / m;
    }

    // Rounds v to the nearest multiple of step. A step of 0 leaves v unchanged.
    static double roundTo(double v, double step) {
        // Example: roundTo(17, 5) gives floor(3.4 + 0.5) * 5 = 15.
        return (step == 0) ? v : Math.floor(v / step + 0.5) * step;
    }

    // -1, 0 or 1
    static int sign(double v) {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    // Square root that takes a tiny negative number (a rounding error) as 0
    static double sqrt(double v) {
        // Math.max(0, NaN) is NaN, so NaN passes through.
        return Math.sqrt(Math.max(0, v));
    }

    static double reciprocal(double v) {
        // Double division: 0 gives Infinity, not an exception.
        return 1 / v;
    }

    // The direction of the vector (dx, dy) in degrees clockwise from up, with dy positive upwards
    static double angleOf(double dx, double dy) {
        // atan2 with its arguments as (dx, dy) measures clockwise from up: (1, 0) gives 90 and (0,
        // -1) gives 180.
        return Math.toDegrees(Math.atan2(dx, dy));
    }

    // A missing value (NaN or NoValue) becomes the default
    static double validOrDefault(double v, double def) {
        return (Double.isNaN(v) || (v == Chart.NoValue)) ? def : v;
    }

    // The log-axis counterpart of the value 0: the power of 10 at or below the axis maximum
    static double logBaseline(double maxValue) {
        // A maximum that is zero or negative gives 1.
        return (maxValue > 0) ? Math.pow(10, Math.floor(MathOps.log10(maxValue))) : 1;
    }

    // Quantile of Student's t distribution at probability p with n degrees of freedom (the
    // regression models' getDegreesOfFreedom)
    static double tQuantile(double p, int n) {
        // Fewer than 1 degree of freedom (one point gives 0) is raised to 1. p is kept off 0 and
        // 1, where the quantile is unbounded.
        return new TDistribution(Math.max(1, n)).inverseCumulativeProbability(
            clamp(1E-9, p, 1 - 1E-9));
    }

    //
    // Arrays
    //

    // Length of an array, 0 for null
    static int lengthOf(double[] a) {
        return (a == null) ? 0 : a.length;
    }

    static int lengthOf(int[] a) {
        return (a == null) ? 0 : a.length;
    }

    static boolean isEmpty(double[] a) {
        return lengthOf(a) == 0;
    }

    // Copy of an array, null for null
    static int[] copy(int[] a) {
        return (a == null) ? null : a.clone();
    }

    static double[] copy(double[] a) {
        return (a == null) ? null : a.clone();
    }

    // a[i], or the default if there is no such element
    static double valueAt(double[] a, int i, double def) {
        return ((a != null) && (i >= 0) && (i < a.length)) ? a[i] : def;
    }

    static String valueAt(String[] a, int i, String def) {
        return ((a != null) && (i >= 0) && (i < a.length)) ? a[i] : def;
    }

    // Index of the first element equal to v, or -1
    static int indexOf(double[] a, double v) {
        for (int i = 0; i < lengthOf(a); ++i)
            if (a[i] == v)
                return i;
        return -1;
    }

    // True if every entry is -1 (unset)
    static boolean allUnset(int[] a) {
        for (int i = 0; i < lengthOf(a); ++i)
            if (a[i] != -1)
                return false;
        return true;
    }

    // Reverses an array in place
    static void reverse(int[] a) {
        // a must not be null, unlike the helpers that go through lengthOf.
        for (int i = 0, j = a.length - 1; i < j; ++i, --j) {
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    static void reverse(double[] a) {
        for (int i = 0, j = a.length - 1; i < j; ++i, --j) {
            double t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    // The indexes of the array sorted by value (stable), so NoValue ends up last
    static int[] sortedIndexes(final double[] v) {
        Integer[] idx = new Integer[v.length];
        for (int i = 0; i < idx.length; ++i)
            idx[i] = i;
        // Arrays.sort on objects is stable, so equal values keep their index order. Double.compare
        // puts NaN after every other value.
        java.util.Arrays.sort(idx, (p, q) -> Double.compare(v[p], v[q]));
        int[] ret = new int[idx.length];
        for (int i = 0; i < idx.length; ++i)
            ret[i] = idx[i];
        return ret;
    }

    // Binary search for key in v, visited in the order of idx. Returns the position in idx if
    // found, else ~insertionPoint.
    static int binarySearch(int[] idx, double[] v, double key) {
        int lo = 0;
        int hi = idx.length - 1;
        while (lo <= hi) {
            // The unsigned shift avoids overflow in lo + hi.
            int mid = (lo + hi) >>> 1;
            double m = v[idx[mid]];
            // idx must visit v in ascending order, as sortedIndexes gives.
            if (m < key)
                lo = mid + 1;
            else if (m > key)
                hi = mid - 1;
            else
                return mid;
        }
        // ~lo is negative even for insertion point 0 (~0 is -1), so a result >= 0 means a hit.
        return ~lo;
    }

    // Replaces NaN by r in place and returns the array (null stays null)
    static double[] replaceNaN(double[] a, double r) {
        for (int i = 0; i < lengthOf(a); ++i)
            if (Double.isNaN(a[i]))
                a[i] = r;
        return a;
    }

    // For a path that is continuous at the ends of its domain: ends that differ by less than
    // one sub-pixel (1/16) are made equal, so the path closes without a gap.
    static void wrapCoordinates(double[] a) {
        // Gaps of 1/16 or more are left as they are.
        if ((lengthOf(a) > 1) && (Math.abs(a[a.length - 1] - a[0]) < 1 / 16.0))
            a[a.length - 1] = a[0];
    }

    //
    // Strings
    //

    static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }

    static boolean isBlank(String s) {
        return (s == null) || (s.trim().length() == 0);
    }

    // Index of the first character at or after from that is one of chars, or -1
    static int indexOfAny(String s, int from, String chars) {
        // s must not be null.
        for (int i = Math.max(0, from); i < s.length(); ++i)
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        return -1;
    }

    // Index of the first non-space character at or after from, or -1
    static int indexOfNonSpace(String s, int from) {
        for (int i = Math.max(0, from); i < s.length(); ++i)
            if (!Character.isWhitespace(s.charAt(i)))
                return i;
        return -1;
    }

    //
    // Parsing. Lenient: the leading number is read, and null or text with no number gives 0.
    //

    static double toDouble(String s) {
        if (s == null)
            return 0;
        s = s.trim();
        try {
            // parseDouble also takes forms such as "NaN" and "Infinity". The fallback reads only a
            // leading decimal, so "12.5px" gives 12.5 and "abc" gives 0.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?").matcher(s);
            return m.find() ? Double.parseDouble(m.group()) : 0;
        }
    }

    // Radix 0 reads decimal, or hexadecimal after "0x". Parsed as a long, so 8-digit ARGB colours
    // keep their alpha.
    static int toInt(String s, int radix) {
        if (s == null)
            return 0;
        s = s.trim();
        int i = 0;
        boolean negative = false;
        if ((i < s.length()) && ((s.charAt(i) == '-') || (s.charAt(i) == '+')))
            negative = s.charAt(i++) == '-';
        if ((radix == 0) || (radix == 16)) {
            // The "0x" prefix is also skipped with radix 16, so "ff" and "0xff" both give 255.
            boolean hex = s.startsWith("0x", i) || s.startsWith("0X", i);
            if (hex)
                i += 2;
            if (radix == 0)
                radix = hex ? 16 : 10;
        }
        long v = 0;
        // Reading stops at the first non-digit ("12ab" in radix 10 gives 12). The int cast keeps
        // the low 32 bits, so "0xFF000000" becomes the negative int 0xFF000000.
        for (int d; (i < s.length()) && ((d = Character.digit(s.charAt(i), radix)) >= 0); ++i)
            v = v * radix + d;
        return (int)(negative ? -v : v);
    }

    //
    // Formatting
    //

    // Whole values without ".0", others as Double.toString, so toDouble reads back the same value
    static String formatNumber(double v) {
        // Below 1E15 the long cast is exact. Larger whole values, NaN and Infinity go to
        // Double.toString.
        if ((v == Math.floor(v)) && (Math.abs(v) < 1E15))
            return Long.toString((long)v);
        return Double.toString(v);
    }

    // At most the given number of decimals, trailing zeros trimmed
    static String formatFixed(double v, int decimals) {
        // Example: 2.5 with 0 decimals gives "3", and 1.50 with 2 gives "1.5". NaN and Infinity
        // throw NumberFormatException.
        BigDecimal d = BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP);
        // A zero result is written as "0", whatever its scale.
        return (d.signum() == 0) ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static String intToString(int v) {
        return Integer.toString(v);
    }

    // A whole number as plain digits, without an exponent (1E20 gives 100000000000000000000)
    static String integralToString(double v) {
        // The fraction is cut toward zero: -2.7 gives -2. NaN and Infinity throw
        // NumberFormatException.
        return new BigDecimal(v).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    // Zero-padded to the given width: 5 with 2 gives "05"
    static String toPaddedString(long v, int width) {
        StringBuffer s = new StringBuffer(Long.toString(Math.abs(v)));
        while (s.length() < width)
            s.insert(0, '0');
        // The sign goes before the padding: -5 with width 3 gives "-005".
        return (v < 0) ? "-" + s : s.toString();
    }

    // The lowest 4 * digits bits as zero-padded hexadecimal digits
    static String toHex(int v, int digits) {
        // With the long mask, a negative v still prints in full: toHex(-1, 8) is "ffffffff", and
        // toHex(0xABC, 2) is "bc". Digits are lowercase.
        long mask = (1L << (4 * digits)) - 1;
        StringBuffer s = new StringBuffer(Long.toHexString(v & mask));
        while (s.length() < digits)
            s.insert(0, '0');
        return s.toString();
    }
}
