package RalriTia;

import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

//
// Abstract base class for charts
//
public abstract class BaseChart
{
    //
    // The startup time of the application. It is used in the names of the
    // temporary files, so that files created by different runs of the
    // application have different names.
    //
    private static final long startTime = System.currentTimeMillis(); 

    // The defalt width and height of the image.
    int width = 480;
    int height = 360;

    // The canvas for drawing the chart.
    DrawArea drawArea = new DrawArea();

    // The object used for formating numbers and date/time.
    NumberDateFormatter formatter = new NumberDateFormatter();

    // The legend box for the chart. (null if none)
    LegendBox legend = null;

    // The MultiChart object that manages this chart. (null if none)
    MultiChart multiChart = null;

    // Has layoutPlot() or layoutLegend() been called
    private boolean layoutDone = false;
    private boolean legendLayoutDone = false;

    // Chart background
    private int backgroundColor = -1;
    private int borderColor = 0xff000000;
    private String wallpaper = null;
    private int wallpaperMode = -1;
    private boolean initialized = false;

    // Rounded frame
    private int frameStyle = 0;
    private int cornerRadius1 = 0;
    private int cornerRadius2 = 0;
    private int cornerRadius3 = 0;
    private int cornerRadius4 = 0;
    private int roundedFrameColor = 0x00ffffff;
    private int dropShadowColor = 0xff000000;
    private int dropShadowX = 10;
    private int dropShadowY = 10;
    private int dropShadowSpread = 10;

    // The layers of overlays and underlays
    private Vector layers;

    // The current layer being drawn
    private int layerIndex;

    // The next automatic color index (used in autoColor)
    private int autoColorIndex;

    // The extra fields collected from the data labels
    private ExtraFieldList extraFields;

    //
    // Constructor
    //
    BaseChart()
    {
        layers = new Vector();
        layerIndex = -1;
        // Automatic colors start at DataColor.
        autoColorIndex = Chart.DataColor;
        extraFields = new ExtraFieldList();

        setColors(Chart.defaultPalette);
    }

    //
    // Associate the chart with a MultiChart object
    //
    void setMultiChart(MultiChart m)
    {
        multiChart = m;
    }

    //
    // Get the absolute x offset of the chart within the image
    //
    public int getAbsOffsetX()
    {
        return (null == multiChart) ? 0 : multiChart.getChartOffsetX(this);
    }

    //
    // Get the absolute y offset of the chart within the image
    //
    public int getAbsOffsetY()
    {
        return (null == multiChart) ? 0 : multiChart.getChartOffsetY(this);
    }

    //
    // Recycle the resources from another chart. 
    //
    public void recycle(BaseChart other)
    {
        if (null != other)
            drawArea.recycleFrom(other.drawArea);
    }

    //
    // Set empty background to make it vector graphics compatible
    //
    public void enableVectorOutput()
    {
        // Vector output is enabled only once; repeat calls return at once.
        if (null != drawArea.canvas)
            return;

        drawArea.enableVectorOutput();

        //
        // If the background is a metallic color, it needs to be generated again 
        // in the vector output.
        //
        int backgroundCode = backgroundColor;
        int backgroundARGBColor = drawArea.getARGBColor(0xffff0000);

        // The metallic texture is regenerated only before the background is initialized, and only
        // when the stored code still differs from the palette background entry and its top 12 bits
        // equal 0xff8.
        if (!initialized && (backgroundARGBColor != backgroundCode) && ((backgroundCode & 0xfff00000) == 0xff800000))
        {
            // Map the shading bits of the metallic color to the texture style
            int shadingStyle = (backgroundCode >> 18) & 3;
            switch (shadingStyle)
            {
            case 1:
                shadingStyle = 24;
                break;
            case 2:
                shadingStyle = 36;
                break;
            case 3:
                shadingStyle = 48;
                break;
            default:
                break;
            }

            // Apply the metallic texture to the vector output
            drawArea.canvas.fillMetallicBackground(backgroundARGBColor, Chart.drawBrushedMetal(drawArea, backgroundCode & 0xfff3ffff), shadingStyle);
        }
    }


    //
    // Set the chart size.
    //
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;

        // Resizing after initialization redraws the background at the new size.
        if (initialized)
            applyBackground();
    }

    //
    // Get the image width.
    //
    public int getWidth()
    { 
        return width; 
    }

    //
    // Get the image height.
    //
    public int getHeight()
    { 
        return height; 
    }

    //
    // Set the background color.
    //
    public void setBackground(int backgroundColor, int edgeColor, int raisedEffect)
    {
	    // 0xffff0000 refers to the background palette entry itself, so it is not written back into
	    // that entry.
	    if (0xffff0000 != backgroundColor)
        {
		    setColor(0xffff0000, backgroundColor);

            //
            // The color value is kept only for metallic colors when there is no vector 
            // output. Otherwise backgroundColor is set to -1.
            //
            if ((null == drawArea.canvas) && ((backgroundColor & 0xfff00000) == 0xff800000))
		        this.backgroundColor = backgroundColor;
            else
                this.backgroundColor = -1;
        }

        this.borderColor = edgeColor;
        this.frameStyle = raisedEffect;

        //
        // Need to apply the change immediately if the attributes are changed after 
        // getDrawArea.
        //
        if (initialized)
            applyBackground();
    }

    public void setBackground(int backgroundColor, int edgeColor)
    {
        setBackground(backgroundColor, edgeColor, 0);
    }

    public void setBackground(int backgroundColor)
    {
        setBackground(backgroundColor, -1, 0);
    }

    //
    // Set the border color.
    //
    public void setBorder(int edgeColor)
    {
        this.borderColor = edgeColor;
    }

    //
    // Add a rounded rectangular frame, and set the width.
    //
    public void setRoundedFrame(int extColor, int cornerRadius1, int cornerRadius2, int cornerRadius3, int cornerRadius4)
    {
        roundedFrameColor = extColor;
        this.cornerRadius1 = cornerRadius1;
        this.cornerRadius2 = cornerRadius2;
        this.cornerRadius3 = cornerRadius3;
        this.cornerRadius4 = cornerRadius4;
    }

    public void setRoundedFrame(int extColor, int cornerRadius)
    {
        setRoundedFrame(extColor, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public void setRoundedFrame(int extColor)
    {
        setRoundedFrame(extColor, 10, 10, 10, 10);
    }

    public void setRoundedFrame()
    {
        setRoundedFrame(0x00ffffff, 10, 10, 10, 10);
    }
    
    //
    // Add drop shadow effect to the image.
    //
    public void setDropShadow(int shadowColor, int shadowOffsetX, int shadowOffsetY, int shadowWidth)
    {
        // Integer.MAX_VALUE is a sentinel meaning "use the X offset for Y as well".
        if (Integer.MAX_VALUE == shadowOffsetY)
            shadowOffsetY = shadowOffsetX;

        dropShadowColor = shadowColor;
        dropShadowX = shadowOffsetX;
        dropShadowY = shadowOffsetY;
        dropShadowSpread = shadowWidth;
    }
    
    public void setDropShadow(int shadowColor, int shadowOffsetX, int shadowOffsetY)
    {
        setDropShadow(shadowColor, shadowOffsetX, shadowOffsetY, 5);
    }
    
    public void setDropShadow(int shadowColor, int shadowOffsetX)
    {
        setDropShadow(shadowColor, shadowOffsetX, Integer.MAX_VALUE, 5);
    }
    
    public void setDropShadow(int shadowColor)
    {
        setDropShadow(shadowColor, 5, Integer.MAX_VALUE, 5);
    }
    
    public void setDropShadow()
    {
        setDropShadow(0xaaaaaa, 5, Integer.MAX_VALUE, 5);
    }
    
    //
    // Get the metric value of the chart.
    //
    double getMetric(int metricId)
    {
        // The high bits select a group: 0x0200 is a coordinate of the chart rectangle, 0x0100 a
        // corner radius. The low byte picks the item; unknown ids give 0.
        switch (metricId & 0xffffff00)
        {
        case 0x0200:
            //
            // One coordinate of the chart rectangle
            //
            switch (metricId & 0x000000ff)
            {
                case 0x02:
                    return height - 1;
                case 0x06:
                    return width - 1;
                case 0x08:
                case 0x04:
                    return 0;
            }
            break;

        case 0x0100:
            //
            // One corner radius of the rounded frame
            //
            switch (metricId & 0x000000ff)
            {
                case 0x01:
                    return cornerRadius4;
                case 0x03:
                    return cornerRadius3;
                case 0x07:
                    return cornerRadius1;
                case 0x09:
                    return cornerRadius2;
            }
            break;
        }
        return 0;
    }

    //
    // Set the background image
    //
    public void setWallpaper(String filename)
    {
        wallpaper = filename;
        wallpaperMode = -1;
    }

    //
    // Set the background image, and the image copy mode.
    //
    public void setBgImage(String filename, int mode)
    {
        wallpaper = filename;
        wallpaperMode = mode;
    }

    public void setBgImage(String filename)
    {
        setBgImage(filename, 5);
    }

    //
    // Set the transparent color
    //
    public void setTransparentColor(int color)
    {
        drawArea.setTransparentColor(color);
    }

    //
    // Enable or disable anti-alias of the chart.
    //
    public void setAntiAlias(boolean enable, int mode)
    {
        drawArea.setAntiAlias(enable, mode);
    }

    public void setAntiAlias(boolean enable)
    {
        setAntiAlias(enable, 2);
    }

    public void setAntiAlias()
    {
        setAntiAlias(true, 2);
    }


    //
    // Set the current working directory for image files.
    //
    public void setSearchPath(String path)
    {
        drawArea.setSearchPath(path);
    }

    public void setSearchPath(ClassLoader classLoader)
    {
        setSearchPath(classLoader, null);
    }

    public void setSearchPath(ClassLoader classLoader, String path)
    {
        drawArea.setSearchPath(classLoader, path);
    }

    public void setSearchPath2(ClassLoader classLoader)
    {
        setSearchPath(classLoader);
    }

    public void setSearchPath2(ClassLoader classLoader, String path)
    {
        setSearchPath(classLoader, path);
    }

    public void setSearchPath(ServletContext context)
    {
        setSearchPath(context, null, null);
    }

    public void setSearchPath(ServletContext context, ServletRequest request)
    {
        setSearchPath(context, request, null);
    }

    public void setSearchPath(ServletContext context, ServletRequest request, String path)
    {
        drawArea.setSearchPath(context, request, path);
    }

    public void setSearchPath3(ServletContext context)
    {
        setSearchPath(context);
    }

    public void setSearchPath3(ServletContext context, ServletRequest request)
    {
        setSearchPath(context, request);
    }

    public void setSearchPath3(ServletContext context, ServletRequest request, String path)
    {
        setSearchPath(context, request, path);
    }

    public void setSearchPath(URL url)
    {
        drawArea.setSearchPath(url);
    }

    public void setSearchPath4(URL url)
    {
        setSearchPath(url);
    }

    public void setSearchPath(PageContext pageContext)
    {
        setSearchPath(pageContext, null);
    }

    public void setSearchPath(PageContext pageContext, String path)
    {
        drawArea.setSearchPath(pageContext.getServletContext(), pageContext.getRequest(), path);
    }

    public void setSearchPath5(PageContext pageContext)
    {
        setSearchPath(pageContext);
    }

    public void setSearchPath5(PageContext pageContext, String path)
    {
        setSearchPath(pageContext, path);
    }

    //
    // Add a title box to the chart.
    //
    public TextBox addTitle(int alignment, String text, String font, double fontSize, int fontColor, 
        int backgroundColor, int edgeColor)
    {
        // Use the bold font if unspecified
        if ((null == font) || (0 == font.length()))
            font = "bold";

        TextBox t;
        switch (alignment)
        {
        case 1:
        case 2:
        case 3:
            // These alignment modes place the title at the bottom of the picture
            t = addText(0, height - 1, text, font, fontSize, fontColor, alignment);
            t.setSize(width, 0);
            break;
            
        case 4:
            // Vertical title at the left edge
            t = addText(0, 0, text, font, fontSize, fontColor, 4, 90);
            t.setSize(0, height);
            break;
            
        case 5:
            // Title at the centre of the image
            t = addText(width / 2, height / 2, text, font, fontSize, fontColor, 5);
            break;
            
        case 6:
            // Vertical title at the right edge
            t = addText(width - 1, 0, text, font, fontSize, fontColor, 6, 90);
            t.setSize(0, height);
            break;

        default:
            // Other alignment modes place the title at the top of the picture
            t = addText(0, 0, text, font, fontSize, fontColor, alignment);
            t.setSize(width, 0);
            break;
        }

        // Set the title background and border color, and link the title to the chart.
        t.setBackground(backgroundColor, edgeColor);
        // A title with alignment 5 is not linked to the chart.
        if (5 != alignment)
            t.setChart(this);

        return t;
    }

    public TextBox addTitle(int alignment, String text, String font, double fontSize, int fontColor, 
        int backgroundColor)
    {
        return addTitle(alignment, text, font, fontSize, fontColor, backgroundColor, 0xff000000);
    }

    public TextBox addTitle(int alignment, String text, String font, double fontSize, int fontColor)
    {
        return addTitle(alignment, text, font, fontSize, fontColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(int alignment, String text, String font, double fontSize)
    {
        return addTitle(alignment, text, font, fontSize, Chart.TextColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(int alignment, String text, String font)
    {
        return addTitle(alignment, text, font, 12, Chart.TextColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(int alignment, String text)
    {
        return addTitle(alignment, text, null, 12, Chart.TextColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle2(int alignment, String text, String font, double fontSize, int fontColor, 
        int backgroundColor, int edgeColor)
    {
        return addTitle(alignment, text, font, fontSize, fontColor, backgroundColor, edgeColor);
    }

    public TextBox addTitle2(int alignment, String text, String font, double fontSize, int fontColor, 
        int backgroundColor)
    {
        return addTitle(alignment, text, font, fontSize, fontColor, backgroundColor);
    }

    public TextBox addTitle2(int alignment, String text, String font, double fontSize, int fontColor)
    {
        return addTitle(alignment, text, font, fontSize, fontColor);
    }

    public TextBox addTitle2(int alignment, String text, String font, double fontSize)
    {
        return addTitle(alignment, text, font, fontSize);
    }

    public TextBox addTitle2(int alignment, String text, String font)
    {
        return addTitle(alignment, text, font);
    }

    public TextBox addTitle2(int alignment, String text)
    {
        return addTitle(alignment, text);
    }

    public TextBox addTitle(String text, String font, double fontSize, int fontColor, 
        int backgroundColor, int edgeColor)
    {
        return addTitle(8, text, font, fontSize, fontColor, backgroundColor, edgeColor);
    }

    public TextBox addTitle(String text, String font, double fontSize, int fontColor, 
        int backgroundColor)
    {
        return addTitle(text, font, fontSize, fontColor, backgroundColor, 0xff000000);
    }

    public TextBox addTitle(String text, String font, double fontSize, int fontColor)
    {
        return addTitle(text, font, fontSize, fontColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(String text, String font, double fontSize)
    {
        return addTitle(text, font, fontSize, Chart.TextColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(String text, String font)
    {
        return addTitle(text, font, 12, Chart.TextColor, 0xff000000, 0xff000000);
    }

    public TextBox addTitle(String text)
    {
        return addTitle(text, null, 12, Chart.TextColor, 0xff000000, 0xff000000);
    }

    //
    // Add a legend object. 
    //
    public LegendBox addLegend2(int x, int y, int nCols, String font, double fontSize)
    {
        // Only nCols in the range 0 to 1000 or nCols = -2 are accepted; 
        // other values are replaced by 1
        if (!MathUtil.isBetween(0, nCols, 1000) && (nCols != -2))
            nCols = 1;

        // Get default legend without initialization
        legend = getLegend();

        // Set the position of the legend box.
        legend.setPos(x, y);

        // Specify the orientation of the legend box
        legend.setCols(nCols);

        // Set font
        legend.setFontStyle(font);
        legend.setFontSize(fontSize);

        // Set the legend box background and border colors
        legend.setBackground(0xff000000, Chart.LineColor);

        return legend;
    }

    public LegendBox addLegend2(int x, int y, int nCols, String font)
    {
        return addLegend2(x, y, nCols, font, 10);
    }

    public LegendBox addLegend2(int x, int y, int nCols)
    {
        return addLegend2(x, y, nCols, null, 10);
    }

    public LegendBox addLegend(int x, int y, boolean vertical, String font, double fontSize)
    {
        return addLegend2(x, y, vertical ? 1 : 0, font, fontSize);
    }

    public LegendBox addLegend(int x, int y, boolean vertical, String font)
    {
        return addLegend(x, y, vertical, font, 10);
    }

    public LegendBox addLegend(int x, int y, boolean vertical)
    {
        return addLegend(x, y, vertical, null, 10);
    }

    public LegendBox addLegend(int x, int y)
    {
        return addLegend(x, y, true, null, 10);
    }

    //
    // Get the default legend.
    //
    public LegendBox getLegend()
    {
        if (null == legend)
        {
            legend = new LegendBox();
            // A new legend starts at the coordinate -0x007fffff, outside any image.
            legend.setPos(-0x007fffff, -0x007fffff);
        }

        return legend;
    }

    //
    // Get the DrawArea object.
    //
    public DrawArea getDrawArea()
    {
        initBackground();
        return drawArea;
    }

    //
    // Initialize dynamic layer.
    //
    public DrawArea initDynamicLayer()
    {
        makeChart().initDynamicLayer();
        return drawArea;   
    }

    //
    // Remove dynamic layer.
    //
    public void removeDynamicLayer()
    {
        drawArea.removeDynamicLayer();
    }

    //
    // Add a text box at the given location.
    //
    public TextBox addText(int x, int y, String text, String font, double fontSize, 
        int fontColor, int alignment, double angle, boolean vertical)
    {
        // Draw the text
        TextBox t = new ChartObject(drawArea);
        t.setPos(x, y);
        t.setFontAngle(angle, vertical);
        t.setFontSize(fontSize);
        t.setAlignment(alignment);
        t.setFontColor(fontColor);
        t.setText(text);
        t.setFontStyle(font);

        addLayer(t);
        return t;
    }

    public TextBox addText(int x, int y, String text, String font, double fontSize, 
        int fontColor, int alignment, double angle)
    {
        return addText(x, y, text, font, fontSize, fontColor, alignment, angle, false);
    }

    public TextBox addText(int x, int y, String text, String font, double fontSize, 
        int fontColor, int alignment)
    {
        return addText(x, y, text, font, fontSize, fontColor, alignment, 0, false);
    }

    public TextBox addText(int x, int y, String text, String font, double fontSize, 
        int fontColor)
    {
        return addText(x, y, text, font, fontSize, fontColor, 7, 0, false);
    }

    public TextBox addText(int x, int y, String text, String font, double fontSize)
    {
        return addText(x, y, text, font, fontSize, Chart.TextColor, 7, 0, false);
    }

    public TextBox addText(int x, int y, String text, String font)
    {
        return addText(x, y, text, font, 8, Chart.TextColor, 7, 0, false);
    }

    public TextBox addText(int x, int y, String text)
    {
        return addText(x, y, text, null, 8, Chart.TextColor, 7, 0, false);
    }

    //
    // Add a line.
    //
    public Line addLine(int x1, int y1, int x2, int y2, int color, int lineWidth)
    {
        // Draw the line
        Line l = new Line();
        l.setPos(x1, y1, x2, y2);
        l.setColor(color);
        l.setWidth(lineWidth);

        addLayer(l);
        return l;
    }

    public Line addLine(int x1, int y1, int x2, int y2, int color)
    {
        return addLine(x1, y1, x2, y2, color, 1);
    }

    public Line addLine(int x1, int y1, int x2, int y2)
    {
        return addLine(x1, y1, x2, y2, Chart.LineColor, 1);
    }

    //
    // Add a table at the given location.
    //
    public CDMLTable addTable(int x, int y, int structure, int numCols, int numRows)
    {
        // Draw the table
        CDMLTable t = new CDMLTable(drawArea, numCols, numRows);
        t.setPos(x, y, structure);

        addLayer(t);
        return t;
    }

    //
    // Add extra fields to support dynamic labels
    //
    public void addExtraField(String[] extraField) throws CloneNotSupportedException
    {
        extraFields.add(extraField);
    }

    public void addExtraField(double[] extraField) throws CloneNotSupportedException
    {
        extraFields.add(extraField);
    }

    public void addExtraField(Date[] extraField) throws CloneNotSupportedException
    {
        addExtraField(Chart.CTime(extraField));
    }

    public void addExtraField2(double[] extraField) throws CloneNotSupportedException
    {
        addExtraField(extraField);
    }

    public void addExtraField2(Date[] extraField) throws CloneNotSupportedException
    {
        addExtraField(extraField);
    }

    //
    // Add an extra field from a TextTemplate object.
    //
    boolean addExtraFieldFromTemplate(TextTemplate textTemplate, NumberDateFormatter formatter, int indexNumber, int dataSize, String varName)
    {
        return extraFields.addFromTemplate(textTemplate, formatter, indexNumber, dataSize, varName);
    }

    //
    // Set a palette color.
    //
    public void setColor(int paletteEntry, int color)
    {
        int[] colors = new int[1];
        colors[0] = color;
        // Only the low 16 bits of the entry are used as the palette index.
        drawArea.setColorTable(colors, paletteEntry & 0xffff);
    }

    //
    // Set a color palette.
    //
    public void setColors(int paletteEntry, int[] colors)
    {
        drawArea.setColorTable(colors, paletteEntry);
    }

    public void setColors2(int paletteEntry, int[] colors)
    {
        setColors(paletteEntry, colors);
    }

    //
    // Set the default color palette.
    //
    public void setColors(int[] colors)
    {
        setColors(0, colors);
    }

    //
    // Get an RGB or ARGB color value
    //
    public int getColor(int c)
    {
        return drawArea.getARGBColor(c);
    }

    //
    // Adjust the brightness an RGB or ARGB color value.
    //
    public int adjustBrightness(int rgbColor, double bs)
    {
        return drawArea.adjustBrightness(rgbColor, bs);
    }

    //
    // Half the value of a color.
    //
    public int halfColor(int color)
    {
        return drawArea.halfColor(color);
    }

    //
    // Select the next automatic color.
    //
    public int autoColor()
    {
        // The counter starts at DataColor and advances by one palette entry per call, with no
        // wrap check.
        return autoColorIndex++;
    }

    //
    // Get a dash line color
    //
    public int dashLineColor(int color, int pattern)
    {
        return drawArea.dashLineColor(color, pattern);
    }

    public int dashLineColor(int color)
    {
        return dashLineColor(color, 0x0505);
    }

    //
    // Add a pattern fill color.
    //
    public int patternColor(int[] pixels, int patternWidth, int originX, int originY)
    {
        return drawArea.patternColor(pixels, patternWidth, originX, originY);
    }

    public int patternColor(int[] pixels, int patternWidth)
    {
        return patternColor(pixels, patternWidth, 0, 0);
    }

    //
    // Add a pattern fill color.
    //
    public int patternColor(String fileName, int originX, int originY)
    {
        return drawArea.patternColor(fileName, originX, originY);
    }

    public int patternColor(String fileName)
    {
        return patternColor(fileName, 0, 0);
    }

    public int patternColor2(String fileName, int originX, int originY)
    {
        return patternColor(fileName, originX, originY);
    }

    public int patternColor2(String fileName)
    {
        return patternColor(fileName);
    }

    //
    // Add a gradient fill color using an array of colors.
    //
    public int gradientColor(int[] colors, double angle, double scale, int startX, int startY)
    {
        return drawArea.gradientColor(colors, angle, scale, startX, startY);
    }

    public int gradientColor(int[] colors, double angle, double scale)
    {
        return gradientColor(colors, angle, scale, 0, 0);
    }

    public int gradientColor(int[] colors, double angle)
    {
        return gradientColor(colors, angle, 1, 0, 0);
    }

    public int gradientColor(int[] colors)
    {
        return gradientColor(colors, 90, 1, 0, 0);
    }

    public int gradientColor2(int[] colors, double angle, double scale, int startX, int startY)
    {
        return gradientColor(colors, angle, scale, startX, startY);
    }

    public int gradientColor2(int[] colors, double angle, double scale)
    {
        return gradientColor(colors, angle, scale);
    }

    public int gradientColor2(int[] colors, double angle)
    {
        return gradientColor(colors, angle);
    }

    public int gradientColor2(int[] colors)
    {
        return gradientColor(colors);
    }

    //
    // Add a gradient fill color using 2 colors.
    //
    public int gradientColor(int startColor, int endColor, int startX, int startY, int endX, int endY)
    {
        return drawArea.gradientColor(startColor, endColor, startX, startY, endX, endY);
    }

    //
    // Add a linear gradient fill color.
    //
    public int linearGradientColor(int startX, int startY, int endX, int endY, int startColor,
        int endColor, boolean periodic)
    {
        return drawArea.linearGradientColor(startX, startY, endX, endY, startColor, endColor, periodic);
    }

    public int linearGradientColor(int startX, int startY, int endX, int endY, int startColor,
        int endColor)
    {
        return linearGradientColor(startX, startY, endX, endY, startColor, endColor, false);
    }

    //
    // Add a linear gradient fill color.
    //
    public int linearGradientColor(int startX, int startY, int endX, int endY, int[] colors, boolean periodic)
    {
        return drawArea.linearGradientColor(startX, startY, endX, endY, colors, periodic);
    }

    public int linearGradientColor(int startX, int startY, int endX, int endY, int[] colors)
    {
        return linearGradientColor(startX, startY, endX, endY, colors, false);
    }

    public int linearGradientColor2(int startX, int startY, int endX, int endY, int[] colors, boolean periodic)
    {
        return linearGradientColor(startX, startY, endX, endY, colors, periodic);
    }

    public int linearGradientColor2(int startX, int startY, int endX, int endY, int[] colors)
    {
        return linearGradientColor(startX, startY, endX, endY, colors);
    }

    //
    // Add a radial gradient fill color.
    //
    public int radialGradientColor(int centerX, int centerY, int endX, int endY, int startColor,
        int endColor, boolean periodic)
    {
        return drawArea.radialGradientColor(centerX, centerY, endX, endY, startColor, endColor, periodic);
    }

    public int radialGradientColor(int centerX, int centerY, int endX, int endY, int startColor,
        int endColor)
    {
        return radialGradientColor(centerX, centerY, endX, endY, startColor, endColor, false);
    }

    //
    // Add a radial gradient fill color.
    //
    public int radialGradientColor(int centerX, int centerY, int endX, int endY, int[] colors, boolean periodic)
    {
        return drawArea.radialGradientColor(centerX, centerY, endX, endY, colors, periodic);
    }

    public int radialGradientColor(int centerX, int centerY, int endX, int endY, int[] colors)
    {
        return radialGradientColor(centerX, centerY, endX, endY, colors, false);
    }

    public int radialGradientColor2(int centerX, int centerY, int endX, int endY, int[] colors, boolean periodic)
    {
        return radialGradientColor(centerX, centerY, endX, endY, colors, periodic);
    }

    public int radialGradientColor2(int centerX, int centerY, int endX, int endY, int[] colors)
    {
        return radialGradientColor(centerX, centerY, endX, endY, colors);
    }

    //
    // Set default font search path
    //
    public void setDefaultFonts(String normalFont, String boldFont, String italicFont, String boldItalicFont)
    {
        drawArea.setDefaultFonts(normalFont, boldFont, italicFont, boldItalicFont);
    }

    public void setDefaultFonts(String normalFont, String boldFont, String italicFont)
    {
        setDefaultFonts(normalFont, boldFont, italicFont, null);
    }

    public void setDefaultFonts(String normalFont, String boldFont)
    {
        setDefaultFonts(normalFont, boldFont, null, null);
    }

    public void setDefaultFonts(String normalFont)
    {
        setDefaultFonts(normalFont, null, null, null);
    }

    //
    // Override the font path for a specific font index
    //
    public void setFontTable(int fontIndex, String filename)
    {
        drawArea.setFontTable(fontIndex, filename);  
    }

    //
    // Set number format
    //
    public void setNumberFormat(char thousandSeparator, char decimalPointChar, char signChar)
    {
        formatter.setSeparators(thousandSeparator, decimalPointChar, signChar);
    }

    public void setNumberFormat(char thousandSeparator, char decimalPointChar)
    {
        setNumberFormat(thousandSeparator, decimalPointChar, '-');
    }

    public void setNumberFormat(char thousandSeparator)
    {
        setNumberFormat(thousandSeparator, '.', '-');
    }

    public void setNumberFormat()
    {
        // '~' is passed as the thousand separator by the no-argument form.
        setNumberFormat('~', '.', '-');
    }

    //
    // Set month names
    //
    public void setMonthNames(String[] names)
    {
        formatter.setMonthNames(names);
    }

    //
    // Set weekday (short week day) names
    //
    public void setWeekDayNames(String[] names)
    {
        formatter.setWeekdayNames(names);
    }

    //
    // Set AM/PM strings
    //
    public void setAMPM(String am, String pm)
    {
        formatter.setAmPmNames(am, pm);
    }

    //    
    // Format a number
    //
    public String formatValue(double number, String formatString)
    {
        //
        // Detect and handle {value} tag and general format expressions
        //
        if ((null == formatString) || (-1 == formatString.indexOf('{')))
            return formatter.format(formatString, number);

        TextTemplate t = new TextTemplate(formatString, 4);
        for(String s; null != (s = t.parseTag());)
            if (s.equals("value"))
                t.setTagEnd(formatter.format(t.getValue(), number));

        return t.substitute(formatter);
    }

    //    
    // Format a date/time
    //
    public String formatValue(Date date, String formatString)
    {
        return formatValue(Chart.CTime(date), formatString);
    }

    //
    // Complete the chart layout. Must call before getPlotArea.
    //
    public void layout()
    {
        // Check if need to do layout
        if (!layoutDone)
        {
            // Do layout, and flag layout done.
            layoutDone = true;

            //
            // Do legend first, as plot area size can depend on the legend
            //
            layoutLegend();

            //
            // Get the plot area
            //
            layoutPlot();
        }
    }

    //
    // Layout the legend box only
    //
    public LegendBox layoutLegend()
    {
        //
        // Check if need to do legend layout only (legend layout not done yet)
        //
        if (!legendLayoutDone)
        {
            // Flag legend layout has been done now.
            legendLayoutDone = true;

            // Initialize the chart, if has not done so.
            initBackground();

            // Layout the elements
            layoutElements();

            // Do legend layout
            if (null != legend)
                legend.layout(drawArea);
        }

        return legend;
    }

    //
    // Create and save the chart in an image file. Returns true on success, false
    // on failure.
    //
    public boolean makeChart(String filename)
    {
        // Draw the chart.
        drawChart();

        // Save the chart
        if ((null == filename) || (0 == filename.length()))
            return true;    // Just compute the chart, do not save to file.
        else
            return drawArea.out(filename);
    }

    //
    // Create and return the chart in the given format in memory. Returns as an 
    // array of bytes.
    //
    public byte[] makeChart(int format)
    {
        // Draw the chart.
        drawChart();

        // Generate the image data
        switch (format)
        {
        case 1:
            return drawArea.outGIF();
            
        case 2:
            return drawArea.outJPG();

        case 3:
            return drawArea.outWMP();

        case 4:
            return drawArea.outBMP();
            
        case 5:
            return drawArea.outSVG2();

        case 6:
            return drawArea.outSVG2("compress");

        default:
            // Unknown format codes fall back to PNG.
            return drawArea.outPNG();
        }
    }

    //
    // Create and return the chart in memory. Returns as a byte array.
    //
    public byte[] makeChart2(int outputFormat)
    {
        return makeChart(outputFormat);
    }

    //
    // Create the chart and get the DrawArea object that represent the chart.
    //
    public DrawArea makeChart()
    {
        drawChart();
        return drawArea;
    }

    //
    // Same as makeChart()
    //
    public DrawArea makeChart3()
    {
        return makeChart();
    }

    //
    // Create and store the chart image in the HTTP session. Returns the query 
    // string used to retrieve the image.
    //
    public String makeSession(HttpServletRequest request, String saveName, int format)
    {
        // Create the HTTP session. (Create new session if no current session.)
        HttpSession session = request.getSession(true);

        // Save the produced chart in the session.
        session.setAttribute(saveName, makeChart2(format));

        // Return the unique ID for accessing the chart
        String chartURL = "img=" + saveName + "&id=" + session.getId() + "_" + Chart.getUniqueId();

        // Mark SVG and SVGZ output with the SVG type
        if ((format == 5) || (format == 6))
            chartURL += "&stype=.svg";

        // Return the url to access the chart image
        return chartURL;
    }

    //
    // Create and store the chart image in the HTTP session. Returns the query 
    // string used to retrieve the image.
    //
    public String makeSession(PageContext pageContext, String saveName)
    {
        return makeSession(pageContext, saveName, 0);
    }

    public String makeSession(PageContext pageContext, String saveName, int format)
    {
        return makeSession((HttpServletRequest)pageContext.getRequest(), saveName, format);
    }

    public String makeSession(HttpServletRequest request, String saveName)
    {
        return makeSession(request, saveName, 0);
    }

    //
    // Create and save the chart in a temporary file in the given directory. To 
    // avoid generating too many temporary files in the directory, files older 
    // than a certain limit will be deleted. Returns the temporary file name. 
    // ("" if failed)
    //
    public String makeTmpFile(String directory, int format, int minLifeSec)
    {
        String outFileName = "chart";
        File dir = new File(directory);
        
        // Remove old files whose names start with "chart".
        if (minLifeSec > 0)
        {
            try
            {
                long currentTime = System.currentTimeMillis();
                File[] fileList = dir.listFiles();
                // listFiles returns null for a missing directory, and the resulting exception is
                // swallowed by the outer catch.
                for (int i = 0; i < fileList.length; ++i)
                {
                    try
                    {
                        File x = fileList[i];
                        // Any file in the directory whose name starts with "chart" and is older
                        // than minLifeSec is deleted, not only files made by this class. The 1000L
                        // multiplier keeps the product in long arithmetic.
                        if (x.getName().startsWith("chart")
                            && (currentTime - x.lastModified() > minLifeSec * 1000L))
                            x.delete();
                    }
                    catch (Throwable e)
                    {
                        //ignore any errors when erasing old files.
                    }
                }
            }
            catch (Throwable e)
            {
                //ignore any errors when erasing old files.
            }
        }

        // Produce a unique file name to avoid file collision
        String t = new StringBuffer().append(outFileName).append(startTime).append("").
            append(Chart.getUniqueId()).toString();

        // Append the extension and file name
        if (format == 1)
            outFileName = new StringBuffer().append(t).append(".gif").toString();
        else if (format == 2)
            outFileName = new StringBuffer().append(t).append(".jpg").toString();
        else if (format == 4)
            outFileName = new StringBuffer().append(t).append(".bmp").toString();
        else if (format == 3)
            outFileName = new StringBuffer().append(t).append(".wbmp").toString();
        else if (format == 5)
            outFileName = new StringBuffer().append(t).append(".svg").toString();
        else if (format == 6)
            outFileName = new StringBuffer().append(t).append(".svgz").toString();
        else
            outFileName = new StringBuffer().append(t).append(".png").toString();

        //
        // Create the chart
        //
        if (makeChart(new File(dir, outFileName).getAbsolutePath()))
            return outFileName;
        else
            return "";
    }

    public String makeTmpFile(String directory, int format)
    {
        return makeTmpFile(directory, format, 600);
    }

    public String makeTmpFile(String directory)
    {
        return makeTmpFile(directory, 0, 600);
    }

    //
    // Create and return the chart in memory. Returns as a java.awt.Image.
    //
    public Image makeImage()
    {
        return makeChart3().outImage();
    }

    //
    // Get the chart metrics as a query string.
    //
    public String getChartMetrics()
    {
        StringBuffer buffer = new StringBuffer(1024);

        DrawArea d = getDrawArea();
        buffer.append("w=").append(d.getWidth());
        buffer.append("&h=").append(d.getHeight());

        //
	    // Compute the chart rectangle.
        //
        int left = (int)getMetric(0x0204);
        int top = (int)getMetric(0x0208);
        buffer.append("&vl=").append(left);
        buffer.append("&vt=").append(top);
        buffer.append("&vw=").append((int)getMetric(0x0206) - left);
        buffer.append("&vh=").append((int)getMetric(0x0202) - top);

        return buffer.toString();
    } 

    //
    // Build the HTML image map. Implemented by derived classes.
    //
    abstract String buildImageMap(String filename, String urlPrefix, String queryFormat, int xOffset, int yOffset);

    public String getHTMLImageMap(String filename, String urlPrefix, String queryFormat, int xOffset, int yOffset)
    {
        // Adjust for drop shadow, if any
        xOffset += Math.max(0, dropShadowSpread - dropShadowX);
        yOffset += Math.max(0, dropShadowSpread - dropShadowY);

        // Build the map now
        return buildImageMap(filename, urlPrefix, queryFormat, xOffset, yOffset);
    }

    public String getHTMLImageMap(String filename, String urlPrefix, String queryFormat)
    {
        return getHTMLImageMap(filename, urlPrefix, queryFormat, 0, 0);
    }

    public String getHTMLImageMap(String filename, String urlPrefix)
    {
        return getHTMLImageMap(filename, urlPrefix, null, 0, 0);
    }

    public String getHTMLImageMap(String filename)
    {
        return getHTMLImageMap(filename, null, null, 0, 0);
    }

    //
    // Build the javascript chart model
    //
    void buildJsModel(XmlWriter writer)
    {
        writer.startObject();
        writer.endObject();
    }

    public String getJsChartModel(String subItem)
    {
        XmlWriter w = new XmlWriter();
        buildJsModel(w);
        return w.toString();
    }

    public String getJsChartModel()
    {
        return getJsChartModel(null);
    }

    //
    // To be overridden by derived classes
    //
    abstract void layoutElements();
    abstract void layoutPlot();
    abstract void prepareData();

    double[] filterData(double[] data)
    {
        return data;
    }

    String[] filterData(String[] data)
    {
        return data;
    }

    //
    // Add a layer to the chart and return the layer
    //
    ZOrderedLayer addLayer(ZOrderedLayer layer)
    {
        layers.add(layer);
        return layer;
    }

    //
    // Draw all the layers up to the give z order
    //
    void drawLayers(int z)
    {
        // Start from the first layer if no layer has been drawn yet
        if (layerIndex < 0)
            layerIndex = 0;

        // Draw layers not already drawn
        while (layerIndex < layers.size())
        {
            // Stop at z order level
            ZOrderedLayer layer = (ZOrderedLayer)(layers.elementAt(layerIndex));
            // Layers must already be sorted by ascending zOrder, which drawChart does on the first
            // call. The loop stops at the first layer above z, so layerIndex marks the boundary
            // between drawn and pending layers.
            if (layer.zOrder <= z)
            {
                // Draw this layer, and increment to the next layer
                layer.draw(drawArea);
                ++layerIndex;
            }
            else
                break;
        }
    }

    //
    // Draw the chart and output the bitmap.
    //
    private void drawChart()
    {
        // Draw the chart.
        if (layerIndex < 0)
        {
            //
            // This is the first time makeChart is called. Need to sort the 
            // overlays/underlays in ascending z-order.
            //
            Collections.sort(layers);

            //
            // Get the plot area
            //
            layout();

            //
            // Draw the layers with z-order up to 0xfff
            //
            drawLayers(0xfff);

            // Let derived class do the chart specific drawing logic.
            prepareData();
            
            // Draw the legend box
            if (null != legend)
                legend.draw(drawArea);

            // Draw the remaining layers
            drawLayers(Integer.MAX_VALUE);

            // Draw rounded frames
            int cnr1 = cornerRadius1;
            int cnr2 = cornerRadius2;
            int cnr3 = cornerRadius3;
            int cnr4 = cornerRadius4;
            int w = drawArea.getWidth();
            int h = drawArea.getHeight();
            // Corner radii are clamped so opposite corners never overlap: a corner may take the
            // full height or width only when its neighbour on that side has radius 0, otherwise
            // half. For example, with w=480, h=360, cnr1=400 and cnr2=cnr4=0, scnr1 becomes
            // min(360, 480) = 360.
            int scnr1 = MathUtil.clamp(0, cnr1, Math.min((cnr4 > 0) ? (h / 2) : h,  
                (cnr2 > 0) ? (w / 2) : w));
            // Later corners test the already clamped radii (scnr1, scnr2, scnr3), so a corner
            // clamped to 0 gives its neighbour the full side.
            int scnr2 = MathUtil.clamp(0, cnr2, Math.min((cnr3 > 0) ? (h / 2) : h,  
                (scnr1 > 0) ? (w / 2) : w));
            int scnr3 = MathUtil.clamp(0, cnr3, Math.min((scnr2 > 0) ? (h / 2) : h,  
                (cnr4 > 0) ? (w / 2) : w));
            // scnr4 depends on both scnr1 and scnr3, so it must be computed last.
            int scnr4 = MathUtil.clamp(0, cnr4, Math.min((scnr1 > 0) ? (h / 2) : h,  
                (scnr3 > 0) ? (w / 2) : w));
            drawArea.roundedRect(0, 0, w - 1, h - 1, scnr1, scnr2, scnr3, scnr4, 
                (borderColor == -1) ? 0xff000000 : borderColor, 0xff000000, frameStyle);

            // Fill the rounded corners
            drawArea.fillCorners(scnr1, scnr2, scnr3, scnr4, (dropShadowColor == 0xff000000) ?
                roundedFrameColor : 0xff000000);
            if (dropShadowColor != 0xff000000)
                // Add drop shadow
                drawArea.addDropShadow(dropShadowColor, dropShadowX, dropShadowY, dropShadowSpread,
                    roundedFrameColor);
        }
        else
        {
            //
            // makeChart has been called before. Only the layers added since
            // then need to be drawn.
            //
            drawLayers(Integer.MAX_VALUE);
        }
    }

    //
    // Initialize the chart => set chart background, etc.
    //
    private void initBackground()
    {
	    // The background is applied only once; later size or background changes go through
	    // applyBackground directly.
	    if (initialized)
		    return;

        applyBackground();
        initialized = true;
    }

    //
    // Apply current background and size settings, without initialization.
    //
    private void applyBackground()
    {
        //
        // Set the image size with the background color
        //
        if (initialized)
            drawArea.setBgColor(0xffff0000);
        // The background color is given as the palette entry, so later palette changes affect it.
        drawArea.setSize(width, height, 0xffff0000);

        //
        // Handle the case when wallpaper is set
        //
        if ((null != wallpaper) && (wallpaper.length() > 0))
        {
            // Use a small (1x1) image, which is resized when the wallpaper is loaded
            DrawArea image = drawArea.createDrawArea(1, 1);

            // Load the wallpaper image - if failed, do nothing
            if (image.load(wallpaper))
            {
                // Now we can draw the wallpaper into the chart
                if (MathUtil.isBetween(1, wallpaperMode, 9))
                {
                    // Place the wallpaper according to the alignment mode
                    drawArea.merge(image, DrawArea.alignOffsetX(width, wallpaperMode), DrawArea.alignOffsetY(height, wallpaperMode), wallpaperMode, 0);
                }
                else
                {
                    // Tile the wallpaper
                    drawArea.tile(image, 0);
                }
            }
        }
    }
}
