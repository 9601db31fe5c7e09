package RalriTia;

import java.util.Collections;
import java.util.Vector;

/// <summary>
/// A Pie Chart.
/// </summary>
public class PieChart extends BaseChart {
    /**
     * Stays null until setData receives a non-empty array, and every drawing step returns early
     * while it is null.
     */
    private Sector[] sectors = null;
    /**
     * Each entry is an ExplodeGroup, applied in insertion order after the sectors are laid out, so
     * two groups covering the same sector add their offsets together.
     */
    private Vector explodeGroups = new Vector();

    private int centerX;
    private int centerY;
    private int radius;
    private int innerRadius;
    private double startAngle;
    private double angle3D;
    private double depth3D;
    private double[] explodeOffsets = null;
    private boolean flat3D;

    private DataLabelStyle labelStyle = new DataLabelStyle();

    private int labelPos;
    private int labelMode;
    private int labelMinY;
    private int labelMaxY;
    private int joinLineColor;
    private int joinLineWidth;
    private int lineColor;
    private int sectorStyle;
    private int sectorShape;

    /**
     * Despite its name this only computes each sector's share of the pie and stores it in gap; the
     * drawing itself is done in prepareData.
     */
    private void drawChart() {
        if (sectors == null)
            return;

        // Obtain the sum of all valid sector values
        double sum = 0;
        int i;
        // NoValue marks a missing value, as set by setData; such sectors add nothing to the total.
        for (i = 0; i < sectors.length; ++i) {
            // Ignore sectors with undefined values
            if (sectors[i].limit != Chart.NoValue)
                sum += Math.abs(sectors[i].limit);
        }

        // Set the sector gaps to indicate what proportion of the chart each sector occupies.
        for (i = 0; i < sectors.length; ++i) {
            // With values {0, 0, 0} every sector gets 1/3, so the pie is still drawn; missing
            // values also count toward that equal split.
            if (sum == 0)
                // All sectors have zero size - make each sector have equal size
                sectors[i].gap = 1.0 / sectors.length;
            else if (sectors[i].limit != Chart.NoValue)
                // The proportion is based on the absolute value of the sector
                sectors[i].gap = Math.abs(sectors[i].limit) / sum;
            else
                // Sector value undefined - gap is zero
                sectors[i].gap = 0;
        }
    }

    /**
     * Angles here are in radians; a negative vstartAngle means counter-clockwise layout and its
     * magnitude is the start angle.
     */
    private void layoutSectors(double vstartAngle) {
        // Consider the following pie chart parameters:
        //    radius: The horizontal radius of the top ellipse representing the pie.
        //    innerRadius: The horizontal radius of the inner ellipse representing the donut.
        //    angle3D: The 3D angle (in degree). Unless flat3D is set, the vertical radius of the top ellipse is
        //             equal to the cosine of this angle times the horizontal radius.
        //    depth3D: The thickness of the donut in pixels.

        double beta; // The 3D angle in radians
        int xradius; // Horizontal radius of top ellipse
        int yradius; // Vertical radius of top ellipse
        int xradius2; // Horizontal radius of inner ellipse
        int yradius2; // Vertical radius of inner ellipse

        // In flat 3D mode the top ellipse stays a circle and angle3D sets the direction of the
        // depth offset; otherwise the depth points straight down and the view angle squashes the
        // ellipse.
        if (this.flat3D) {
            beta = Math.toRadians(this.angle3D); // 3D Angle in radian
            xradius = this.radius;
            yradius = this.radius;
            xradius2 = this.innerRadius;
            yradius2 = this.innerRadius;
        } else {
            // With beta = PI, sin is about 0 and cos is -1, so the depth offset is purely
            // vertical: depth 10 gives depthX 0 and depthY -10.
            beta = Math.PI; // 3D Angle in radian
            // Example: angle3D 45 with radius 100 gives vratio of about 0.707 and yradius 70; the
            // int cast truncates.
            double vratio = Math.abs(Math.cos(Math.toRadians(this.angle3D)));
            xradius = this.radius;
            yradius = (int)(this.radius * vratio);
            xradius2 = this.innerRadius;
            yradius2 = (int)(this.innerRadius * vratio);
        }

        double sinbeta = Math.sin(beta);
        double cosbeta = Math.cos(beta);
        int depthX = (int)Math.round(this.depth3D * sinbeta);
        int depthY = (int)Math.round(this.depth3D * cosbeta);

        double startAngle = 0;
        double endAngle = 0;

        // setStartAngle stores counter-clockwise starts as negative values, which is how the
        // direction reaches this method.
        boolean clockwise = vstartAngle >= 0;
        vstartAngle = Math.abs(vstartAngle);

        if (this.sectors != null) {
            // Compute the sector boundaries and layout the sector. The angles are in beta coordinates.
            for (int i = 0; i < this.sectors.length; ++i) {
                // Compute the end angle from the proportion size of the sector
                startAngle = endAngle;
                // Each sector spans at least 1E-09 rad, so a zero-share sector still has distinct
                // start and end angles, and at most a full turn. A share of 0.25 gives PI/2.
                endAngle = startAngle + MathUtil.clamp(1E-09,  2 * this.sectors[i].gap * 3.141592653589793, 2 * 3.141592653589793 );

                int expansionX = 0;
                int expansionY = 0;
                // Per-sector offsets reuse the depth direction, so an offset of 10 with beta = PI
                // shifts the center by 0 horizontally and -10 vertically; sectors past the end of
                // the array get no offset.
                if ((this.explodeOffsets != null) && (i < this.explodeOffsets.length)) {
                    expansionX = (int)Math.round(this.explodeOffsets[i] * sinbeta);
                    expansionY = (int)Math.round(this.explodeOffsets[i] * cosbeta);
                }

                // Lay out the sector in the chosen direction
                if (clockwise)
                    this.sectors[i].configure(this.centerX - expansionX, this.centerY + expansionY, xradius, yradius,
                        xradius2, yradius2, StringUtil.normalizeAngle(startAngle + vstartAngle),
                        StringUtil.normalizeAngle(endAngle + vstartAngle), depthX + expansionX, depthY + expansionY, beta,
                        (this.explodeOffsets != null) && (this.explodeOffsets.length > 0));
                else
                    this.sectors[i].configure(this.centerX - expansionX, this.centerY + expansionY, xradius, yradius,
                        xradius2, yradius2, StringUtil.normalizeAngle(-endAngle - vstartAngle),
                        StringUtil.normalizeAngle(-startAngle - vstartAngle), depthX + expansionX, depthY + expansionY, beta,
                        (this.explodeOffsets != null) && (this.explodeOffsets.length > 0));
            }
        }

        // Explosion moves sector centers set by configure above, so it has to run after the layout
        // loop.
        if ((this.sectors == null) || (this.explodeGroups == null) || (this.sectors.length == 0))
            return;

        // Explode the sector groups
        for (int i = 0; i < this.explodeGroups.size(); ++i) {
            ExplodeGroup exp = (ExplodeGroup)this.explodeGroups.get(i);

            // A gap of -1 means a quarter of the horizontal radius, so radius 100 gives 25; a zero
            // or negative result skips the group.
            int gap = exp.gap == -1 ? xradius / 4 : exp.gap;
            if (gap <= 0)
                continue;

            // Vertical movement is scaled by the ellipse ratio so exploded sectors follow the
            // squashed top ellipse; a zero radius falls back to 1.
            double radiusRatio = (xradius != 0) ? (double)yradius / xradius : 1.0;
            // The group from the no-argument setExplode is (-1, -1) and explodes every sector on
            // its own, each along its own mid angle.
            if ((exp.first == -1) && (exp.last == -1)) {
                for (int i2 = 0; i2 < this.sectors.length; ++i2) {
                    this.spreadLabels(i2, i2, gap, radiusRatio);
                }
            } else
                this.spreadLabels(exp.first, exp.last, gap, radiusRatio);
        }
    }

    /**
     * Moves sectors first..last outward along the group's mid angle; the range wraps past the last
     * sector when last < first.
     */
    private void spreadLabels(int first, int last, int gap, double radiusRatio) {
        // A group that covers the whole pie is not exploded.
        first = MathUtil.clamp(0, first, this.sectors.length - 1);
        last = MathUtil.clamp(0, last, this.sectors.length - 1);
        // first - last == 1 is a wrapped range such as (3, 2) that also covers the whole pie.
        if (((first == 0) && (last == this.sectors.length - 1)) || (first - last == 1))
            return;

        double midAngle;
        // Counter-clockwise layout mirrors the angles, so the group's angular start is the last
        // sector's start and its end is the first sector's end.
        if (this.startAngle < 0)
            midAngle = StringUtil.midAngle(this.sectors[last].startAngle, this.sectors[first].endAngle);
        else
            midAngle = StringUtil.midAngle(this.sectors[first].startAngle, this.sectors[last].endAngle);
        // Example: gap 25 at a mid angle of PI/2 gives lineX 25 and lineY 0, a purely horizontal
        // move.
        int lineX = (int)Math.round(gap * Math.sin(midAngle));
        int lineY = (int)MathUtil.round(gap * Math.cos(midAngle) * radiusRatio);

        // Unwrapping lets a single ascending loop walk a range such as (4, 1) over five sectors as
        // 4, 0, 1 through the modulo below.
        if (last < first)
            last += this.sectors.length;
        for (int i = first; i <= last; ++i) {
            Sector s = this.sectors[i % this.sectors.length];
            s.centerX = s.centerX + lineX;
            // Subtracting lineY moves the sector up on screen when the cosine of the mid angle is
            // positive.
            s.centerY = s.centerY - lineY;
        }
    }

    /// <summary>
    /// For InternalUse Only. Substitute the format placeholders with the actual data of a sector.
    /// </summary>
    /// <param name="i">The sector index.</param>
    /// <param name="formatString">The format string.</param>
    /// <param name="mode">The text mode of the template.</param>
    /// <returns>The formatted string.</returns>
    String formatSectorText(int i, String formatString, int mode)
    {
        // Each tag in the template is replaced with data of sector i; unrecognized tags go to the
        // shared extra-field handling with no data set index.
        TextTemplate result = new TextTemplate(formatString, mode);
        String tag = null;

        Sector et = this.sectors[i];
        while ((tag = result.parseTag()) != null) {
            if (tag.equals("label") || tag.equals("dataSetName"))
                result.setTagEnd(et.label);
            else if (tag.equals("value"))
                result.setTagEnd(formatter.format(result.getValue(), et.limit));
            else if (tag.equals("percent")) {
                // Remember that percent is multiplied by 100
                String tvString = result.getValue();
                // Percentages default to 2 decimal places when the tag gives no format.
                if (MathUtil.isEmpty(tvString))
                    tvString = "2";
                // gap holds a share between 0 and 1, so a share of 0.125 prints as 12.50.
                result.setTagEnd(formatter.format(tvString, et.gap * 100));
            } else if (tag.equals("sector") || tag.equals("dataSet"))
                result.setTagEnd(formatter.format(result.getValue(), i));
            else
                addExtraFieldFromTemplate(result, formatter, -1, i, tag);
        }

        return result.substitute(formatter);
    }

    /// <summary>
    /// Create a new pie chart with the given size and style.
    /// </summary>
    /// <param name="width">The width of the pie chart in pixels.</param>
    /// <param name="height">The height of the pie chart in pixels.</param>
    /// <param name="bgColor">The background color of the pie chart.</param>
    /// <param name="edgeColor">The edge color of the pie chart.</param>
    /// <param name="raisedEffect">The raised effect of the background.</param>
    public PieChart(int width, int height, int bgColor, int edgeColor, int raisedEffect) {
        // Defaults assume a 300 x 200 canvas; callers usually override them with setPieSize.
        setPieSize(150, 100, 70);
        // set3D reads height for its default depth, but with depth 0 that default never runs, so
        // calling it before setSize is harmless here.
        set3D(0);
        this.startAngle = 0;
        // The -1 values below are placeholders that layoutPlot replaces with mode-dependent
        // defaults.
        this.labelPos = -1;
        this.labelMode = 1;
        this.labelMinY = -1;
        this.labelMaxY = -1;
        // layoutPlot later replaces this -1 with a border color chosen by label mode.
        this.labelStyle.borderColor = -1;
        this.joinLineColor = -1;
        this.joinLineWidth = 1;
        this.lineColor = Chart.SameAsMainColor;
        this.sectorStyle = 1;
        this.sectorShape = 0;
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    /// <summary>
    /// Create a new pie chart with the given size and style.
    /// </summary>
    /// <param name="width">The width of the pie chart in pixels.</param>
    /// <param name="height">The height of the pie chart in pixels.</param>
    /// <param name="bgColor">The background color of the pie chart.</param>
    /// <param name="edgeColor">The edge color of the pie chart.</param>
    public PieChart(int width, int height, int bgColor, int edgeColor) {
        this(width, height, bgColor, edgeColor, 0);
    }

    /// <summary>
    /// Create a new pie chart with the given size and style.
    /// </summary>
    /// <param name="width">The width of the pie chart in pixels.</param>
    /// <param name="height">The height of the pie chart in pixels.</param>
    /// <param name="bgColor">The background color of the pie chart.</param>
    public PieChart(int width, int height, int bgColor) {
        this(width, height, bgColor, Chart.Transparent, 0);
    }

    /// <summary>
    /// Create a new pie chart with the given size and style.
    /// </summary>
    /// <param name="width">The width of the pie chart in pixels.</param>
    /// <param name="height">The height of the pie chart in pixels.</param>
    public PieChart(int width, int height) {
        this(width, height, Chart.BackgroundColor, Chart.Transparent, 0);
    }

    /// <summary>
    /// Set the size (and shape) of the donut.
    /// </summary>
    /// <param name="centerX">The horizontal coordinate of the center of the donut.</param>
    /// <param name="centerY">The vertical coordinate of the center of the donut.</param>
    /// <param name="xRadius">The outer radius of the donut.</param>
    /// <param name="yRadius">The inner radius of the donut.</param>
    public void setDonutSize(int centerX, int centerY, int xRadius, int yRadius) {
        // Larger value becomes the outer radius, so the argument order does not matter.
        int tempRadius;

        // Ensure xRadius >= yRadius
        if (yRadius > xRadius) {
            //Swap the two values
            tempRadius = xRadius;
            xRadius = yRadius;
            yRadius = tempRadius;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        // The outer radius is at least 1 and the inner at least 0, so a negative or zero size
        // never reaches layout.
        this.radius = Math.max(1, xRadius);
        this.innerRadius = Math.max(0, yRadius);
    }


    /// <summary>
    /// Set the size of the pie.
    /// </summary>
    /// <param name="centerX">The horizontal coordinate of the center of the pie.</param>
    /// <param name="centerY">The vertical coordinate of the center of the pie.</param>
    /// <param name="radius">The radius of the pie.</param>
    public void setPieSize(int centerX, int centerY, int radius) {
        // An inner radius of 0 turns the donut into a solid pie.
        this.setDonutSize(centerX, centerY, radius, 0);
    }


    /// <summary>
    /// Set the pie chart to 3D and specify the depth (thickness) of the pie chart.
    /// </summary>
    /// <param name="depth">The 3D depth of the pie chart in pixels (-1 means use the default).</param>
    /// <param name="angle">The 3D view angle in degrees (-1 means use the default).</param>
    /// <param name="shadowMode">Whether to draw the pie in flat 3D mode.</param>
    public void set3D(int depth, double angle, boolean shadowMode) {
        this.depth3D = depth;
        this.angle3D = angle;
        this.flat3D = shadowMode;

        // The default depth is 1/20 of the chart height, at least 1 pixel; a 200 pixel high chart
        // gives 10.
        if (this.depth3D == -1.0)
            this.depth3D = Math.max(height / 20, 1);
        if (this.angle3D == -1.0) {
            // A default angle with zero depth stays flat at 0 degrees; any other depth defaults to
            // a 45 degree view.
            if (depth == 0)
                this.angle3D = 0;
            else
                this.angle3D = 45.0;
        }
    }

    /// <summary>
    /// Set the pie chart to 3D and specify the depth (thickness) of the pie chart.
    /// </summary>
    /// <param name="depth">The 3D depth of the pie chart in pixels.</param>
    /// <param name="angle">The 3D view angle in degrees.</param>
    public void set3D(int depth, double angle) {
        set3D(depth, angle, false);
    }

    /// <summary>
    /// Set the pie chart to 3D and specify the depth (thickness) of the pie chart.
    /// </summary>
    /// <param name="depth">The 3D depth of the pie chart in pixels.</param>
    public void set3D(int depth) {
        set3D(depth, -1.0, false);
    }

    /// <summary>
    /// Set the pie chart to 3D using the default depth.
    /// </summary>
    public void set3D() {
        set3D(-1, -1.0, false);
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    /// <param name="angle">The 3D view angle in degrees (-1 means 45 degrees).</param>
    /// <param name="drawAboveSector">Whether to draw the pie in flat 3D mode.</param>
    public void set3D(double[] explodeOffsets, double angle, boolean drawAboveSector) {
        // An empty array is stored as null so layoutSectors treats it the same as no per-sector
        // offsets.
        if ((explodeOffsets == null) || (explodeOffsets.length == 0))
            this.explodeOffsets = null;
        else {
            // Copying the array means later changes to the caller's array do not affect the chart.
            this.explodeOffsets = new double[explodeOffsets.length];
            for (int i = 0; i < explodeOffsets.length; ++i)
                this.explodeOffsets[i] = explodeOffsets[i];
        }
        this.angle3D = (angle == -1.0) ? 45.0 : angle;
        this.flat3D = drawAboveSector;
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    /// <param name="angle">The 3D view angle in degrees.</param>
    public void set3D(double[] explodeOffsets, double angle) {
        set3D(explodeOffsets, angle, false);
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    public void set3D(double[] explodeOffsets) {
        set3D(explodeOffsets, 45.0, false);
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    /// <param name="angle">The 3D view angle in degrees.</param>
    /// <param name="drawAboveSector">Whether to draw the pie in flat 3D mode.</param>
    public void set3D2(double[] explodeOffsets, double angle, boolean drawAboveSector) {
        set3D(explodeOffsets, angle, drawAboveSector);
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    /// <param name="angle">The 3D view angle in degrees.</param>
    public void set3D2(double[] explodeOffsets, double angle) {
        set3D(explodeOffsets, angle);
    }

    /// <summary>
    /// Set the pie chart to 3D using a separate depth for each sector.
    /// </summary>
    /// <param name="explodeOffsets">The 3D depths of the sectors in pixels.</param>
    public void set3D2(double[] explodeOffsets) {
        set3D(explodeOffsets);
    }

    /// <summary>
    /// Set the start angle of the pie chart.
    /// </summary>
    /// <param name="angle">The start angle of the pie chart in degrees.</param>
    /// <param name="clockWise">Whether the sectors are laid out clockwise or
    /// counter clockwise.</param>
    public void setStartAngle(double angle, boolean clockWise) {
        // Java's % keeps the sign of the dividend, so -90 gives -90 here and the next step maps it
        // to 270.
        double vstartAngle = angle % 360.0;
        if (vstartAngle < 0)
            vstartAngle = vstartAngle + 360.0;
        // Counter-clockwise starts are shifted into (-360, 0]; the sign carries the direction to
        // layoutSectors, so 90 becomes -270. A start of 0 stays 0 and is therefore still read as
        // clockwise.
        if (!clockWise)
            vstartAngle = vstartAngle - 360.0;
        this.startAngle = vstartAngle;
    }

    /// <summary>
    /// Set the start angle of the pie chart.
    /// </summary>
    /// <param name="angle">The start angle of the pie chart in degrees.</param>
    public void setStartAngle(double angle) {
        setStartAngle(angle, true);
    }

    /// <summary>
    /// Explode a single sector of the chart.
    /// </summary>
    /// <param name="sectorNo">The sector to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    /// <param name="gap">The distance between the center of the pie and the exploded sector
    /// (i.e. the gap between the sectors). -1 means 1/4 of the pie radius.</param>
    public void setExplode(int sectorNo, int gap) {
        setExplodeGroup(sectorNo, sectorNo, gap);
    }

    /// <summary>
    /// Explode a single sector of the chart.
    /// </summary>
    /// <param name="sectorNo">The sector to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    public void setExplode(int sectorNo) {
        setExplode(sectorNo, -1);
    }

    /// <summary>
    /// Explode all sectors of the chart.
    /// </summary>
    public void setExplode() {
        setExplode(-1, -1);
    }

    /// <summary>
    /// Explode a group of sectors.
    /// </summary>
    /// <param name="firstSectorNo">The first sectors to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    /// <param name="lastSectorNo">The last sectors to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    /// <param name="gap">The distance between the center of the pie and the exploded sector
    /// (i.e. the gap between the sectors). -1 means 1/4 of the pie radius.</param>
    public void setExplodeGroup(int firstSectorNo, int lastSectorNo, int gap) {
        // Groups accumulate; there is no way to remove one.
        this.explodeGroups.addElement(new ExplodeGroup(firstSectorNo, lastSectorNo, gap));
    }

    /// <summary>
    /// Explode a group of sectors.
    /// </summary>
    /// <param name="firstSectorNo">The first sectors to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    /// <param name="lastSectorNo">The last sectors to explode (as an offset, where 0 refers to the first sector,
    /// 1 to the second sector, etc).</param>
    public void setExplodeGroup(int firstSectorNo, int lastSectorNo) {
        setExplodeGroup(firstSectorNo, lastSectorNo, -1);
    }

    /// <summary>
    /// Set the format to used to display labels on sectors.
    /// </summary>
    /// <param name="formatString">The format string to use to display labels on sectors.</param>
    public void setLabelFormat(String formatString) {
        this.labelStyle.text = formatString;
    }

    /// <summary>
    /// Set the font and color used to display labels on sectors.
    /// </summary>
    /// <param name="fontName">The font name to use in the labels on sectors.</param>
    /// <param name="fontSize">The font size to use in the labels on sectors.</param>
    /// <param name="fontColor">The font color to use in the labels on sectors.</param>
    /// <returns>The TextBox object representing the label style.</returns>
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor)
    {
        this.labelStyle.fontName = fontName;
        this.labelStyle.fontHeight = fontSize;
        this.labelStyle.fontColor = fontColor;
        return this.labelStyle;
    }

    /// <summary>
    /// Set the font and size used to display labels on sectors.
    /// </summary>
    /// <param name="fontName">The font name to use in the labels on sectors.</param>
    /// <param name="fontSize">The font size to use in the labels on sectors.</param>
    /// <returns>The TextBox object representing the label style.</returns>
    public TextBox setLabelStyle(String fontName, double fontSize)
    {
        // TextColor is passed as the default font color, as in the overloads below.
        return setLabelStyle(fontName, fontSize, Chart.TextColor);
    }

    /// <summary>
    /// Set the font used to display labels on sectors.
    /// </summary>
    /// <param name="fontName">The font name to use in the labels on sectors.</param>
    /// <returns>The TextBox object representing the label style.</returns>
    public TextBox setLabelStyle(String fontName)
    {
        return setLabelStyle(fontName, 8, Chart.TextColor);
    }

    /// <summary>
    /// Use the default font to display labels on sectors.
    /// </summary>
    /// <returns>The TextBox object representing the label style.</returns>
    public TextBox setLabelStyle()
    {
        return setLabelStyle(null, 8, Chart.TextColor);
    }

    /// <summary>
    /// Set the position of the labels on the sectors.
    /// </summary>
    /// <param name="labelPos">The label position.</param>
    /// <param name="joinLineColor">The color of the joining line between the label and sector.</param>
    public void setLabelPos(int labelPos, int joinLineColor) {
        // Label modes can be indicated inside labelPos
        if (labelPos <= 0x7fff) {
            this.labelPos = labelPos;
            this.labelMode = 1;
        } else {
            // Values above 0x7fff select the side label layout
            this.labelPos = labelPos & 0x7fff;
            this.labelMode = 0;
        }
        this.joinLineColor = joinLineColor;
    }

    /// <summary>
    /// Set the position of the labels on the sectors.
    /// </summary>
    /// <param name="labelPos">The label position.</param>
    public void setLabelPos(int labelPos) {
        setLabelPos(labelPos, -1);
    }

    /// <summary>
    /// Set the label layout of the pie chart.
    /// </summary>
    /// <param name="layout">The label layout method (0 means labels are placed at the sides of the pie).</param>
    /// <param name="minLabelPos">The distance between the labels and the pie (-1 means use the default).</param>
    /// <param name="minLeftY">The upper limit of the vertical coordinate of the side labels.
    /// (-1 means use the default).</param>
    /// <param name="maxLeftY">The lower limit of the vertical coordinate of the side labels.
    /// (-1 means use the default).</param>
    public void setLabelLayout(int layout, int minLabelPos, int minLeftY, int maxLeftY) {
        // Resets labelPos too, so call setLabelPos after this if both are needed.
        this.labelMode = layout;
        this.labelPos = minLabelPos;
        this.labelMinY = minLeftY;
        this.labelMaxY = maxLeftY;
    }

    /// <summary>
    /// Set the label layout of the pie chart.
    /// </summary>
    /// <param name="layout">The label layout method (0 means labels are placed at the sides of the pie).</param>
    /// <param name="minLabelPos">The distance between the labels and the pie (-1 means use the default).</param>
    /// <param name="minLeftY">The upper limit of the vertical coordinate of the side labels.
    /// (-1 means use the default).</param>
    public void setLabelLayout(int layout, int minLabelPos, int minLeftY) {
        this.setLabelLayout(layout, minLabelPos, minLeftY, -1);
    }

    /// <summary>
    /// Set the label layout of the pie chart.
    /// </summary>
    /// <param name="layout">The label layout method (0 means labels are placed at the sides of the pie).</param>
    /// <param name="minLabelPos">The distance between the labels and the pie (-1 means use the default).</param>
    public void setLabelLayout(int layout, int minLabelPos) {
        setLabelLayout(layout, minLabelPos, -1, -1);
    }

    /// <summary>
    /// Set the label layout of the pie chart.
    /// </summary>
    /// <param name="layout">The label layout method (0 means labels are placed at the sides of the pie).</param>
    public void setLabelLayout(int layout) {
        this.setLabelLayout(layout, -1, -1, -1);
    }

    /// <summary>
    /// Set the color of the join lines from the labels to the sector for sectors with labels outside the pie.
    /// </summary>
    /// <param name="joinLineColor">The color of the join lines.</param>
    /// <param name="joinLineWidth">The width of the join lines.</param>
    public void setJoinLine(int joinLineColor, int joinLineWidth) {
        this.joinLineColor = joinLineColor;
        this.joinLineWidth = joinLineWidth;
    }

    /// <summary>
    /// Sets the color of the join lines from the labels to the sector for sectors with labels outside the pie.
    /// </summary>
    /// <param name="joinLineColor">The color of the join lines.</param>
    public void setJoinLine(int joinLineColor) {
        setJoinLine(joinLineColor, 1);
    }

    /// <summary>
    /// Set the line colors of the sectors.
    /// </summary>
    /// <param name="penColor">The color of the sector edge lines (-1 means unchanged).</param>
    /// <param name="joinLineColor">The color of the join lines (-1 means unchanged).</param>
    public void setLineColor(int penColor, int joinLineColor) {
        // -1 leaves the current value, so -1 itself can never be set through this method.
        if (penColor != -1)
            this.lineColor = penColor;
        if (joinLineColor != -1)
            this.joinLineColor = joinLineColor;
    }

    /// <summary>
    /// Set the line color of the sectors.
    /// </summary>
    /// <param name="penColor">The color of the sector edge lines.</param>
    public void setLineColor(int penColor) {
        setLineColor(penColor, -1);
    }

    /// <summary>
    /// Set the style used to draw the sectors. A value of -1 leaves the setting unchanged.
    /// </summary>
    /// <param name="sectorStyle">The sector shading style.</param>
    /// <param name="sectorShape">The color of the sector edge lines.</param>
    /// <param name="joinLineColor">The width of the sector edge lines.</param>
    public void setSectorStyle(int sectorStyle, int sectorShape, int joinLineColor)
    {
        // Arguments are stored crosswise: the first goes to sectorShape, the second to lineColor
        // and the third to sectorStyle.
        if (sectorStyle != -1)
            this.sectorShape = sectorStyle;
        if (sectorShape != -1)
            this.lineColor = sectorShape;
        if (joinLineColor != -1)
            this.sectorStyle = joinLineColor;
    }

    /// <summary>
    /// Set the style used to draw the sectors. A value of -1 leaves the setting unchanged.
    /// </summary>
    /// <param name="sectorStyle">The sector shading style.</param>
    /// <param name="sectorShape">The color of the sector edge lines.</param>
    public void setSectorStyle(int sectorStyle, int sectorShape)
    {
        setSectorStyle(sectorStyle, sectorShape, -1);
    }

    /// <summary>
    /// Set the style used to draw the sectors.
    /// </summary>
    /// <param name="sectorStyle">The sector shading style.</param>
    public void setSectorStyle(int sectorStyle)
    {
        setSectorStyle(sectorStyle, -1, -1);
    }

    /// <summary>
    /// Set the pie chart data.
    /// </summary>
    /// <param name="data">An array containing the sector data. Each element in the array represents
    /// the size of a sector. Negative values are sized by their absolute values.</param>
    /// <param name="label">An array containing the labels for each sector. Can be set to null if no labels
    /// are required.</param>
    public void setData(double[] data, String[] label) {
        // Previous sectors, including their per-sector settings, are discarded on every call.
        if (this.sectors != null)
            this.sectors = null;

        // With null or empty data the chart has no sectors and every layout and drawing step
        // returns early.
        if ((data == null) || (data.length == 0))
            return;

        this.sectors = new Sector[data.length];

        // Create a sector for each data value
        for (int i = 0; i < data.length; ++i) {
            this.sectors[i] = new Sector(i);
            // Non-numeric values become NoValue, the marker for a missing value that the rest of
            // the class checks.
            this.sectors[i].limit = MathUtil.validOrDefault(data[i], Chart.NoValue);

            // Sectors beyond the end of the label array keep their default label.
            if ((label != null) && (i < label.length))
                this.sectors[i].label = label[i];
        }
    }

    /// <summary>
    /// Set the pie chart data.
    /// </summary>
    /// <param name="data">An array containing the sector data. Each element in the array represents
    /// the size of a sector. Negative values are sized by their absolute values.</param>
    public void setData(double[] data) {
        setData(data, null);
    }

    /// <summary>
    /// Get the i-th sector of the pie chart.
    /// </summary>
    /// <param name="i">The index of the sector.</param>
    /// <returns>A "sector" object, or null if no such sector exists.</returns>
    public Sector sector(int i) {
        return this.getSector(i);
    }

    /// <summary>
    /// Get the i-th sector of the pie chart.
    /// </summary>
    /// <param name="i">The index of the sector.</param>
    /// <returns>A "sector" object, or null if no such sector exists.</returns>
    public Sector getSector(int i) {
        // Negative indexes are not checked here, so they throw instead of returning null.
        if ((this.sectors == null) || (this.sectors.length <= i))
            return null;
        else
            return this.sectors[i];
    }


    /// <summary>
    /// For InternalUse Only. Construct an image map for this chart.
    /// </summary>
    /// <param name="noHref">The href to use for the hotspots. "{disable}" disables the image map.</param>
    /// <param name="hrefTemplate">The URL template to use for the hotspots.</param>
    /// <param name="toolTipTemplate">The tool tip template for the hotspots.</param>
    /// <param name="offsetX">The horizontal offset of the image map coordinates.</param>
    /// <param name="offsetY">The vertical offset of the image map coordinates.</param>
    String buildImageMap(String noHref, String hrefTemplate, String toolTipTemplate, int offsetX, int offsetY) {
        if ((this.sectors == null) || (this.sectors.length == 0))
            return null;

        // If noHref is set to "{disable}", no hot spot areas is created
        if ((noHref != null) && noHref.equals("{disable}"))
            return null;

        // Set field values in template formula (in URL and ToolTip templates)
        hrefTemplate = StringUtil.addQueryParam(noHref, StringUtil.replaceDefaultParam(hrefTemplate,
            "sector={sector}&label={label}&value={value}&percent={percent}"));

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < this.sectors.length; ++i) {
            Sector sector = this.sectors[i];

            String mapArea = sector.getImageCoor(offsetX, offsetY);
            // Sectors that give no area coordinates are left out of the map.
            if (mapArea == null)
                continue;

            // Expands the text in the href and ToolTip templates for the sector
            String xtraTags = this.formatSectorText(i, hrefTemplate, 2);
            String tooltipText = this.formatSectorText(i, toolTipTemplate, 1);

            // Write the area of the sector
            StringUtil.appendAreaTag(ret, mapArea, xtraTags, tooltipText);

            //Write the Image map area for the sector's label
            mapArea = sector.getLabelCoor(offsetX, offsetY);
            if (mapArea != null) {
                StringUtil.appendAreaTag(ret, mapArea, xtraTags, tooltipText);
            }
        }

        return ret.toString();
    }

    /// <summary>
    /// For InternalUse Only. Computes the sector proportions and adds the legend entries of the sectors.
    /// </summary>
    void layoutElements() {
        // Compute Sector Percents
        this.drawChart();

        if ((legend == null) || (sectors == null))
            return;

        // Add legend entries for the sectors that have values and labels
        for (int i = 0; i < this.sectors.length; ++i) {
            Sector sector = this.sectors[i];
            if ((sector.limit != Chart.NoValue) && !MathUtil.isEmpty(sector.label))
                legend.addItem(10000 * (i + 1), new SectorTask(this, i),
                    sector.fillColor);
        }
    }


    /// <summary>
    /// Lays out the sectors and their labels.
    /// </summary>
    void layoutPlot() {
        if (sectors == null)
            return;

        // Apply the defaults of the label settings
        if ((this.labelStyle.text == null) || (this.labelStyle.text.length() == 0))
            this.labelStyle.text = (this.labelMode == 1) ? "&label&\n&percent&%" : "{label} ({percent}%)";
        if (this.labelPos == -1)
            this.labelPos = (int)((this.labelMode == 1) ? (this.radius / 10) : (this.radius * 0.35));
        if (this.joinLineColor == -1)
            this.joinLineColor = (this.labelMode == 1) ? Chart.Transparent : Chart.LineColor;
        if (this.labelStyle.borderColor == -1)
            this.labelStyle.borderColor = (this.labelMode == 1) ? Chart.Transparent : Chart.SameAsMainColor;

        // Layout the pie sectors first
        this.layoutSectors(Math.toRadians(this.startAngle));

        for (int i = 0; i < this.sectors.length; ++i) {
            Sector sector = this.sectors[i];
            // Sectors with missing values receive no styling or label layout.
            if (sector.limit != Chart.NoValue) {
                this.setColor(Chart.SameAsMainColor, sector.fillColor);
                // A -1 on a sector means it inherits the chart-wide value, so explicit per-sector
                // settings win.
                if (sector.lineColor == -1)
                    sector.lineColor = joinLineColor;
                if (sector.lineWidth == -1)
                    sector.lineWidth = joinLineWidth;
                if (sector.borderColor == -1)
                    sector.borderColor = lineColor;
                if (sector.borderStyle == -1)
                    sector.borderStyle = sectorStyle;
                if (sector.borderWidth == -1)
                    sector.borderWidth = sectorShape;
                if (sector.labelPos == -1)
                    sector.labelPos = labelPos;
                if (sector.labelLayout == -1)
                    sector.labelLayout = labelMode;

                // A negative font size means the sector has no style of its own; it takes a copy
                // of the chart style but keeps its own format.
                if (sector.labelBox.fontHeight < 0) {
                    String tmpFormat = sector.labelBox.text;
                    sector.labelBox = (DataLabelStyle)this.labelStyle.clone();
                    sector.labelBox.text = tmpFormat;
                }
                if (MathUtil.isEmpty(sector.labelBox.text))
                    sector.labelBox.text = this.labelStyle.text;
                // The format is replaced by its expanded text, so the template is gone after this
                // step.
                sector.labelBox.text = formatSectorText(i, sector.labelBox.text, 4);
                sector.layoutLabel(drawArea);
            }
        }

        // Default vertical limits for side labels are the full chart height.
        if (this.labelMinY == -1)
            this.labelMinY = 0;
        if (this.labelMaxY == -1)
            this.labelMaxY = this.height;

        // Find the index of the first sector on the right half of the pie
        int pivotIndex;
        // The pivot is the first sector, in layout order, whose mid angle is at most PI, so the
        // scan below walks that half first and then the rest.
        if (this.sectors[0].midAngle <= Math.PI) {
            for (pivotIndex = this.sectors.length - 1; (pivotIndex >= 0) &&
                (this.sectors[pivotIndex].midAngle <= Math.PI); --pivotIndex) {
            }
            // If every sector has a mid angle of at most PI, the loop ends at -1 and this wraps to
            // 0.
            pivotIndex = (pivotIndex + 1) % this.sectors.length;
        } else {
            for (pivotIndex = 1; (pivotIndex < this.sectors.length) &&
                (this.sectors[pivotIndex].midAngle > Math.PI); ++pivotIndex) {
            }
        }

        // Find the sectors on the right side
        Vector vs = new Vector();
        int offset;
        for (offset = 0; offset < this.sectors.length; ++offset) {
            Sector sector = this.sectors[(pivotIndex + offset) % this.sectors.length];
            if (sector.midAngle > Math.PI)
                break;

            // Only side-layout labels with a valid join point take part in overlap resolution.
            if ((sector.limit != Chart.NoValue) && (sector.labelLayout == 0) && (sector.joinX >= 0)) {
                // Right-side labels start at the pie's right edge plus the label distance.
                sector.labelBox.leftX = centerX + radius + sector.labelPos;
                vs.addElement(sector);
            }
        }

        // Resolve label overlaps on the right side
        if (this.startAngle < 0)
            Collections.reverse(vs);
        this.resolveLabelOverlap(vs);

        // Find the sectors on the left side
        vs.clear();
        // Continues from where the first half ended, so each sector is visited once.
        for (; offset < this.sectors.length; ++offset) {
            Sector sector = this.sectors[(pivotIndex + offset) % this.sectors.length];
            if ((sector.limit != Chart.NoValue) && (sector.labelLayout == 0) && (sector.joinX >= 0)) {
                // Left-side labels are right-aligned to the pie's left edge minus the label
                // distance.
                sector.labelBox.leftX = centerX - radius - sector.labelPos - sector.labelBox.width;
                vs.addElement(sector);
            }
        }

        // Resolve label overlaps on the left side
        if (this.startAngle >= 0)
            Collections.reverse(vs);
        this.resolveLabelOverlap(vs);
    }


    /// <summary>
    /// Draws the sectors and their labels.
    /// </summary>
    void prepareData() {
        if (sectors == null)
            return;

        // Capacity of 5 per sector is only a sizing hint.
        Vector drawables = new Vector(this.sectors.length * 5);

        int nonEmptySectors = 0;
        for (int i = 0; i < this.sectors.length; ++i)
            nonEmptySectors += this.sectors[i].limit == Chart.NoValue ? 0 : 1;

        // With a single valued sector only its shapes are drawn, since it fills the whole pie.
        if (nonEmptySectors == 1) {
            // Only one sector has a value
            for (int i = 0; i < this.sectors.length; ++i) {
                if (this.sectors[i].limit != Chart.NoValue)
                    this.sectors[i].drawShapes(drawArea, drawables);
            }
        } else {
            for (int i = 0; i < this.sectors.length; ++i)
                this.sectors[i].drawSector(drawArea, drawables);
        }

        // Sort the drawable elements, then draw them in reverse order
        Collections.sort(drawables);

        for (int i = drawables.size() - 1; i >= 0; --i)
            ((DrawableElement)drawables.elementAt(i)).draw(drawArea);

        // Labels are drawn last so they sit above all sector shapes.
        for (int i = 0; i < this.sectors.length; ++i)
            this.sectors[i].drawLabel(drawArea);
    }

    /**
     * Moves label i and, through recursion, the labels above it up by at most adjustment pixels,
     * and returns the distance actually moved.
     */
    private int adjustLabelGap(Vector vs, int i, int adjustment, int minUpDist, int upperAdjust) {
        // Maximum value for coordinate adjust at upper side
        DataLabelStyle box = ((Sector)vs.elementAt(i)).labelBox;
        // The label's share of the move is capped at half the combined amount, rounded up; the
        // rest is pushed to the lower side.
        int maxAdjust = (minUpDist + adjustment + ((Sector)vs.elementAt(i)).index + 1) / 2;
        if (adjustment > maxAdjust) {
            // Upper adjust too large. Reduce it and compensate at lower side
            minUpDist = minUpDist + adjustment - maxAdjust;
            adjustment = maxAdjust;
            // The lower side can take at most upperAdjust, so any excess returns to the upper
            // side.
            if (minUpDist > upperAdjust) {
                // Lower side compensations too large. Need to adjust upper side further.
                adjustment = adjustment + minUpDist - upperAdjust;
                minUpDist = upperAdjust;
            }
        }

        // Calculates the distance from the highest upper label
        int dist = box.topY - labelMinY;
        if (i > 0) {
            // Calculates the distance to the upper label
            DataLabelStyle prevBox = ((Sector)vs.elementAt(i - 1)).labelBox;
            dist = box.topY - prevBox.topY - prevBox.height;
            if (dist < adjustment) {
                // Propagates to upper labels
                dist += this.adjustLabelGap(vs, i - 1, adjustment - dist, minUpDist, upperAdjust);
            }
        }

        // Cap at adjustment
        if (dist > adjustment)
            dist = adjustment;

        // Adjust position
        if (dist <= 0)
            return 0;

        box.topY -= dist;

        // Adjust sector's layout position
        ((Sector)vs.elementAt(i)).index -= dist;
        return dist;
    }

    /// <summary>
    /// Resolve overlapping labels on one side of the pie by moving the labels vertically within the
    /// label limits.
    /// </summary>
    /// <param name="vs">The list of sectors, ordered from the top label downwards.</param>
    private void resolveLabelOverlap(Vector vs) {
        // Labels are processed top to bottom, each fixed against the one above, which may already
        // have moved.
        for (int i = 0; i < vs.size(); ++i) {
            DataLabelStyle box = ((Sector)vs.elementAt(i)).labelBox;
            int adjustment = 0;

            if (i == 0) {
                // This is the highest. Determine whether it is beyond the highest label mark.
                if (box.topY < labelMinY)
                    adjustment = labelMinY - box.topY;
                else if (box.topY + box.height > labelMaxY)
                    adjustment = Math.max(labelMaxY - box.topY - box.height, labelMinY - box.topY);
            } else {
                // Determines how many pixels the label is overlapping with the label
                // above it.
                DataLabelStyle prevBox = ((Sector)vs.elementAt(i - 1)).labelBox;
                int overlap = prevBox.topY + prevBox.height - box.topY;
                if (overlap > 0) {
                    // Need to push the upper labels upwards (to its top). And then
                    // push the current label upwards to fix the rest of the
                    // overlap.

                    // Up limit for pushing current label up
                    int upperAdjust = overlap / 2;
                    if (box.topY + box.height + upperAdjust > labelMaxY)
                        upperAdjust = labelMaxY - box.topY - box.height;

                    //Propagates up
                    overlap -= this.adjustLabelGap(vs, i - 1, overlap - upperAdjust, upperAdjust,
                        labelMaxY - box.topY - box.height);
                    adjustment = overlap;
                } else if (box.topY + box.height > labelMaxY) {
                    // Make sure the label is below the lowest label mark.
                    int deltaY = labelMaxY - box.topY - box.height;
                    // Here overlap is zero or negative, that is, a free gap above the label; a
                    // move up that fits in that gap needs no help from the labels above.
                    if (overlap <= deltaY)
                        adjustment = deltaY;
                    else {
                        // Otherwise the labels above are pushed up by what the gap cannot cover.
                        overlap -= this.adjustLabelGap(vs, i - 1, overlap - deltaY, deltaY, deltaY);
                        adjustment = overlap;
                    }
                }
            }

            // Fix the label's overlap, together with its connector line end point.
            box.topY += adjustment;
            ((Sector)vs.elementAt(i)).index += adjustment;
        }
    }
}
