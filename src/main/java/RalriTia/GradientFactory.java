package RalriTia;

//
// Factory for creating linear gradients. The gradients are written as SVG
// linearGradient elements.
class GradientFactory extends PatternBase {

    /**
     * Create a linear gradient from (x1, y1) to (x2, y2). The gradient is defined by
     * the colour stops parameter, which is an array of position/colour pairs. The
     * format of this array is position1, colour1, position2, colour2, ..., where the
     * colour includes its transparency. Set the wrap parameter to true to repeat the
     * gradient.
     */
    GradientFactory(Canvas c, double x1, double y1, double x2, double y2, int[] colorStops, boolean wrap) {
        // The half-pixel shift puts the end points on pixel centres.
        c.addDefinition(buildGradientFromInts(getTimestamp(), x1 + 0.5, y1 + 0.5, x2 + 0.5, y2 + 0.5, colorStops, wrap));
    }

    static String buildGradientFromInts(long timestamp, double x1, double y1, double x2, double y2, int[] colorStops, boolean wrap) {
        return buildGradient(timestamp, x1, y1, x2, y2, toDoubleArray(colorStops), wrap);
    }

    static String buildGradient(long timestamp, double x1, double y1, double x2, double y2, double[] colorStops, boolean wrap) {
        // Without stops there is no definition, and the caller gets null.
        if (colorStops == null)
            return null;
        DrawOptions ret = new DrawOptions();
        writeGradientHeader(ret, timestamp, x1, y1, x2, y2, wrap);
        writeStops(ret, colorStops);
        return ret.toString();
    }

    // Write the opening of the linearGradient element with its direction and
    // spread method.
    static void writeGradientHeader(DrawOptions result, long timestamp, double x1, double y1, double x2, double y2, boolean wrap) {
        result.startElementWithId("linearGradient", timestamp);
        result.setDoubleAttrValue("x1", x1).setDoubleAttrValue("y1", y1)
                .setDoubleAttrValue("x2", x2).setDoubleAttrValue("y2", y2);
        // With repeat the gradient tiles beyond its end points; with pad the end colours extend
        // outward.
        result.setAttr("spreadMethod", wrap ? "repeat" : "pad");

        // Explicitly set user space
        result.setAttr("gradientUnits", "userSpaceOnUse");
    }

    // Write the opening of the radialGradient element centred at (cx, cy). The radius is radiusX;
    // an elliptical gradient is the circle scaled in y by radiusY / radiusX about the centre.
    static void writeRadialHeader(DrawOptions result, long timestamp, int cx, int cy, int radiusX, int radiusY, boolean wrap) {
        result.startElementWithId("radialGradient", timestamp);
        result.setIntAttr("cx", cx).setIntAttr("cy", cy).setIntAttr("r", radiusX);
        if (radiusX != radiusY) {
            double ratio = (double) radiusY / radiusX;
            result.setAttr("gradientTransform", new StringBuffer("matrix(1 0 0 ").append(MathUtil.formatNumber(ratio))
                    .append(" 0 ").append(MathUtil.formatNumber(cy * (1 - ratio))).append(")").toString());
        }
        result.setAttr("spreadMethod", wrap ? "repeat" : "pad");
        result.setAttr("gradientUnits", "userSpaceOnUse");
    }

    static void writeStopsFromInts(DrawOptions result, int[] stops) {
        writeStops(result, toDoubleArray(stops));
    }

    // Write colour stop information to the output stream
    private static void writeStops(DrawOptions result, double[] stops) {
        // stops is an array of (position, colour) pairs
        for (int i = 0; i < stops.length; i += 2) {
            // Going through long keeps the low 32 bits. So 4278190080 held as a double becomes
            // 0xff000000 rather than clamping to Integer.MAX_VALUE. The stops array needs an even
            // length.
            int thisColour = (int) (long) stops[i + 1];
            //
            // A transparent stop takes the colour of the neighbouring stops, keeping
            // its transparency.
            //
            if (thisColour == 0xff000000) {
                // A fully transparent stop becomes up to two zero-opacity stops that carry the RGB
                // of the neighbouring stops, so only opacity changes across it.
                int prevColour;
                if ((i > 1) && ((prevColour = (int) (long) stops[i - 1]) != 0xff000000)) {
                    // Create an extra stop point to get the same colour as the previous stop.
                    writeStop(result, stops[i] / 2.56, thisColour | (prevColour & 0xffffff));
                }

                // This stop is placed 0.001 percent later so it follows the stop that carries the
                // previous colour.
                if (((i + 3) < stops.length) && ((prevColour = (int) (long) stops[i + 3]) != 0xff000000)) {
                    // Create an extra stop point to get the same colour as the next stop.
                    writeStop(result, stops[i] / 2.56 + 0.001, thisColour | (prevColour & 0xffffff));
                }
            } else {
                // Positions run from 0 to 256. Example: 128 gives 50 here and an SVG offset of 0.5
                // once divided by 100.
                writeStop(result, stops[i] / 2.56, thisColour);
            }
        }
    }

    private static void writeStop(DrawOptions result, double offset, int colour) {
        // The top byte holds transparency and is inverted to opacity; & 0xff undoes sign
        // extension. Top byte 0x00 gives 1, 0xff gives 0, and 0x80 gives 127/255, about 0.5.
        writeStopWithOpacity(result, offset, (colour & 0xffffff),
                (double) ((255 - (colour >> 24)) & 0xff) / (double) 0xFF);
    }

    static void writeStopWithOpacity(DrawOptions result, double offset, int colour, double alpha) {
        // Offset and colour of the stop
        result.startTag("stop").setFixedAttr("offset", offset / 100, 6).setAttr("stop-color",
                new StringBuffer("#").append(MathUtil.toHex(colour, 6)).toString());

        // Opacity only if not fully opaque
        if (alpha < 1) {
            result.setFixedAttr("stop-opacity", alpha, 3);
        }

        result.endElement();
    }

    private static double[] toDoubleArray(int[] b) {
        double result[] = new double[b.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = b[i];
        }
        return result;
    }

    void draw(Canvas c, DrawOptions result, long timestamp, String alpha) {
        drawWithTransform(c, result, timestamp, alpha, "linearGradient", "gradientTransform");
    }
}
