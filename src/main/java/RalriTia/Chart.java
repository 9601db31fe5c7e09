package RalriTia;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/*
    Chart holds the constants and static utility methods of the RalriTia package.
*/
public class Chart
{
    //
    // A special tick spacing value for log scale ticks
    //
    public static final double LogTick = 1.6E+308;
    //
    // A special tick spacing value for linear scale ticks
    //
    public static final double LinearTick = 1.5E+308;
    //
    // A special tick spacing value for a scale with only minor ticks
    //
    public static final double MinorTickOnly = -1.7E+308;
    //
    // A special tick spacing value for a scale with only micro ticks
    //
    public static final double MicroTickOnly = -1.6E+308;
    //
    // A special tick increment value
    //
    public static final double TickInc = 1E+200;
    //
    // A special value to indicate a touch bar
    //
    public static final double TouchBar = -1.7e-100;
    //
    // A special value to indicate the data bound
    //
    public static final double DataBound = -1.7e-100;
    //
    // A special integer constant to specify Auto Grid layout
    //
    public static final int AutoGrid = -2;
    //
    // A special value to indicate invalid or missing data
    //
    public static final double NoValue = 1.7E+308;
    //
    // The old default palette
    //
    public static final int[] oldDefaultPalette = new int[] {
        0xffffff, 0, 0, 0x808080, 0x808080, 0x808080, 0x808080,
        0x808080, 0xff0000, 0xff00, 0xff, 0xffff00, 0xff00ff, 0x66ffff,
        0xffcc33, 0xcccccc, 0x9966ff, 0x339966, 0x999900, 0xcc3300,
        0x99cccc, 0x6600, 0x660066, 0xcc9999
    };
    //
    // The default palette
    //
    public static final int[] defaultPalette = new int[] {
        0xffffff, 0, 0, 0x808080, 0x808080, 0x808080, 0x808080,
        0x808080, 0xff3333, 0x33ff33, 0x6666ff, 0xffff00, 0xff66ff,
        0x99ffff, 0xffcc33, 0xcccccc, 0xcc9999, 0x339966, 0x999900,
        0xcc3300, 0x669999, 0x993333, 0x6600, 0x990099, 0xff9966,
        0x99ff99, 0x9999ff, 0xcc6600, 0x33cc33, 0xcc99ff, 0xff6666,
        0x99cc66, 0x9999, 0xcc3333, 0x9933ff, 0xff0000, 0xff,
        0xff00, 0xffcc99, 0x999999
    };
    //
    // The palette for white on black drawing.
    //
    public static final int[] whiteOnBlackPalette = new int[] {
        0, 0xffffff, 0xffffff, 0x808080, 0x808080, 0x808080, 0x808080,
        0x808080, 0xff0000, 0xff00, 0xff, 0xffff00, 0xff00ff, 0x66ffff,
        0xffcc33, 0xcccccc, 0x9966ff, 0x339966, 0x999900, 0xcc3300,
        0x99cccc, 0x6600, 0x660066, 0xcc9999, 0xff9966, 0x99ff99,
        0x9999ff, 0xcc6600, 0x33cc33, 0xcc99ff, 0xff6666, 0x99cc66,
        0x9999, 0xcc3333, 0x9933ff, 0xff0000, 0xff, 0xff00,
        0xffcc99, 0x999999
    };
    //
    // The palette with semi-transparent data colors
    //
    public static final int[] transparentPalette = new int[] {
        0xffffff, 0, 0, 0x808080, 0x808080, 0x808080, 0x808080,
        0x808080, 0x80ff0000, 0x8000ff00, 0x800000ff, 0x80ffff00, 0x80ff00ff, 0x8066ffff,
        0x80ffcc33, 0x80cccccc, 0x809966ff, 0x80339966, 0x80999900, 0x80cc3300,
        0x8099cccc, 0x80006600, 0x80660066, 0x80cc9999, 0x80ff9966, 0x8099ff99,
        0x809999ff, 0x80cc6600, 0x8033cc33, 0x80cc99ff, 0x80ff6666, 0x8099cc66,
        0x80009999, 0x80cc3333, 0x809933ff, 0x80ff0000, 0x800000ff, 0x8000ff00,
        0x80ffcc99, 0x80999999
    };
    //
    // The transparent color
    //
    public static final int Transparent = 0xff000000;
    //
    // A special color referring to the palette.
    //
    public static final int Palette = 0xffff0000;
    //
    // A special color referring to the background color.
    //
    public static final int BackgroundColor = 0xffff0000;
    //
    // A special color referring to the line color.
    //
    public static final int LineColor = 0xffff0001;
    //
    // A special color referring to the text color.
    //
    public static final int TextColor = 0xffff0002;
    //
    // A special color referring to the data colors.
    //
    public static final int DataColor = 0xffff0008;
    //
    // A special color referring to the main color.
    //
    public static final int SameAsMainColor = 0xffff0007;
    //
    // The pre-defined dash line pattern
    //
    public static final int DashLine = 0x505;
    //
    // The pre-defined dot line pattern
    //
    public static final int DotLine = 0x202;
    //
    // The pre-defined dot-dash line pattern
    //
    public static final int DotDashLine = 0x5050205;
    //
    // The pre-defined alternative dash line pattern
    //
    public static final int AltDashLine = 0xa050505;
    //
    // The pre-defined gold gradient
    //
    public static final int[] goldGradient = new int[] {
        0, 0xffe743, 0x60, 0xffffe0, 0xb0, 0xfff0b0, 0x100,
        0xffe743
    };
    //
    // The pre-defined silver gradient
    //
    public static final int[] silverGradient = new int[] {
        0, 0xc8c8c8, 0x60, 0xf8f8f8, 0xb0, 0xe0e0e0, 0x100,
        0xc8c8c8
    };
    //
    // The pre-defined red metal gradient
    //
    public static final int[] redMetalGradient = new int[] {
        0, 0xe09898, 0x60, 0xfff0f0, 0xb0, 0xf0d8d8, 0x100,
        0xe09898
    };
    //
    // The pre-defined blue metal gradient
    //
    public static final int[] blueMetalGradient = new int[] {
        0, 0x9898e0, 0x60, 0xf0f0ff, 0xb0, 0xd8d8f0, 0x100,
        0x9898e0
    };
    //
    // The pre-defined green metal gradient
    //
    public static final int[] greenMetalGradient = new int[] {
        0, 0x98e098, 0x60, 0xf0fff0, 0xb0, 0xd8f0d8, 0x100,
        0x98e098
    };
    //
    // No symbol
    //
    public static final int NoSymbol = 0;
    //
    // A square symbol
    //
    public static final int SquareSymbol = 1;
    //
    // A diamond symbol
    //
    public static final int DiamondSymbol = 2;
    //
    // A triangle symbol
    //
    public static final int TriangleSymbol = 3;
    //
    // A right triangle symbol
    //
    public static final int RightTriangleSymbol = 4;
    //
    // A left triangle symbol
    //
    public static final int LeftTriangleSymbol = 5;
    //
    // An inverted triangle symbol
    //
    public static final int InvertedTriangleSymbol = 6;
    //
    // A circle symbol
    //
    public static final int CircleSymbol = 7;
    //
    // A cross symbol
    //
    public static final int CrossSymbol = 8;
    //
    // A diamond cross symbol
    //
    public static final int Cross2Symbol = 9;
    //
    // No shape
    //
    public static final int NoShape = 0;
    //
    // Pre-defined symbol shape - a square
    //
    public static final int SquareShape = 1;
    //
    // Pre-defined symbol shape - a diamond
    //
    public static final int DiamondShape = 2;
    //
    // Pre-defined symbol shape - an up triangle
    //
    public static final int TriangleShape = 3;
    //
    // Pre-defined symbol shape - a right triangle
    //
    public static final int RightTriangleShape = 4;
    //
    // Pre-defined symbol shape - a left triangle
    //
    public static final int LeftTriangleShape = 5;
    //
    // Pre-defined symbol shape - a down triangle
    //
    public static final int InvertedTriangleShape = 6;
    //
    // Pre-defined symbol shape - a circle
    //
    public static final int CircleShape = 7;
    //
    // Pre-defined symbol shape - a circle without shading
    //
    public static final int CircleShapeNoShading = 10;
    //
    // Pre-defined symbol shape - a glass sphere
    //
    public static final int GlassSphereShape = 15;
    //
    // Pre-defined symbol shape - another glass sphere
    //
    public static final int GlassSphere2Shape = 16;
    //
    // Pre-defined symbol shape - a solid sphere
    //
    public static final int SolidSphereShape = 17;
    //
    // The vertical line shape, also used for circles and invalid polygons
    //
    private static final int[] degenerateShape = new int[] { 0, 0, 0, 1000 };
    //
    // The horizontal line shape
    //
    private static final int[] lineShape = new int[] { -500, 500, 500, 500 };
    //
    // The up triangle shape
    //
    private static final int[] triangleShape = new int[] { -500, 0, 500, 0, 0, 1000 };
    //
    // The right triangle shape
    //
    private static final int[] rightTriangleShape = new int[] { -500, 0, 500, 500, -500, 1000
    };
    //
    // The left triangle shape
    //
    private static final int[] leftTriangleShape = new int[] { -500, 500, 500, 0, 500, 1000
    };
    //
    // The inverted triangle shape
    //
    private static final int[] invertedTriangleShape = new int[] { 0, 0, 500, 1000, -500, 1000
    };
    //
    // The square shape
    //
    private static final int[] squareShape = new int[] { -500, 0, 500, 0, 500, 1000, -500, 1000
    };
    //
    // The diamond shape
    //
    private static final int[] diamondShape = new int[] { 0, 0, 500, 500, 0, 1000, -500, 500
    };
    //
    // The 3-pointed star shape
    //
    private static final int[] hexagonShape = new int[] { 0, 1000, 125, 440, 500, 0, 0, 200, -500,
        0, -125, 440
    };
    //
    // The 4-pointed star shape
    //
    private static final int[] octagonShape = new int[] { 0, 1000, 125, 625, 500, 500, 125, 375, 0,
        0, -125, 375, -500, 500, -125, 625
    };
    //
    // The 5-pointed star shape
    //
    private static final int[] decagonShape = new int[] { 0, 1000, 118, 637, 500, 637, 191, 412, 309,
        50, 0, 274, -309, 50, -191, 412, -500, 637, -118, 637
    };
    //
    // The 6-pointed star shape
    //
    private static final int[] dodecagonShape = new int[] { 0, 1000, 133, 750, 500, 750, 367, 500, 500,
        250, 133, 250, 0, 0, -133, 250, -500, 250, -367, 500, -500, 750, -133, 750
    };
    //
    // The 8-pointed star shape
    //
    private static final int[] hexadecagonShape = new int[] { 0, 1000, 104, 750, 354, 854, 250, 604,
        500, 500, 250, 396, 354, 146, 104, 250, 0, 0, -104, 250, -354, 146, -250, 396, -500, 500, -250,
        604, -354, 854, -104, 750
    };
    //
    // Overlay.
    //
    public static final int Overlay = 0;
    //
    // Stack.
    //
    public static final int Stack = 1;
    //
    // Depth
    //
    public static final int Depth = 2;
    //
    // Side
    //
    public static final int Side = 3;
    //
    // Percentage.
    //
    public static final int Percentage = 4;
    //
    // Legend entries in normal order.
    //
    public static final int NormalLegend = 0;
    //
    // Legend entries in reverse order.
    //
    public static final int ReverseLegend = 1;
    //
    // No legend entries.
    //
    public static final int NoLegend = 2;
    //
    // Top left.
    //
    public static final int TopLeft = 7;
    //
    // Top center.
    //
    public static final int TopCenter = 8;
    //
    // Top right.
    //
    public static final int TopRight = 9;
    //
    // Left.
    //
    public static final int Left = 4;
    //
    // Center.
    //
    public static final int Center = 5;
    //
    // Right.
    //
    public static final int Right = 6;
    //
    // Bottom left.
    //
    public static final int BottomLeft = 1;
    //
    // Bottom center.
    //
    public static final int BottomCenter = 2;
    //
    // Bottom right.
    //
    public static final int BottomRight = 3;
    //
    // Top.
    //
    public static final int Top = 8;
    //
    // Bottom.
    //
    public static final int Bottom = 2;
    //
    // Top left
    //
    public static final int TopLeft2 = 10;
    //
    // Top right
    //
    public static final int TopRight2 = 11;
    //
    // Bottom left
    //
    public static final int BottomLeft2 = 12;
    //
    // Bottom right
    //
    public static final int BottomRight2 = 13;
    //
    // Draw without anti-aliasing
    //
    public static final int NoAntiAlias = 0;
    //
    // Draw with anti-aliasing
    //
    public static final int AntiAlias = 1;
    //
    // Determine automatically whether to use anti-aliasing
    //
    public static final int AutoAntiAlias = 2;
    //
    // ClearType anti-aliasing
    //
    public static final int ClearType = 3;
    //
    // The ClearType gamma detected from the system, cached after first use
    //
    private static int cachedClearTypeGamma = 0;
    //
    // Compatible anti-aliasing
    //
    public static final int CompatAntiAlias = 6;
    //
    // Use a palette if possible.
    //
    public static final int TryPalette = 0;
    //
    // Always use a palette.
    //
    public static final int ForcePalette = 1;
    //
    // Do not use a palette.
    //
    public static final int NoPalette = 2;
    //
    // Quantization.
    //
    public static final int Quantize = 0;
    //
    // Ordered Dithering.
    //
    public static final int OrderedDither = 1;
    //
    // Error Diffusion Dithering.
    //
    public static final int ErrorDiffusion = 2;
    //
    // PNG image.
    //
    public static final int PNG = 0;
    //
    // GIF image.
    //
    public static final int GIF = 1;
    //
    // JPEG image.
    //
    public static final int JPG = 2;
    //
    // WMP image.
    //
    public static final int WMP = 3;
    //
    // BMP image.
    //
    public static final int BMP = 4;
    //
    // SVG image.
    //
    public static final int SVG = 5;
    //
    // Compressed SVG image.
    //
    public static final int SVGZ = 6;
    //
    // Box filter.
    //
    public static final int BoxFilter = 0;
    //
    // Linear filter.
    //
    public static final int LinearFilter = 1;
    //
    // Quadratic filter.
    //
    public static final int QuadraticFilter = 2;
    //
    // BSpline filter.
    //
    public static final int BSplineFilter = 3;
    //
    // Hermite filter.
    //
    public static final int HermiteFilter = 4;
    //
    // Catmull-Rom filter.
    //
    public static final int CatromFilter = 5;
    //
    // Mitchell filter.
    //
    public static final int MitchellFilter = 6;
    //
    // Sinc filter.
    //
    public static final int SincFilter = 7;
    //
    // Lanczos filter.
    //
    public static final int LanczosFilter = 8;
    //
    // Gaussian filter.
    //
    public static final int GaussianFilter = 9;
    //
    // Hanning filter.
    //
    public static final int HanningFilter = 10;
    //
    // Hamming filter.
    //
    public static final int HammingFilter = 11;
    //
    // Blackman filter.
    //
    public static final int BlackmanFilter = 12;
    //
    // Bessel filter.
    //
    public static final int BesselFilter = 13;
    //
    // Pixel based scaling.
    //
    public static final int PixelScale = 0;
    //
    // X-axis based scaling.
    //
    public static final int XAxisScale = 1;
    //
    // Y-axis based scaling.
    //
    public static final int YAxisScale = 2;
    //
    // The angular axis in a polar chart
    //
    public static final int AngularAxisScale = 1;
    //
    // The radial axis in a polar chart
    //
    public static final int RadialAxisScale = 2;
    //
    // End points.
    //
    public static final int EndPoints = 3;
    //
    // Side layout.
    //
    public static final int SideLayout = 0;
    //
    // Circle layout.
    //
    public static final int CircleLayout = 1;
    //
    // Default HLOC style.
    //
    public static final int HLOCDefault = 0;
    //
    // HLOC open-close style.
    //
    public static final int HLOCOpenClose = 1;
    //
    // HLOC up-down style.
    //
    public static final int HLOCUpDown = 2;
    // 
    //  Types of pointers
    //
    public static final int DiamondPointer = 0;
    public static final int TriangularPointer = 1;
    public static final int ArrowPointer = 2;
    public static final int ArrowPointer2 = 3;
    public static final int LinePointer = 4;
    public static final int PencilPointer = 5;
    // 
    //  z-depths of objects
    //
    public static final int ChartBackZ = 256;
    public static final int ChartFrontZ = 65535;
    public static final int PlotAreaZ = 4096;
    public static final int GridLinesZ = 8192;
    //
    // Axis symmetry flags
    //
    public static final int XAxisSymmetric = 1;
    public static final int XAxisSymmetricIfNeeded = 2;
    public static final int YAxisSymmetric = 4;
    public static final int YAxisSymmetricIfNeeded = 8;
    public static final int XYAxisSymmetric = 16;
    public static final int XYAxisSymmetricIfNeeded = 32;
    public static final int XAxisAtOrigin = 1;
    public static final int YAxisAtOrigin = 2;
    public static final int XYAxisAtOrigin = 3;
    //
    // Monotonicity flags
    //
    public static final int MonotonicNone = 0;
    public static final int MonotonicX = 1;
    public static final int MonotonicY = 2;
    public static final int MonotonicXY = 3;
    public static final int MonotonicAuto = 4;
    //
    // Types of trend line fitting - linear regression through the origin
    //
    public static final int ConstrainedLinearRegression = 0;
    //
    // Types of trend line fitting - linear regression
    //
    public static final int LinearRegression = 1;
    //
    // Types of trend line fitting - exponential regression
    //
    public static final int ExponentialRegression = -1;
    //
    // Types of trend line fitting - logarithmic regression
    //
    public static final int LogarithmicRegression = -2;
    //
    // Aggregation methods
    //
    public static final int AggregateSum = 0;
    public static final int AggregateAvg = 1;
    public static final int AggregateStdDev = 2;
    public static final int AggregateMin = 3;
    public static final int AggregateMed = 4;
    public static final int AggregateMax = 5;
    public static final int AggregatePercentile = 6;
    public static final int AggregateFirst = 7;
    public static final int AggregateLast = 8;
    public static final int AggregateCount = 9;
    //
    // Brushed metal pattern
    //
    private static final int[] brushedMetalPattern = new int[] { 0, 0x400, 0x30, 0x800, 0x80, 0x1000,
        208, 0x800, 0x100, 0x400
    };
    //
    // Normal glare effect.
    //
    public static final int NormalGlare = 3;
    //
    // Reduced glare effect.
    //
    public static final int ReducedGlare = 2;
    //
    // No glare effect.
    //
    public static final int NoGlare = 1;
    //
    // Shading modes
    //
    public static final int DefaultShading = 0;
    public static final int FlatShading = 1;
    public static final int LocalGradientShading = 2;
    public static final int GlobalGradientShading = 3;
    public static final int ConcaveShading = 4;
    public static final int RoundedEdgeNoGlareShading = 5;
    public static final int RoundedEdgeShading = 6;
    public static final int RadialShading = 7;
    public static final int RingShading = 8;
    //
    // Surface shading and frame modes
    //
    public static final int SmoothShading = 0;
    public static final int TriangularShading = 1;
    public static final int RectangularShading = 2;
    public static final int TriangularFrame = 3;
    public static final int RectangularFrame = 4;
    //
    // Mouse usage modes
    //
    public static final int MouseUsageDefault = 0;
    public static final int MouseUsageScrollOnDrag = 1;
    public static final int MouseUsageScrollOnDrop = 2;
    /**
     * MouseUsageScroll has the same value as MouseUsageScrollOnDrop.
     */
    public static final int MouseUsageScroll = 2;
    public static final int MouseUsageZoomIn = 3;
    public static final int MouseUsageZoomOut = 4;
    //
    // Directions
    //
    public static final int DirectionHorizontal = 0;
    public static final int DirectionVertical = 1;
    public static final int DirectionHorizontalVertical = 2;

    /*
        Create a cross shape.
        
        @param scale The relative width of the cross arms (0 - 1).
        
        @return The specified shape.
    */
    public static final int CrossShape(double scale)
    {
        // Clamps scale to 0-1, then stores it as a 12-bit value in bits 12-23 above the shape code
        // 8. For example, 0.5 gives round(2047.5) = 2048, so the result is 0x800008.
        return 8 | (((int)Math.round(MathUtil.clamp(0.0, scale, 1.0) * 4095.0)) << 12);
    }

    /*
        Create a cross shape.
        
        @return The specified shape.
    */
    public static final int CrossShape()
    {
        return CrossShape(0.5);
    }

    /*
        Create a diamond cross shape.
        
        @param scale The relative width of the cross arms (0 - 1).
        
        @return The specified shape.
    */
    public static final int Cross2Shape(double scale)
    {
        // Uses the same 12-bit encoding as CrossShape, with shape code 9.
        return 9 | (((int)Math.round(MathUtil.clamp(0.0, scale, 1.0) * 4095.0)) << 12);
    }

    /*
        Create a diamond cross shape.
        
        @return The specified shape.
    */
    public static final int Cross2Shape()
    {
        return Cross2Shape(0.5);
    }

    /*
        Create a polygon shape with the specified number of sides.
        
        @param numSides The number of sides (clamped to 0 - 100).
        
        @return The specified shape.
    */
    public static final int PolygonShape(int numSides)
    {
        // The side count goes in bits 12 and up. getShapePoints reads it back with a 12-bit mask,
        // and the clamp to 100 keeps it well inside that.
        return 11 | (MathUtil.clamp(0, numSides, 100) << 12);
    }

    /*
        Create an inverted polygon shape with the specified number of sides.
        
        @param numSides The number of sides (clamped to 0 - 100).
        
        @return The specified shape.
    */
    public static final int Polygon2Shape(int numSides)
    {
        return 12 | (MathUtil.clamp(0, numSides, 100) << 12);
    }

    /*
        Create a star shape with the specified number of points.
        
        @param numPoints The number of points (clamped to 0 - 100).
        
        @return The specified shape.
    */
    public static final int StarShape(int numPoints)
    {
        return 13 | (MathUtil.clamp(0, numPoints, 100) << 12);
    }

    /*
        Create a vertex array for a regular polygon with the specified
        number of sides.
        
        @param numSides The number of sides. Values below 3 give the degenerate shape.
        @param phase The phase shift angle (in radian).
        @param size Relative size of the polygon.
        
        @return The vertex array of the specified shape.
    */
    private static final int[] polygonPoints(int numSides, double phase, double size)
    {
        if (numSides < 3)
        {
            return degenerateShape;
        }

        double actualSize = size * 500;
        // Two ints per vertex, x then y, in units where the shape spans -500 to 500 across and 0
        // to 1000 high.
        int[] ret = new int[2 * numSides];
        for (int i = 0; i < ret.length; i += 2)
        {
            // i advances by 2, so this is 2 * pi * vertex / numSides. The first vertex points
            // straight up from the centre at (0, 500). For 6 sides the step is 60 degrees.
            double angle = Math.PI * i / numSides + phase;
            ret[i] = (int)Math.round(actualSize * Math.sin(angle));
            // y is offset by 500 so that the centre of the polygon sits at (0, 500).
            ret[i + 1] = 500 + (int)Math.round(actualSize * Math.cos(angle));
        }

        return ret;
    }

    /*
        Get a vertex array for a standard regular polygon.
        
        @param numSides The number of sides.
        
        @return The vertex array for the specified standard regular polygon.
    */
    private static final int[] standardPolygonPoints(int numSides)
    {
        switch (numSides)
        {
            case 3:
                return triangleShape;

            case 4:
                return diamondShape;
        }

        // Only 3 and 4 sides have fixed tables. Other counts are computed, and counts below 3 give
        // the vertical line.
        return polygonPoints(numSides, 0, 1.0);
    }

    /*
        Get a vertex array for an inverted regular polygon.
        
        @param numSides The number of sides.
        
        @return The vertex array for the specified inverted regular polygon.
    */
    private static final int[] invertedPolygonPoints(int numSides)
    {
        switch (numSides)
        {
            case 3:
                return invertedTriangleShape;

            case 4:
                return squareShape;
        }

        // Rotating by pi / numSides, half a side, puts a flat edge at the top instead of a vertex.
        return polygonPoints(numSides, Math.PI / numSides, 1.0);
    }

    /*
        Create a vertex array for a star.
        
        @param numPoints The number of points. Values below 3 give the degenerate shape.
        @param ratio The ratio between the distance of the indentation from 
        the center and the distance of the tip.
        
        @return The vertex array for the specified star.
    */
    private static final int[] starPoints(int numPoints, double ratio)
    {
        if (numPoints < 3)
        {
            return degenerateShape;
        }

        // The indentation radius scales the 500-unit tip radius. The default ratio of 0.75 gives
        // 375.
        double innerRadius = 500 * ratio;
        // Four ints per point: the outer tip, then the indentation half a step later.
        int[] ret = new int[4 * numPoints];
        for (int i = 0; i < ret.length; i += 4)
        {
            // i advances by 4, so the tip angle is 2 * pi * point / numPoints.
            double angle = Math.PI * i / numPoints / 2.0;
            ret[i] = (int)Math.round(500 * Math.sin(angle));
            ret[i + 1] = 500 + (int)Math.round(500 * Math.cos(angle));
            angle += Math.PI / numPoints;
            ret[i + 2] = (int)Math.round(innerRadius * Math.sin(angle));
            ret[i + 3] = 500 + (int)Math.round(innerRadius * Math.cos(angle));
        }

        return ret;
    }

    /*
        Get a vertex array for a standard star.
        
        @param numPoints The number of points.
        
        @return The vertex array for the specified standard star.
    */
    private static final int[] presetStarPoints(int numPoints)
    {
        switch (numPoints)
        {
            case 3:
                return Chart.hexagonShape;

            case 4:
                return octagonShape;

            case 5:
                return decagonShape;

            case 6:
                return dodecagonShape;

            case 8:
                return hexadecagonShape;
        }

        // Counts without a preset table, including 7, are computed with ratio 0.75.
        return starPoints(numPoints, 0.75);
    }

    /*
        Get the vertex array for the cross shape.
        
        @param scale The relative width of the cross arms (0 - 4095).
        
        @return The specified shape.
    */
    private static final int[] crossShapePoints(int scale)
    {
        // Maps the 0-4095 arm width to 0-500 in shape units. 2048 gives 1024000 / 4095 = 250, so
        // each arm is half the shape width.
        int delta = 500 * scale / 4095;
        int dlt = 500 - delta;
        int dlt2 = 500 + delta;
        return new int[] { -delta, 0, delta, 0, delta, dlt, 500, dlt, 500, dlt2,
            delta, dlt2, delta, 1000, -delta, 1000, -delta, dlt2, -500, dlt2,
            -500, dlt, -delta, dlt
        };
    }

    /*
        Get the vertex array for the diamond-cross shape.
        
        @param scale The relative width of the cross arms (0 - 4095).
        
        @return The specified shape.
    */
    private static final int[] cross2ShapePoints(int scale)
    {
        // dlt measures how far each arm tip is cut back from the corners. At delta 500, dlt is 0
        // and the points meet at the centre lines.
        int delta = 500 * scale / 4095;
        int dlt = 500 - delta;
        return new int[] { -dlt, 0, 0, dlt, dlt, 0, 500, delta, delta, 500,
            500, 500 + dlt, dlt, 1000, 0, 1000 - dlt, -dlt, 1000, -500, 500 + dlt,
            -delta, 500, -500, delta
        };
    }

    /*
        Get the vertex array for a pre-defined shape
        
        @param shape The pre-defined shape.
        
        @return The vertex array for the specified polygon, or null if the specified shape is not a valid pre-defined shape.
    */
    static int[] getShapePoints(int shape)
    {
        // The low 7 bits select the shape, and bits 12-23 carry its parameter.
        // CircleShapeNoShading, 10, needs more than 3 bits, which is why the mask is wider.
        int symbol = (shape & 0x7f);
        int idx = ((shape >> 12) & 0xfff);
        switch (symbol)
        {
            case Chart.SquareShape:
                return squareShape;

            case Chart.DiamondShape:
                return diamondShape;

            case Chart.TriangleShape:
                return triangleShape;

            case Chart.RightTriangleShape:
                return rightTriangleShape;

            case Chart.LeftTriangleShape:
                return leftTriangleShape;

            case Chart.InvertedTriangleShape:
                return invertedTriangleShape;

            // CircleShape and invalid polygons share the vertical line shape. CircleShapeNoShading
            // gets the horizontal line instead.
            case Chart.CircleShape:
                return degenerateShape;

            case Chart.CrossSymbol:
                return crossShapePoints(idx);

            case Chart.Cross2Symbol:
                return cross2ShapePoints(idx);

            case Chart.CircleShapeNoShading:
                return lineShape;

            // Parameterised polygon. idx is the side count set by PolygonShape.
            case 11:
                // PolygonShape
                return standardPolygonPoints(idx);

            case 12:
                // Polygon2Shape
                return invertedPolygonPoints(idx);

            case 13:
                // StarShape
                return presetStarPoints(idx);

            default:
                return null;
        }
    }

    /*
        Pack a filter into a 32-bit integer.
        
        @param filterType The filter type (bits 28 - 31).
        @param n The filter parameter (bits 0 - 15).
        @param start The start position as a fraction (0 - 1), stored in bits 16 - 27.
        
        @return The created filter encoded as a 32 integer value.
    */
    static final int packFilter(int filterType, int n, double start)
    {
        // Layout is type in bits 28-31, start in bits 16-27 and n in bits 0-15. n is masked, so
        // values above 65535 wrap. The default start of 0.05 stores round(204.75) = 205.
        return (filterType << 28) | ((((int)Math.round(MathUtil.clamp(0.0, start, 1.0) * 4095.0)) & 0xfff) << 16) |
            (n & 0xffff);
    }

    /*
        Create a filter to select every nth hour and a duration after the hour.
        
        @param n Selects every nth hour.
        @param start The duration as a fraction (0 - 1) of an hour.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfHourFilter(int n, double start)
    {
        return packFilter(1, n, start);
    }

    /*
        Create a filter to select every nth hour.
        
        @param n Selects every nth hour.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfHourFilter(int n)
    {
        return StartOfHourFilter(n, 0.05);
    }

    /*
        Create a filter to select every hour.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfHourFilter()
    {
        return StartOfHourFilter(1, 0.05);
    }

    /*
        Create a filter to select every nth day and a duration after the day.
        
        @param n Selects every nth day.
        @param start The duration as a fraction (0 - 1) of a day.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfDayFilter(int n, double start)
    {
        return packFilter(2, n, start);
    }

    /*
        Create a filter to select every nth day.
        
        @param n Selects every nth day.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfDayFilter(int n)
    {
        return StartOfDayFilter(n, 0.05);
    }

    /*
        Create a filter to select every day.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfDayFilter()
    {
        return StartOfDayFilter(1, 0.05);
    }

    /*
        Create a filter to select every nth week and a duration after the week.
        
        @param n Selects every nth week.
        @param start The duration as a fraction (0 - 1) of a week.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfWeekFilter(int n, double start)
    {
        return packFilter(3, n, start);
    }

    /*
        Create a filter to select every nth week.
        
        @param n Selects every nth week.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfWeekFilter(int n)
    {
        return StartOfWeekFilter(n, 0.05);
    }

    /*
        Create a filter to select every week.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfWeekFilter()
    {
        return StartOfWeekFilter(1, 0.05);
    }

    /*
        Create a filter to select every nth month and a duration after the month.
        
        @param n Selects every nth month.
        @param start The duration as a fraction (0 - 1) of a month.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfMonthFilter(int n, double start)
    {
        return packFilter(4, n, start);
    }

    /*
        Create a filter to select every nth month.
        
        @param n Selects every nth month.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfMonthFilter(int n)
    {
        return StartOfMonthFilter(n, 0.05);
    }

    /*
        Create a filter to select every month.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfMonthFilter()
    {
        return StartOfMonthFilter(1, 0.05);
    }

    /*
        Create a filter to select every nth year and a duration after the year.
        
        @param n Selects every nth year.
        @param start The duration as a fraction (0 - 1) of a year.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfYearFilter(int n, double start)
    {
        return packFilter(5, n, start);
    }

    /*
        Create a filter to select every nth year.
        
        @param n Selects every nth year.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfYearFilter(int n)
    {
        return StartOfYearFilter(n, 0.05);
    }

    /*
        Create a filter to select every year.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int StartOfYearFilter()
    {
        return StartOfYearFilter(1, 0.05);
    }

    /*
        Create a filter to select regularly spaced items.
        
        @param spacing Every nth item will be selected.
        @param phase The index of the first selected item (0 - 4095).
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int RegularSpacingFilter(int spacing, int phase)
    {
        // The phase is passed as a fraction so that it fits the 12-bit start field. packFilter
        // clamps it, so phases above 4095 become 4095.
        return packFilter(6, spacing, phase / 4095.0);
    }

    /*
        Create a filter to select regularly spaced items, starting from the first item.
        
        @param spacing Every nth item will be selected.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int RegularSpacingFilter(int spacing)
    {
        return RegularSpacingFilter(spacing, 0);
    }

    /*
        Create a filter to select every item.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int RegularSpacingFilter()
    {
        return RegularSpacingFilter(1, 0);
    }

    /*
        Create a filter to select all items.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int AllPassFilter()
    {
        return packFilter(7, 0, 0.0);
    }

    /*
        Create a filter to not select any items.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int NonePassFilter()
    {
        return packFilter(8, 0, 0.0);
    }

    /*
        Create a filter to select only one item.
        
        @param pos The index of the item to select.
        
        @return The created filter encoded as a 32 integer value.
    */
    public static final int SelectItemFilter(int pos)
    {
        return packFilter(9, pos, 0.0);
    }

    /*
        Apply a filter to a timestamp array.
        
        @param filter A filter created by one of the filter-creating methods.
        @param timeStamps The timestamp array to apply the filter on.
        
        @return The array with unselected entries replaced by NoValue. Returns null if the filter type is 
        unknown.
    */
    static double[] applyFilter(int filter, double[] timeStamps)
    {
        // The shift is arithmetic, so the 0xf mask is what recovers types 8 and 9. Those set bit
        // 31 and make the packed int negative.
        int filterType = ((filter >> 28) & 0xf);
        // The start fraction comes back with 12-bit precision. 205 / 4095 of an hour is
        // round(180.2) = 180 seconds.
        double start = ((filter >> 16) & 0xfff) / 4095.0;
        int n = (filter & 0xffff);
        double[] selectedDateTime;

        switch (filterType)
        {
            case 1:
                // Start of hour
                selectedDateTime = new ArrayMath(timeStamps).selectStartOfHour(1, (int)Math.round(start * 3600.0)).replace(
                    -Chart.NoValue, Chart.NoValue).result();
                if (n > 1)
                {
                    for (int i = 0; i < selectedDateTime.length; ++i)
                    {
                        // Entries already rejected hold NoValue and are skipped, so they are never
                        // read as dates.
                        if ((selectedDateTime[i] != Chart.NoValue) && (new DateCursor((long)selectedDateTime[i]).getHour() % n !=
                            0))
                        {
                            selectedDateTime[i] = Chart.NoValue;
                        }

                    }
                }

                return selectedDateTime;

            case 2:
                // Start of day
                return new ArrayMath(timeStamps).selectStartOfDay(n, (int)Math.round(start * 86400.0)).replace(-Chart.NoValue,
                    Chart.NoValue).result();

            case 3:
                // Start of week
                return new ArrayMath(timeStamps).selectStartOfWeek(n, (int)Math.round(start * 7.0 * 86400.0)).replace(-Chart.NoValue,
                    Chart.NoValue).result();

            case 4:
                // Start of month
                selectedDateTime = new ArrayMath(timeStamps).selectStartOfMonth(1, (int)Math.round(start * 31.0 * 86400.0)).
                    replace(-Chart.NoValue, Chart.NoValue).result();
                if (n > 1)
                {
                    for (int i = 0; i < selectedDateTime.length; ++i)
                    {
                        if ((selectedDateTime[i] != Chart.NoValue) && ((new DateCursor((long)selectedDateTime[i]).getMonth() - 1) %
                            n != 0))
                        {
                            selectedDateTime[i] = Chart.NoValue;
                        }

                    }
                }

                return selectedDateTime;

            case 5:
                // Start of year
                return new ArrayMath(timeStamps).selectStartOfYear(n, (int)Math.round(start * 366.0 * 86400.0)).replace(-Chart.NoValue,
                    Chart.NoValue).result();

            case 7:
                // All pass
                return timeStamps;

            case 8:
            {
                // None pass
                double[] result = new double[timeStamps.length];
                // Unselected entries are always marked NoValue. The array keeps the input length
                // so indexes still line up.
                Arrays.fill(result, Chart.NoValue);
                return result;
            }

            case 9:
            {
                // Select one item
                double[] result = new double[timeStamps.length];
                Arrays.fill(result, Chart.NoValue);
                // A position outside the array leaves every entry as NoValue.
                if (MathUtil.isBetween(0, n, result.length - 1))
                {
                    result[n] = timeStamps[n];
                }

                return result;
            }

            case 6:
            {
                // Regular spacing
                double[] result = new double[timeStamps.length];
                Arrays.fill(result, Chart.NoValue);
                // For this type the start field holds phase / 4095, so multiplying by 4095
                // recovers the phase exactly. Items are then taken every n entries from there.
                for (int i = (int)Math.round(start * 4095.0); i < timeStamps.length; i += n)
                {
                    result[i] = timeStamps[i];
                }

                return result;
            }

            default:
                return null;
        }
    }

    /*
        Encode the ClearType gamma into bits 6 - 15 of an anti-alias mode.
        
        @param gamma The gamma value.
        
        @return The encoded gamma.
    */
    private static int packGamma(double gamma)
    {
        // Stores gamma * 100 in 10 bits, clamped to 0-1023, in bits 6-15. For example, 2.2 becomes
        // 220. The low 6 bits are left for the mode, 4 or 5.
        return ((int)MathUtil.clamp(0.0, MathUtil.round(gamma * 100), 1023.0)) << 6;
    }

    /*
        Create a mono ClearType anti-alias mode.
        
        @param gamma The gamma value. 0 means the gamma detected from the system.
        
        @return The anti-alias mode.
    */
    public static int ClearTypeMono(double gamma)
    {
        return packGamma(gamma) | 4;
    }

    /*
        Create a mono ClearType anti-alias mode using the gamma detected from the system.
        
        @return The anti-alias mode.
    */
    public static int ClearTypeMono()
    {
        return ClearTypeMono(0);
    }

    /*
        Create a colored ClearType anti-alias mode.
        
        @param gamma The gamma value. 0 means the gamma detected from the system.
        
        @return The anti-alias mode.
    */
    public static int ClearTypeColor(double gamma)
    {
        return packGamma(gamma) | 5;
    }

    /*
        Create a colored ClearType anti-alias mode using the gamma detected from the system.
        
        @return The anti-alias mode.
    */
    public static int ClearTypeColor()
    {
        return ClearTypeColor(0);
    }

    /*
        Internally used only. Plain ClearType is treated as mono ClearType.
    */
    static final int getAntiAliasMode(int antiAliasText)
    {
        // The mode is in the low 6 bits and the gamma above it. Plain ClearType, 3, is mapped to
        // mono ClearType, 4.
        int mode = (antiAliasText & 0x3f);
        if (mode == Chart.ClearType)
        {
            mode = 4;
        }

        return mode;
    }

    /*
        Internally used only.
    */
    static final int getClearTypeGamma(int antiAliasText)
    {
        int gamma = ((antiAliasText >> 6) & 0x3ff);
        // A stored gamma of 0 means the system gamma should be used. That value is detected once
        // and cached in a static field.
        if (gamma == 0)
        {
            gamma = cachedClearTypeGamma;
        }

        // Detection is repeated only while the cached value is still 0.
        if (gamma == 0)
        {
            gamma = cachedClearTypeGamma = TTFText.detectClearTypeGamma();
        }

        return gamma;
    }

    /*
        Polynomial regression
        
        @param order The order of the polynomial.
        
        @return Encoded argument.
    */
    public static int PolynomialRegression(int order)
    {
        return order;
    }

    /*
        Obtain the version number of the RalriTia.
        
        @return An 32-bit integer representing the version number.
    */
    public static int getVersion()
    {
        return 0x05010002;
    }

    /*
        Obtain the name of the RalriTia.
        
        @return A string representing the name.
    */
    public static String getDescription()
    {
        return "RalriTia";
    }

    /*
        Obtain the copyright information.
        
        @return A string representing the copyright information.
    */
    public static String getCopyright()
    {
        return "Copyright (c) 2014 Sample Vendor Co.";
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont(String text, int font, double size, double gamma, double antiAliasText)
    {
        return TTFText.test(text, font, size, gamma, antiAliasText);
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont(String text, int font, double size, double gamma)
    {
        return testFont(text, font, size, gamma, 0.0);
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont(String text, int font, double size)
    {
        return testFont(text, font, size, 8.0, 0.0);
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont(String text, int font)
    {
        return testFont(text, font, 8.0, 8.0, 0.0);
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont(String text)
    {
        return testFont(text, 0, 8.0, 8.0, 0.0);
    }

    /*
        A utility for testing TrueType font rendering.
        
        @return A string indicating the result of the test.
    */
    public static String testFont()
    {
        return testFont(null, 0, 8.0, 8.0, 0.0);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest(String text, int font, double size, double gamma, double antiAliasText)
    {
        return testFont(text, font, size, gamma, antiAliasText);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest(String text, int font, double size, double gamma)
    {
        return testFont(text, font, size, gamma);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest(String text, int font, double size)
    {
        return testFont(text, font, size);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest(String text, int font)
    {
        return testFont(text, font);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest(String text)
    {
        return testFont(text);
    }

    /*
        Same as testFont.
    */
    public static String libgTTFTest()
    {
        return testFont();
    }

    /*
        Set the license code of RalriTia.
        
        @param licenseCode The license code of RalriTia.
        
        @return The message produced while setting the license code.
    */
    public static String setLicenseCode(String licenseCode)
    {
        StringBuffer ret = new StringBuffer();
        DrawArea.applyLicenseCode(licenseCode, ret);
        return ret.toString();
    }

    /*
        Checks if a license has been set.
        
        @return True if a license has been set.
    */
    public static boolean isLicensed()
    {
        return DrawArea.hasLicense();
    }

    /*
        Get the boot log.
        
        @return The boot log.
    */
    public static String getBootLog()
    {
        return DrawArea.bootLog();
    }

    /*
        Create a chart time using year / month / day and time.
        
        @return A chart time.
    */
    public static double chartTime(int year, int month, int day, int hour, int minute, int second)
    {
        return (new DateCursor(year, month, day, hour, minute, second)).toEpochSeconds();
    }

    /*
        Create a chart time using year / month / day.
        
        @return A chart time.
    */
    public static double chartTime(int year, int month, int day)
    {
        return chartTime(year, month, day, 0, 0, 0);
    }

    /*
        Create a chart time from a seconds since midnight of January 1, 1970 time stamp.
        
        @param unixTimeStamp A seconds since midnight of January 1, 1970 time stamp.
        
        @return A chart time.
    */
    public static double chartTime2(int unixTimeStamp)
    {
        // Widened to long before multiplying by 1000. Timestamps above about 2.1 million seconds
        // would otherwise overflow int.
        return CTime(new Date((long)unixTimeStamp * 1000));
    }

    /*
        Gets the date of a chart time as YYYYMMDD.
        
        @param dateTime The chart time.
        
        @return The YYYYMMDD representation of the date.
    */
    public static int getChartYMD(double dateTime)
    {
        DateCursor dt = new DateCursor((long)dateTime);
        return (dt.getYear() * 10000 + dt.getMonth() * 100 + dt.getDay());
    }

    /*
        Gets the weekday of a chart time.
        
        @param dateTime The chart time.
        
        @return The weekday.
    */
    public static int getChartWeekDay(double dateTime)
    {
        // Whole days since chart time 0, shifted by 1 so that day 0 maps to weekday 1. Times
        // before 0 give a negative remainder.
        return (int)(((long)dateTime / 86400 + 1) % 7);
    }

    /*
        Convert a Java Date to a chart time.
        
        @param dt The Java Date.
        
        @return The corresponding chart time, or NoValue if dt is null.
    */
    public static double CTime(Date dt)
    {
        if (dt == null)
        {
            return Chart.NoValue;
        }

        GregorianCalendar g = new GregorianCalendar();
        g.setTime(dt);
        return CTime(g);
    }

    /*
        Convert an array of Java Date objects to an array of chart times.
        
        @param dt The array of Java Date objects to convert.
        
        @return The corresponding array of chart times.
    */
    public static double[] CTime(Date[] dt)
    {
        if (dt == null)
        {
            return null;
        }

        double[] ret = new double[dt.length];
        for (int i = 0; i < dt.length; ++i)
        {
            ret[i] = CTime(dt[i]);
        }

        return ret;
    }

    /*
        Convert a Java Calendar object to a chart time. Milliseconds are kept as a fraction of a second.
        
        @param dt The Java Calendar object to convert.
        
        @return The corresponding chart time, or NoValue if dt is null.
    */
    public static double CTime(Calendar dt)
    {
        if (dt == null)
        {
            return Chart.NoValue;
        }

        // Calendar months are 0-based, while chartTime takes 1-12. Milliseconds are added as a
        // fraction of a second.
        return chartTime(dt.get(Calendar.YEAR), dt.get(Calendar.MONTH) + 1, dt.get(Calendar.DATE),
            dt.get(Calendar.HOUR_OF_DAY), dt.get(Calendar.MINUTE), dt.get(Calendar.SECOND)) + dt.get(
            Calendar.MILLISECOND) / 1000.0;
    }

    /*
        Convert an array of Java Calendar objects to an array of chart times.
        
        @param dt The array of Java Calendar objects to convert.
        
        @return The corresponding array of chart times.
    */
    public static double[] CTime(Calendar[] dt)
    {
        if (dt == null)
        {
            return null;
        }

        double[] ret = new double[dt.length];
        for (int i = 0; i < dt.length; ++i)
        {
            ret[i] = CTime(dt[i]);
        }

        return ret;
    }

    /*
        Same as CTime.
    */
    public static double[] CTime2(Date[] dt)
    {
        return CTime(dt);
    }

    /*
        Same as CTime.
    */
    public static double[] CTime2(Calendar[] dt)
    {
        return CTime(dt);
    }

    private static int daysBeforeYear(int y)
    {
        y--;
        // Days from year 1 to the start of year y in the Gregorian calendar. y = 2 gives 365, and
        // y = 5 gives 4 * 365 + 1 = 1461.
        return (y * 365 + (y / 4) - (y / 100) + (y / 400));
    }

    private static boolean isLeapYear(long y)
    {
        if (((y % 400) == 0) || (((y % 4) == 0) && ((y % 100) != 0)))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    private static int daysBeforeMonth(int year, int month)
    {
        // Cumulative day counts for a non-leap year, indexed by month - 1. A leap year adds one
        // day for every month after February.
        int[] daysBeforeMonth = new int[12];
        daysBeforeMonth[1] = 31;
        daysBeforeMonth[2] = 59;
        daysBeforeMonth[3] = 90;
        daysBeforeMonth[4] = 120;
        daysBeforeMonth[5] = 151;
        daysBeforeMonth[6] = 181;
        daysBeforeMonth[7] = 212;
        daysBeforeMonth[8] = 243;
        daysBeforeMonth[9] = 273;
        daysBeforeMonth[10] = 304;
        daysBeforeMonth[11] = 334;
        int ret = daysBeforeMonth[month - 1];
        if ((month > 2) && isLeapYear(year))
        {
            ++ret;
        }

        return ret;
    }

    /*
        Convert a chart time to a Java Date object. Fractions of a second are dropped.
        
        @param t The chart time.
        
        @return The corresponding Java Date object.
    */
    public static Date NTime(double t)
    {
        // Truncates toward zero, so fractions of a second are dropped.
        long t2 = (long)(t);
        long dateData = t2 / 86400;
        int timer = (int)(t2 % 86400);
        int second = timer % 60;
        timer /= 60;
        int minute = timer % 60;
        timer /= 60;
        int hour = timer % 24;
        // Estimates the year from the average Gregorian year length. An estimate one too low is
        // corrected below by a single step.
        int year = (int)(dateData / 365.2425) + 1;
        long julianDay = dateData - daysBeforeYear(year);
        if (isLeapYear(year))
        {
            if (julianDay >= 366)
            {
                ++year;
                julianDay -= 366;
            }

        }
        else
        {
            if (julianDay >= 365)
            {
                ++year;
                julianDay -= 365;
            }

        }

        int month = 1;
        // Finds the last month whose start is not after julianDay, so month stays within 1-12.
        while (month < 12)
        {
            if (julianDay < daysBeforeMonth(year, month + 1))
            {
                break;
            }

            ++month;
        }

        int day = (int)(julianDay - daysBeforeMonth(year, month)) + 1;

        // The GregorianCalendar uses the default time zone and 0-based months.
        Calendar g = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        return g.getTime();
    }

    /*
        Convert an array of chart times to an array of Java Date objects.
        
        @param t The array of chart times to convert.
        
        @return The corresponding array of Java Date objects.
    */
    public static Date[] NTime(double[] t)
    {
        Date[] ret = new Date[t.length];
        for (int i = 0; i < t.length; ++i)
        {
            ret[i] = NTime(t[i]);
        }

        return ret;
    }

    /*
        Same as NTime.
    */
    public static Date[] NTime2(double[] t)
    {
        return NTime(t);
    }

    /*
        Convert a Java Color to RalriTia color format.
        
        @param c The Color object.
        
        @return The color value, or Transparent if c is null or fully transparent.
    */
    public static int CColor(Color c)
    {
        // Java alpha counts opacity, while this format stores transparency in the top byte. Opaque
        // 255 becomes 0, and alpha 128 becomes 127 << 24. Fully clear colors map to Transparent.
        if ((c == null) || (c.getAlpha() == 0))
        {
            return Transparent;
        }

        return (255 - c.getAlpha()) << 24 | (c.getRed() << 16) | (c.getGreen() << 8) | c.getBlue();
    }

    /*
        Convert an array of Java Color objects to an array of color values.
        
        @param c The array of Java Color objects to convert.
        
        @return The corresponding array of color values.
    */
    public static int[] CColor(Color[] c)
    {
        if (c == null)
        {
            return null;
        }

        int[] ret = new int[c.length];
        for (int i = 0; i < c.length; ++i)
        {
            ret[i] = CColor(c[i]);
        }

        return ret;
    }

    /*
        Same as CColor.
    */
    public static int[] CColor2(Color[] c)
    {
        return CColor(c);
    }

    /*
        Convert a RalriTia color value to a Java Color object.
        
        @param c The color value.
        
        @return The corresponding Java Color object.
    */
    public static Color NColor(int c)
    {
        // Reverses CColor's alpha inversion. Transparent, 0xff000000, gives alpha 0.
        return new Color((c >> 16) & 255, (c >> 8) & 255, c & 255, 255 - ((c >> 24) & 255));
    }

    /*
        Convert an array of color values to an array of Java Color objects.
        
        @param c The array of color values to convert.
        
        @return The corresponding array of Java Color objects.
    */
    public static Color[] NColor(int[] c)
    {
        if (c == null)
        {
            return null;
        }

        Color[] ret = new Color[c.length];
        for (int i = 0; i < c.length; ++i)
        {
            ret[i] = NColor(c[i]);
        }

        return ret;
    }

    /*
        Same as NColor.
    */
    public static Color[] NColor2(int[] c)
    {
        return NColor(c);
    }

    /*
        Create a metal color.
        
        @param baseColor The base color.
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int metalColor(int baseColor, int angle)
    {
        // Folds the angle into 0 to 179 and rounds it to the nearest 45 degrees, giving 0 to 4.
        // For example, 90 gives 112 / 45 = 2, and 170 gives 192 / 45 = 4. The result is masked
        // with 3, so 4 wraps back to 0.
        int angle3 = ((MathUtil.mod(angle, 180) + 22) / 45) & 3;
        // Dispatches on the top 16 bits, which mark short color codes and palette references.
        // Ordinary ARGB colors fall through to the 4-bit packing below.
        switch (baseColor & ~0xffff)
        {
            case 0xfffe0000:
                // Already a short color code
                return 0xff800000 | (angle3 << 16) | 0xf000 | (baseColor & 0x7ff);

            case 0xffff0000:
            {
                // Palette color
                int paletteIndex = baseColor & 0xffff;
                // Palette index 0xffff yields Transparent rather than a metal color.
                if (paletteIndex == 0xffff)
                {
                    return Transparent;
                }

                // Palette entries below 0x8000 keep only their low 11 bits as a reference. Marker
                // 0xf800 tells resolveArgbColor to look the entry up in the DrawArea.
                if ((paletteIndex & 0x8000) == 0)
                {
                    return 0xff800000 | (angle3 << 16) | 0xf800 | (paletteIndex & 0x7ff);
                }

                // With bit 15 set, the low 16 bits are used as a plain color value below. That
                // value has a zero alpha byte.
                baseColor = paletteIndex & 0xffff;
                break;
            }
        }

        // Reduces the 8-bit alpha to 4 bits with rounding: (x + 8) / 17 maps 0 to 0, 0x80 to 8 and
        // 255 to 15. A result of 15 means fully transparent, so Transparent is returned.
        int alpha = (((baseColor >> 24) & 255) + 8) / 17;
        if (alpha == 15)
        {
            return Transparent;
        }

        // Uses 4 bits for each ARGB component
        return 0xff800000 | (angle3 << 16) | (alpha << 12) |
            ((((baseColor >> 16) & 255) + 8) / 17 << 8) |
            ((((baseColor >> 8) & 255) + 8) / 17 << 4) |
            (((baseColor & 255) + 8) / 17);
    }

    /*
        Create a metal color.
        
        @param c The Color object representing the base color.
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int metalColor(Color c, int angle)
    {
        return metalColor(CColor(c), angle);
    }

    /*
        Create a metal color with a vertical gradient.
        
        @param baseColor The base color.
        
        @return The requested color.
    */
    public static int metalColor(int baseColor)
    {
        return metalColor(baseColor, 90);
    }

    /*
        Create a metal color with a vertical gradient.
        
        @param c The Color object representing the base color.
        
        @return The requested color.
    */
    public static int metalColor(Color c)
    {
        return metalColor(c, 90);
    }

    /*
        Create a gold color.
        
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int goldColor(int angle)
    {
        return metalColor(0xffee44, angle);
    }

    /*
        Create a gold color with a vertical gradient.
        
        @return The requested color.
    */
    public static int goldColor()
    {
        return goldColor(90);
    }

    /*
        Create a silver color.
        
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int silverColor(int angle)
    {
        return metalColor(0xdddddd, angle);
    }

    /*
        Create a silver color with a vertical gradient.
        
        @return The requested color.
    */
    public static int silverColor()
    {
        return silverColor(90);
    }

    /*
        Create a brushed metal color.
        
        @param baseColor The base color.
        @param grain The grain density of the pattern (0 - 3).
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int brushedMetalColor(int baseColor, int grain, int angle)
    {
        // The grain goes in bits 18-19. It is masked to 2 bits, so 4 acts like 0.
        return metalColor(baseColor, angle) | ((grain & 3) << 18);
    }

    /*
        Create a brushed metal color.
        
        @param c The Color object representing the base color.
        @param grain The grain density of the pattern (0 - 3).
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int brushedMetalColor(Color c, int grain, int angle)
    {
        return brushedMetalColor(CColor(c), grain, angle);
    }

    /*
        Create a brushed metal color.
        
        @param baseColor The base color.
        @param grain The grain density of the pattern (0 - 3).
        
        @return The requested color.
    */
    public static int brushedMetalColor(int baseColor, int grain)
    {
        return brushedMetalColor(baseColor, grain, 90);
    }

    /*
        Create a brushed metal color.
        
        @param c The Color object representing the base color.
        @param grain The grain density of the pattern (0 - 3).
        
        @return The requested color.
    */
    public static int brushedMetalColor(Color c, int grain)
    {
        return brushedMetalColor(CColor(c), grain);
    }

    /*
        Create a brushed metal color.
        
        @param baseColor The base color.
        
        @return The requested color.
    */
    public static int brushedMetalColor(int baseColor)
    {
        return brushedMetalColor(baseColor, 2, 90);
    }

    /*
        Create a brushed metal color.
        
        @param c The Color object representing the base color.
        
        @return The requested color.
    */
    public static int brushedMetalColor(Color c)
    {
        return brushedMetalColor(CColor(c));
    }

    /*
        Create a brushed gold color.
        
        @param grain The grain density of the pattern (0 - 3).
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int brushedGoldColor(int grain, int angle)
    {
        return brushedMetalColor(0xffee44, grain, angle);
    }

    /*
        Create a brushed gold color.
        
        @param grain The grain density of the pattern (0 - 3).
        
        @return The requested color.
    */
    public static int brushedGoldColor(int grain)
    {
        return brushedGoldColor(grain, 90);
    }

    /*
        Create a brushed gold color.
        
        @return The requested color.
    */
    public static int brushedGoldColor()
    {
        return brushedGoldColor(2, 90);
    }

    /*
        Create a brushed silver color.
        
        @param grain The grain density of the pattern (0 - 3).
        @param angle The direction angle of the color gradient.
        
        @return The requested color.
    */
    public static int brushedSilverColor(int grain, int angle)
    {
        return brushedMetalColor(0xdddddd, grain, angle);
    }

    /*
        Create a brushed silver color.
        
        @param grain The grain density of the pattern (0 - 3).
        
        @return The requested color.
    */
    public static int brushedSilverColor(int grain)
    {
        return brushedSilverColor(grain, 90);
    }

    /*
        Create a brushed silver color.
        
        @return The requested color.
    */
    public static int brushedSilverColor()
    {
        return brushedSilverColor(2, 90);
    }

    /*
        Internally used only. Creates the fill for a metal color on the given DrawArea.
    */
    static int drawBrushedMetal(DrawArea d, int baseColor)
    {
        // Grain 0 is not in the switch, so the tightness passed on stays 0.
        int tightness = (baseColor >> 18) & 3;
        switch (tightness)
        {
            case 1:
                tightness = 24;
                break;

            case 2:
                tightness = 36;
                break;

            case 3:
                tightness = 48;
                break;
        }

        // The base color is in the low 16 bits and the angle code in bits 16-17, where 1 step is
        // 45 degrees. The grain is read from bits 18-19.
        return d.addBrushedTexture(d.baseColorGradient(Chart.brushedMetalPattern, null, resolveArgbColor(d, baseColor &
            0xffff), 45 * ((baseColor >> 16) & 3), 1.0, 0.0), tightness);
    }

    /*
        Resolve a short color code to ARGB format
        
        @param d A DrawArea object.
        @param baseColor The short color code.
        
        @return The requested color in ARGB format
    */
    private static int resolveArgbColor(DrawArea d, int baseColor)
    {
        // Alpha 0xf never comes from a real color here, because metalColor returns Transparent
        // instead. That frees it to mark palette or short-code references.
        int alpha = ((baseColor & 0xf000) >> 12);
        if (alpha == 0xf)
        {
            // Palette color
            if ((baseColor & 0x800) != 0)
            {
                return d.getARGBColor(0xffff0000 | (baseColor & 0x7ff));
            }
            else
            {
                return 0xfffe0000 | (baseColor & 0x7ff);
            }

        }

        int red = (baseColor & 0xf00) >> 8;
        int green = (baseColor & 0xf0) >> 4;
        int blue = (baseColor & 0xf);
        // Widens each 4-bit channel back to 8 bits by repeating the nibble. 0xe becomes 0xee, and
        // 0xf becomes 0xff.
        return ((alpha << 4) | alpha) << 24 | ((red << 4) | red) << 16 | ((green << 4) | green) <<
            8 | ((blue << 4) | blue);
    }

    /*
        Create a glass lighting effect.
        
        @param opacity The glare level (clamped to 0 - 3).
        @param globalOrientation The light direction (Left, Bottom, Right or others).
        @param lightness The lightness adjustment.
        
        @return The encoded effect.
    */
    public static int glassEffect(int opacity, int globalOrientation, int lightness)
    {
        int matchTab = 0;
        if (globalOrientation == Chart.Left)
        {
            matchTab = 1;
        }
        else if (globalOrientation == Chart.Bottom)
        {
            matchTab = 2;
        }
        else if (globalOrientation == Chart.Right)
        {
            matchTab = 3;
        }

        // Zero or negative lightness maps to 0-50. Positive lightness maps above 50, up to 4095.
        if (lightness <= 0)
        {
            lightness = MathUtil.clamp(0, -lightness, 50);
        }
        else
        {
            lightness = MathUtil.clamp(50, 50 + lightness, 4095);
        }

        // Opacity goes in bits 16-17 and the direction in bits 18-19. Lightness uses bits 0-11,
        // and the fixed flags mark the value as a glass effect.
        return (MathUtil.clamp(0, opacity, 3) + (matchTab << 2)) << 16 | 0x2000 | 0x1000 |
            0x100000 | 0x800000 | lightness;
    }

    /*
        Create a glass lighting effect.
        
        @return The encoded effect.
    */
    public static int glassEffect(int opacity, int globalOrientation)
    {
        return glassEffect(opacity, globalOrientation, 5);
    }

    /*
        Create a glass lighting effect.
        
        @return The encoded effect.
    */
    public static int glassEffect(int opacity)
    {
        return glassEffect(opacity, Chart.TopCenter, 5);
    }

    /*
        Create a glass lighting effect with default parameters.
        
        @return The encoded effect.
    */
    public static int glassEffect()
    {
        return glassEffect(3, Chart.TopCenter, 5);
    }

    /*
        Create a soft lighting effect, implemented as a glass effect with the
        light direction mapped from the given direction.
        
        @param globalOrientation The light direction.
        @param lightness The lightness adjustment.
        
        @return The encoded effect.
    */
    public static int softLighting(int globalOrientation, int lightness)
    {
        // These codes are not Left, Bottom or Right. glassEffect therefore gives them direction
        // code 0.
        int matchTab = 0;
        if (globalOrientation == Chart.Left)
        {
            matchTab = 6;
        }
        else if (globalOrientation == Chart.Bottom)
        {
            matchTab = 8;
        }
        else if (globalOrientation == Chart.Right)
        {
            matchTab = 4;
        }
        else
        {
            matchTab = 2;
        }

        return glassEffect(1, matchTab, lightness);
    }

    /*
        Create a soft lighting effect.
        
        @return The encoded effect.
    */
    public static int softLighting(int globalOrientation)
    {
        return softLighting(globalOrientation, 4);
    }

    /*
        Create a soft lighting effect with default parameters.
        
        @return The encoded effect.
    */
    public static int softLighting()
    {
        return softLighting(Chart.TopCenter, 4);
    }

    /*
        Encode a light intensity into 8 bits. Values up to 1 map to 0 - 100; larger values map above 100.
        
        @param intensity The light intensity value.
        
        @return The encoded value.
    */
    private static int encodeLightValue(double intensity)
    {
        if (intensity <= 1)
        {
            // Negative intensities are clamped to 0 before encoding.
            return (int)Math.round(Math.max(0, intensity) * 100);
        }
        else
        {
            // Intensities above 1 are compressed into 101 to 228, so any value fits in 8 bits. For
            // example, 1.5 gives 100 + round(128 - 85.33) = 143.
            return 100 + (int)Math.round(128 - 128 / intensity);
        }

    }

    /*
        Decode a value created by encodeLightValue.
        
        @param intensity The encoded value.
        
        @return The light intensity value.
    */
    private static double decodeLightValue(int intensity)
    {
        if (intensity <= 100)
        {
            return intensity / 100.0;
        }
        else
        {
            // Inverts the compression: 143 decodes to 128 / 85 = 1.506. The 0.1 floor keeps a code
            // of 228 or more from dividing by zero.
            return 128.0 / Math.max(0.1, 228 - intensity);
        }

    }

    /*
        Create a bar lighting effect.
        
        @param ambientStrength The ambient light intensity.
        @param diffuseStrength The diffuse light intensity.
        
        @return The encoded effect.
    */
    public static int barLighting(double ambientStrength, double diffuseStrength)
    {
        // Ambient goes in bits 0-7 and diffuse in bits 8-15, each encoded by encodeLightValue.
        return 0x10000000 | (encodeLightValue(diffuseStrength) << 8) | encodeLightValue(
            ambientStrength);
    }

    /*
        Create a bar lighting effect with default parameters.
        
        @return The encoded effect.
    */
    public static int barLighting()
    {
        return barLighting(0.75, 1.5);
    }

    /*
        Check if a value is a barLighting effect.
        
        @param lightingStyle The value to check.
        
        @return True if the value represents a barLighting effect.
    */
    static boolean isBarLighting(int lightingStyle)
    {
        // Bar lighting is marked by 1 in the top four bits. This keeps it apart from
        // cylinderEffect values, which use 2, 4 or 6 there.
        return (lightingStyle & 0xf0000000) == 0x10000000;
    }

    /*
        Decode a barLighting effect into gradient stops.
        
        @return A 4-element array of position/value pairs. The first pair uses the diffuse
        intensity and the second the ambient intensity, each scaled by imgSize * 1024. A negative
        imgSize blends the intensities.
    */
    static int[] barLightingValues(int lightingStyle, double imgSize)
    {
        double param = imgSize * 1024;
        double ambient = decodeLightValue(lightingStyle & 0xff);
        double diffuse = decodeLightValue((lightingStyle >> 8) & 0xff);

        // A negative imgSize is a flag. Its magnitude is still used as the scale after the sign is
        // dropped.
        if (param < 0)
        {
            param = -param;
            // The order matters here. diffuse is blended from the already updated ambient, not the
            // original one. With ambient 0.75 and diffuse 1.5, ambient becomes 1.0 and diffuse
            // becomes 1.25.
            ambient = (ambient * 2 + diffuse) / 3;
            diffuse = (ambient + diffuse) / 2;
        }

        int[] ret = new int[4];
        // Only entries 1, 2 and 3 are set. Entry 0 stays 0, so the first stop is at position 0
        // with the diffuse value, and the second is at 256 with the ambient value.
        ret[1] = (int)Math.round(diffuse * param);
        ret[2] = 256;
        ret[3] = (int)Math.round(ambient * param);
        return ret;
    }

    /*
        Create a cylinder lighting effect.
        
        @param shadingMode The shading mode, which selects the cylinder orientation.
        @param ambientX The ambient light intensity.
        @param ambientY The diffuse light intensity.
        @param ambientZ The specular light intensity.
        @param shiness The specular exponent (clamped to 1 - 32).
        
        @return The encoded effect.
    */
    public static int cylinderEffect(int shadingMode, double ambientX, double ambientY, double ambientZ, int shiness)
    {
        int lightStyle;
        switch (shadingMode)
        {
            case Chart.LocalGradientShading:
            case Chart.RingShading:
                lightStyle = 0x40000000;
                break;

            case Chart.ConcaveShading:
            case Chart.RoundedEdgeShading:
                lightStyle = 0x20000000;
                break;

            default:
                lightStyle = 0x60000000;
                break;
        }

        // Layout is ambient in bits 0-7, diffuse in bits 8-15, specular in bits 16-23 and exponent
        // - 1 in bits 24-28. The orientation flag sits in bits 29-30. Shiness 8 stores 7, and
        // decodeLightingParams adds the 1 back.
        return lightStyle | encodeLightValue(ambientX) | (encodeLightValue(ambientY) << 8) | (encodeLightValue(
            ambientZ) << 16) | (MathUtil.clamp(0, shiness - 1, 31) << 24);
    }

    /*
        Create a cylinder lighting effect with default intensities.
        
        @param shadingMode The shading mode.
        
        @return The encoded effect.
    */
    public static int cylinderEffect(int shadingMode)
    {
        return Chart.cylinderEffect(shadingMode, 0.5, 0.5, 0.75, 8);
    }

    /*
        Create a cylinder lighting effect with default parameters.
        
        @return The encoded effect.
    */
    public static int cylinderEffect()
    {
        return Chart.cylinderEffect(Chart.RoundedEdgeNoGlareShading, 0.5, 0.5, 0.75, 8);
    }

    /*
        Check if a value is a cylinderEffect.
        
        @param lightingStyle The value to check.
        
        @return True if the value is from cylinderEffect.
    */
    static boolean isCylinderEffect(int lightingStyle)
    {
        // A barLighting value only has bit 28 set, so the 0xe0000000 test keeps it out. The
        // positive check also rejects values with bit 31 set, such as colors.
        return (lightingStyle > 0) && ((lightingStyle & 0xe0000000) != 0);
    }

    /*
        Return the orientation code of a cylinderEffect.
        
        @param cylinderEffectStyle The value returned by cylinderEffect.
        
        @return 4, 8 or 5.
    */
    static int cylinderDivisions(int cylinderEffectStyle)
    {
        // The decode must stay in step with the lightStyle values chosen in cylinderEffect.
        // Anything other than 0x20000000 and 0x40000000, including 0x60000000, gives 5.
        switch (cylinderEffectStyle & 0xe0000000)
        {
            case 0x20000000:
                return 4;

            case 0x40000000:
                return 8;

            default:
                return 5;
        }
    }

    /*
        Create the Phong shading table for cylinderEffect.
        
        @return Pairs of position (0 - 256) and intensity (1024 = 1), or null if the size is zero.
    */
    static int[] phongShadingTable(int ambientColor, int numCol, int numRow)
    {
        // c = a + d * cos(theta) + s * (2 * cos(theta) * cos(theta) - 1) ^ power, where the specular
        // part only applies if cos(theta) > 0.707
        // c: resulting intensity
        // a: ambient intensity
        // d: diffuse intensity
        // s: specular intensity
        // theta: angle between the light direction and the surface normal
        int dotprod = numCol * numCol + numRow * numRow;
        // A zero size has no direction, so there is no table and callers get null.
        if (dotprod == 0)
        {
            return null;
        }

        double step = Math.sqrt(dotprod);
        // Uses at least 16 steps, and about two steps per unit of the gradient length. A 3 x 4
        // size gives length 5, so 16 steps.
        int steps = Math.max(16, 2 * ((int)Math.ceil(step)));
        // Shrinks the table once it would exceed 128 steps. For example, 300 steps becomes 300 /
        // (1 + 2) = 100, while 100 steps stays 100 / (1 + 0) = 100.
        int steps2 = steps / (1 + steps / 128); // reduce array size if steps is too large
        double dy = numRow / step;
        double dx = numCol / step;

        double intStep = 2.0 / steps2;
        double amb = decodeLightValue(ambientColor & 0xff) ;
        double diff = decodeLightValue((ambientColor >> 8) & 0xff) ;
        double spec = decodeLightValue((ambientColor >> 16) & 0xff) ;
        int specPower = ((ambientColor >> 24) & 0x1f) + 1;
        int[] ret = new int[(steps2 + 1) * 2];
        for (int i = 0; i <= steps2; ++i)
        {
            // a runs from 1 down to -1 across the table, and b is the matching sine. Together they
            // sweep the surface normal across the half cylinder.
            double a = 1 - intStep * i;
            // Rounding can push a * a slightly above 1. MathUtil.sqrt is used so the root of a
            // tiny negative number does not break the table.
            double b = MathUtil.sqrt(1.0 - a * a);
            double y0 = dy * a + dx * b;
            double y = amb;
            if (y0 > 0)
            {
                y += diff * y0;
                // The specular term is added only when the angle is under about 45 degrees. At
                // that point 2 * y0 * y0 - 1 is positive, so the power stays non-negative.
                if (y0 > 0.707)
                {
                    y += spec * Math.pow(2 * y0 * y0 - 1, specPower);
                }

            }

            // Positions run from 0 to 256, evenly spaced over steps2 intervals. Intensities are
            // fixed point, with 1024 standing for 1.0.
            ret[i * 2] = (i * 256 / steps2);
            ret[i * 2 + 1] = (int)Math.round(y * 1024);
        }

        return ret;
    }

    /*
        Create a Phong lighting effect.
        
        @param ambientX The ambient light intensity.
        @param ambientY The diffuse light intensity.
        @param ambientZ The specular light intensity.
        @param shiness The specular exponent.
        
        @return The encoded effect.
    */
    public static int phongLighting(double ambientX, double ambientY, double ambientZ, int shiness)
    {
        return cylinderEffect(Chart.RoundedEdgeNoGlareShading, ambientX, ambientY, ambientZ, shiness);
    }

    /*
        Create a Phong lighting effect with default parameters.
        
        @return The encoded effect.
    */
    public static int phongLighting()
    {
        return phongLighting(0.5, 0.5, 0.75, 8);
    }

    /*
        Decode the lighting parameters of a cylinderEffect.
        
        @param lightingStyle The encoded effect.
        
        @return A 4-element array: ambient, diffuse and specular intensities and the specular exponent.
    */
    static double[] decodeLightingParams(int lightingStyle)
    {
        double[] ret = new double[4];
        ret[0] = decodeLightValue(lightingStyle & 0xff);
        ret[1] = decodeLightValue((lightingStyle >> 8) & 0xff);
        ret[2] = decodeLightValue((lightingStyle >> 16) & 0xff);
        // Adds back the 1 that cylinderEffect subtracted, so the exponent is 1 to 32.
        ret[3] = ((lightingStyle >> 24) & 0x1f) + 1;
        return ret;
    }

    /*
        Counter for getUniqueId.
    */
    private static int uniqueIdCounter = 0;

    /*
        Get a unique ID.
        
        @return A unique ID.
    */
    public static synchronized int getUniqueId()
    {
        // Synchronized so that concurrent callers never get the same ID.
        return ++uniqueIdCounter;
    }

    /*
        Binary search a sorted array of dates.
        
        @param a The sorted array to search in.
        @param d The date to search for.
        
        @return -1 if the array is null or empty; the index if found; 0 if before the first entry;
        a.length - 1 if after the last entry; otherwise the index interpolated by time between the 
        two adjacent entries.
    */
    public static double bSearch(Date[] a, Date d)
    {
        if ((a == null) || (a.length == 0))
        {
            return -1;
        }

        // Arrays.binarySearch needs a sorted array. With duplicates, any matching index may be
        // returned. A miss returns -(insertion point) - 1, which the complement below undoes.
        int index = Arrays.binarySearch(a, d);
        if (index >= 0)
        {
            // d is equal to an element in the array
            return index;
        }
        else
        {
            // d does not match any element in the array, and index is insertion point
            index = ~index;
            // Values past either end clamp to the first or last index rather than extrapolating.
            if (index >= a.length)
            {
                return a.length - 1;
            }
            else if (index == 0)
            {
                return index;
            }
            else
            {
                // Interpolates by time between the neighbours. For neighbours 10 and 20 at index 0
                // and 1, searching 15 gives 1 - 5 / 10 = 0.5.
                return index - (double)(a[index].getTime() - d.getTime()) / (a[index].getTime() - a[index - 1].getTime());
            }

        }

    }

    /*
        Binary search a sorted array of values.
        
        @param a The sorted array to search in.
        @param v The value to search for.
        
        @return -1 if the array is null or empty; the index if found; 0 if before the first entry;
        a.length - 1 if after the last entry; otherwise the index interpolated between the two 
        adjacent entries.
    */
    public static double bSearch(double[] a, double v)
    {
        if ((a == null) || (a.length == 0))
        {
            return -1;
        }

        int index = Arrays.binarySearch(a, v);
        if (index >= 0)
        {
            // v is equal to an element in the array
            return index;
        }
        else
        {
            // v does not match any element in the array, and index is insertion point
            index = ~index;
            if (index >= a.length)
            {
                return a.length - 1;
            }
            else if (index == 0)
            {
                return index;
            }
            else
            {
                // Example: a = {10, 20} and v = 15 gives index 1, so 1 - (20 - 15) / (20 - 10) =
                // 0.5.
                return index - (a[index] - v) / (a[index] - a[index - 1]);
            }

        }

    }

    /*
        Binary search a sorted array of strings.
        
        @param a The sorted array to search in.
        @param s The string to search for.
        
        @return -1 if the array is null or empty; the index if found; 0 if before the first entry;
        a.length - 1 if after the last entry; otherwise the insertion point minus 0.5.
    */
    public static double bSearch(String[] a, String s)
    {
        if ((a == null) || (a.length == 0))
        {
            return -1;
        }

        int index = Arrays.binarySearch(a, s);
        if (index >= 0)
        {
            // s is equal to an element in the array
            return index;
        }
        else
        {
            // s does not match any element in the array, and index is insertion point
            index = ~index;
            if (index >= a.length)
            {
                return a.length - 1;
            }
            else if (index == 0)
            {
                return index;
            }
            else
            {
                // Strings cannot be interpolated, so a miss between two entries reports the
                // midpoint.
                return index - 0.5;
            }

        }

    }

    /*
        Create a slice of an array. Returns an empty array if the range is empty.
        
        @param array The array to slice.
        @param fromEntry The starting position of the range.
        @param count The number of elements in the range.
        
        @return The sliced array.
    */
    public static Object arraySlice(Object array, int fromEntry, int count)
    {
        int array_len = Array.getLength(array);
        // The start is clamped to 0. The count is cut to what remains, and it never goes below 0.
        int firstElement = Math.max(0, fromEntry);
        int numElement = Math.max(0, Math.min(count, array_len - firstElement));
        // The new array keeps the input's component type, so primitive arrays come back as the
        // same primitive type.
        Object ret = Array.newInstance(array.getClass().getComponentType(), numElement);
        if (numElement > 0)
        {
            System.arraycopy(array, firstElement, ret, 0, numElement);
        }

        return ret;
    }

    /*
        Join the entries of an iterator by their toString methods.
        
        @param iter The iterator.
        @param delimiter The delimiter string.
        
        @return The concatenated string.
    */
    public static String stringJoin(Iterator iter, String delimiter)
    {
        // A null or empty iterator gives an empty string.
        if ((iter == null) || !iter.hasNext())
        {
            return "";
        }

        // For null delimiter, just uses the empty string.
        if (delimiter == null)
        {
            delimiter = "";
        }

        // Appends the iterator entries
        StringBuffer ret = new StringBuffer();
        while (true)
        {
            ret.append(iter.next().toString());
            // The delimiter goes only between entries, never after the last one.
            if (iter.hasNext())
            {
                ret.append(delimiter);
            }
            else
            {
                break;

            }
        }

        return ret.toString();
    }

    /*
        Join a collection of objects by their toString methods.
        
        @param col The collection.
        @param delimiter The delimiter string.
        
        @return The concatenated string.
    */
    public static String stringJoin(Collection col, String delimiter)
    {
        return (col == null) ? "" : stringJoin(col.iterator(), delimiter);
    }

    /*
        Join an array of strings.
        
        @param array The array.
        @param delimiter The delimiter string.
        
        @return The concatenated string.
    */
    public static String stringJoin(String[] array, String delimiter)
    {
        // A null array gives an empty string, the same as an empty collection.
        return (array == null) ? "" : stringJoin(Arrays.asList(array), delimiter);
    }
}
