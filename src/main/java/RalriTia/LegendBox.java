package RalriTia;

import java.util.Collections;
import java.util.Vector;

//
//A box that lays out the chart legend keys in rows or in a grid.
//
public class LegendBox extends DataLabelStyle {
    //The keys in the LegendBox.
    private Vector keys = new Vector();
    /**
     * Keys whose number is Integer.MAX_VALUE or whose label is null go here. They are measured in
     * layout so they affect key size and line style, but they are never positioned, drawn or given
     * image map areas.
     */
    private Vector pendingKeys = new Vector();

    //The width and height of the keys, and the x/y gap between key and text.
    int keyWidth = -1;
    /**
     * A value of -1 means unset; layout then replaces it with a size derived from the measured
     * keys and getFontHeight().
     */
    int keyHeight = -1;
    /**
     * A value of -1 means unset; layout then sets it to half of getFontWidth().
     */
    int keyTextGap = -1;

    //The horizontal and vertical spacing between keys.
    private int keyHSpacing = -1;
    /**
     * A value of -1 means unset; layout fills both spacings from getFontWidth() and
     * getFontHeight().
     */
    private int keyVSpacing = -1;

    //The number of columns in the legend box grid.
    private int columns = 1;

    //Whether the keys are laid out in a grid, as opposed to rows that wrap.
    private boolean gridLayout = false;

    //Whether to lay out the items in reverse order
    private boolean reverse = false;

    //Whether the keys are line based, as apposed to box based.
    private boolean lineStyleKey = false;

    //The key border color.
    int keyBorderColor = Chart.LineColor;

    //The key border width.
    int keyBorderWidth = 0;

    //Whether the layout has been done.
    private boolean laidOut = false;

    //
    //Constructor.
    //
    public LegendBox() {
        // These are inherited box settings. Here alignment is the anchor code that getColumnWidth
        // and adjustBounds switch on, and gridLayout selects grid layout.
        fontHeight = 10.0;
        alignment = 7;
        gridLayout = true;
    }

    //
    //Determine whether the LegendBox has been assigned a valid position.
    //
    private boolean hasValidPosition() {
        // Values at or below -1048575 mean no position has been assigned yet. Without a valid
        // position the keys are measured but not laid out, drawn or mapped.
        return (leftX > -1048575) && (topY > -1048575);
    }

    //
    //Set the number of columns in the grid.
    //
    //<param name="cols">The number of columns in the grid.</param>
    //
    public void setCols(int cols) {
        // Grid layout for a positive column count or the automatic column count (-2)
        gridLayout = ((cols > 0) || (cols == -2));
        // Zero, negative and -2 are kept as given. Layout treats 0 and 1 as a single column of
        // unlimited width, and -2 as a column count computed from the available width.
        columns = cols;
    }

    //
    //Layout the legend in reverse order.
    //
    //<param name="rev">true (default) to layout the legend in reverse order. false to layout it in
    //normal order.</param>
    //
    public void setReverse(boolean rev) { reverse = rev; }

    //
    //Layout the legend in reverse order.
    //
    public void setReverse() { setReverse(true); }

    //
    //This is an internal method that add a key to the legend box. This is the generalized method of
    //addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //<param name="icon">If specified, an icon to attach to the key.</param>
    //
    void addItem(int number, LabelFormatter2 label, int color, int lineWidth, KeyIcon icon) {
        // This test must stay in step with drawing and the image map, which read only keys.
        if (number == Integer.MAX_VALUE || label == null)
            // Keys without a number or label are only measured, not laid out.
            pendingKeys.add(new LegendItem(this, number, label, color, lineWidth, icon));
        else
            keys.addElement(new LegendItem(this, number, label, color, lineWidth, icon));
    }

    //
    //This is an internal method that add a key to the legend box. This is the generalized method of
    //addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //<param name="area">If specified, the area (as a DrawArea object) to attach to the key.</param>
    //
    void addItem(int number, LabelFormatter2 label, int color, int lineWidth, DrawArea area) {
        // A null area adds no icon, so no wrapper is created for it.
        addItem(number, label, color, lineWidth, area == null ? null : new ImageSymbol(area));
    }

    //
    //This is an internal method that add a key to the legend box. This is the generalized method of
    //addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //
    void addItem(int number, LabelFormatter2 label, int color, int lineWidth) {
        // The cast picks the icon overload; a bare null would be ambiguous between the two.
        addItem(number, label, color, lineWidth, (KeyIcon)null);
    }

    //
    //This is an internal method that add a key to the legend box. This is the generalized method of
    //addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //
    void addItem(int number, LabelFormatter2 label, int color) {
        // A line width of 0 gives a box style key unless an icon is attached.
        addItem(number, label, color, 0, (KeyIcon)null);
    }

    //
    //Add a key to the legend box. The key number is the next number after the existing keys.
    //
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //<param name="area">If specified, the area (as a DrawArea object) to attach to the key.</param>
    //
    public void addKey(String label, int color, int lineWidth, DrawArea area) {
        // Numbers are 1-based from the count of laid-out keys only, so pending keys do not advance
        // the numbering. For example, with 2 keys already added the new key gets number 3.
        addKey(keys.size() + 1, label, color, lineWidth, area);
    }

    //
    //Add a key to the legend box. The key number is the next number after the existing keys.
    //
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //
    public void addKey(String label, int color, int lineWidth) {
        addKey(label, color, lineWidth, null);
    }

    //
    //Add a key to the legend box. The key number is the next number after the existing keys.
    //
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //
    public void addKey(String label, int color) {
        addKey(label, color, 0, null);
    }

    //
    //Add a key to the legend box, specifying the parameters manually.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //<param name="area">If specified, the area (as a DrawArea object) to attach to the key.</param>
    //
    public void addKey(int number, String label, int color, int lineWidth, DrawArea area) {
        addItem(number, new FixedLabelFormatter(label), color, lineWidth, area);
    }

    //
    //Add a key to the legend box, specifying the parameters manually.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //
    public void addKey(int number, String label, int color, int lineWidth) {
        addKey(number, label, color, lineWidth, null);
    }

    //
    //Add a key to the legend box, specifying the parameters manually.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //
    public void addKey(int number, String label, int color) {
        addKey(number, label, color, 0, null);
    }

    //
    //Add a key to the legend box, specifying the parameters manually. Same as addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //<param name="area">If specified, the area (as a DrawArea object) to attach to the key.</param>
    //
    public void addKey2(int number, String label, int color, int lineWidth, DrawArea area) {
        addKey(number, label, color, lineWidth, area);
    }

    //
    //Add a key to the legend box, specifying the parameters manually. Same as addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">If specified, means to use a line style key of the given width.</param>
    //
    public void addKey2(int number, String label, int color, int lineWidth) {
        addKey(number, label, color, lineWidth, null);
    }

    //
    //Add a key to the legend box, specifying the parameters manually. Same as addKey.
    //
    //<param name="number">The key number (that identify the key in a dataset).</param>
    //<param name="label">The label to be shown beside the key.</param>
    //<param name="color">The key color.</param>
    //
    public void addKey2(int number, String label, int color) {
        addKey(number, label, color, 0, null);
    }

    //
    //Set the size of the key
    //
    //<param name="keyWidth">The key width.</param>
    //<param name="keyHeight">The key height.</param>
    //<param name="keyTextGap">The x/y gap between the key and the text.</param>
    //
    public void setKeySize(int keyWidth, int keyHeight, int keyTextGap) {
        this.keyWidth = keyWidth;
        this.keyHeight = keyHeight;
        this.keyTextGap = keyTextGap;
    }

    //
    //Set the size of the key. The key to text gap uses its default.
    //
    //<param name="keyWidth">The key width.</param>
    //<param name="keyHeight">The key height.</param>
    //
    public void setKeySize(int keyWidth, int keyHeight) {
        // Passing -1 leaves the gap for layout to derive.
        setKeySize(keyWidth, keyHeight, -1);
    }

    //
    //Set the width of the key. The key height and the key to text gap use their defaults.
    //
    //<param name="keyWidth">The key width.</param>
    //
    public void setKeySize(int keyWidth) {
        // Passing -1 leaves the height and gap for layout to derive.
        setKeySize(keyWidth, -1, -1);
    }

    //
    //Set the horizontal and vertical spacing between keys.
    //
    //<param name="hSpacing">The horizontal spacing between the keys.</param>
    //<param name="vSpacing">The vertical spacing between the keys.</param>
    //
    public void setKeySpacing(int hSpacing, int vSpacing) {
        keyHSpacing = hSpacing;
        keyVSpacing = vSpacing;
    }

    //
    //Set the horizontal spacing between keys. The vertical spacing uses its default.
    //
    //<param name="hvSpacing">The horizontal spacing between the keys.</param>
    //
    public void setKeySpacing(int hvSpacing) {
        // The vertical spacing of -1 is derived in layout.
        setKeySpacing(hvSpacing, -1);
    }

    //
    //Set the key border color.
    //
    //<param name ="color">The line color.</param>
    //<param name ="width">The line width.</param>
    //
    public void setKeyBorder(int color, int width) {
        keyBorderColor = color;
        keyBorderWidth = width;
    }

    //
    //Set the key border color.
    //
    //<param name ="color">The line color.</param>
    //
    public void setKeyBorder(int color) {
        // A width of 0 is passed for the border.
        setKeyBorder(color, 0);
    }

    //
    //Get the image x, y coordinates of one of the keys.
    //
    //<param name ="keyNum">The key number.</param>
    //<param name ="absX">The x offset of the coordinates.</param>
    //<param name ="absY">The y offset of the coordinates.</param>
    //
    //<returns>The coordinates of the key, or null for an invalid key number.</returns>
    //
    public String getImageCoor(int keyNum, int absX, int absY) {
        // keyNum is an index into the sorted key list, not the key number given to addKey. Pending
        // keys cannot be reached here.
        if ((keyNum < 0) || (keyNum >= keys.size()))
            return null;

        LegendItem k = (LegendItem)(keys.elementAt(keyNum));
        // Key positions are relative to the box's inner area. The box position (leftX, topY) and
        // the left and top padding (marginLeft, marginTop) turn them into image coordinates.
        int x = k.getX() + leftX + marginLeft;
        int y = k.getY() + topY + marginTop;
        // The rectangle corners are inclusive. For example, a key at x 10 with width 30 spans x 10
        // to 39.
        return StringUtil.buildAreaShape(new int[] {x, y, x + k.getWidth() - 1, y + k.getHeight() - 1},
            absX, absY);
    }

    //
    //Get the image x, y coordinates of one of the keys.
    //
    //<param name ="keyNum">The key number.</param>
    //
    //<returns>The coordinates of the key, or null for an invalid key number.</returns>
    //
    public String getImageCoor(int keyNum) { return getImageCoor(keyNum, 0, 0); }

    //
    //Get the image x, y coordinates of one of the keys. Same as getImageCoor.
    //
    //<param name ="keyNum">The key number.</param>
    //<param name ="absX">The x offset of the coordinates.</param>
    //<param name ="absY">The y offset of the coordinates.</param>
    //
    //<returns>The coordinates of the key, or null for an invalid key number.</returns>
    //
    public String getImageCoor2(int keyNum, int absX, int absY) { return getImageCoor(keyNum, absX,
        absY); }

    //
    //Get the image x, y coordinates of one of the keys. Same as getImageCoor.
    //
    //<param name ="keyNum">The key number.</param>
    //
    //<returns>The coordinates of the key, or null for an invalid key number.</returns>
    //
    public String getImageCoor2(int keyNum) { return getImageCoor(keyNum); }

    //
    //Get the image map for the legend box.
    //
    //<param name ="imageMapHandler">The imageMapHandler which controls what the image map does when
    //the mouse is over a key.</param>
    //<param name ="dataSetHint">A hint to the imageMapHandler what the dataSet parameter means.
    //</param>
    //<param name ="dataItemHint">A further hint for each key.</param>
    //<param name ="absX">The x offset of the coordinates.</param>
    //<param name ="absY">The y offset of the coordinates.</param>
    //
    //<returns>The image map for the legend box.</returns>
    //
    public String getHTMLImageMap(String imageMapHandler, String dataSetHint, String dataItemHint,
        int absX, int absY) {
        // Before layout has placed the box there is nothing to map, and null is returned rather
        // than an empty string.
        if (!hasValidPosition())
            return null;

        // If the dataSet hint is not specified, use the default one.
        if (MathUtil.isEmpty(dataSetHint))
            dataSetHint = "dataSet={dataSet}&dataSetName={dataSetName}";
        // The dataSet hint is merged into the handler once here, before the loop, so every key
        // shares it.
        imageMapHandler = StringUtil.addQueryParam(imageMapHandler, dataSetHint);

        // Get the imagemap for each key
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < keys.size(); ++i) {
            String coor = getImageCoor(i, absX, absY);
            // A key with no coordinates is skipped rather than emitting an empty area.
            if (coor != null) {
                LegendItem r = (LegendItem)(keys.elementAt(i));
                StringUtil.appendAreaTag(ret, coor, r.formatLabel(imageMapHandler, 2),
                    r.formatLabel(dataItemHint, 1));
            }
        }

        return ret.toString();
    }

    //
    //Get the image map for the legend box.
    //
    //<param name ="imageMapHandler">The imageMapHandler which controls what the image map does when
    //the mouse is over a key.</param>
    //<param name ="dataSetHint">A hint to the imageMapHandler what the dataSet parameter means.
    //</param>
    //<param name ="dataItemHint">A further hint for each key.</param>
    //
    //<returns>The image map for the legend box.</returns>
    //
    public String getHTMLImageMap(String imageMapHandler, String dataSetHint, String dataItemHint) {
        return getHTMLImageMap(imageMapHandler, dataSetHint, dataItemHint, 0, 0);
    }

    //
    //Get the image map for the legend box.
    //
    //<param name ="imageMapHandler">The imageMapHandler which controls what the image map does when
    //the mouse is over a key.</param>
    //<param name ="dataSetHint">A hint to the imageMapHandler what the dataSet parameter means.
    //</param>
    //
    //<returns>The image map for the legend box.</returns>
    //
    public String getHTMLImageMap(String imageMapHandler, String dataSetHint) {
        return getHTMLImageMap(imageMapHandler, dataSetHint, null, 0, 0);
    }

    //
    //Get the image map for the legend box.
    //
    //<param name ="imageMapHandler">The imageMapHandler which controls what the image map does when
    //the mouse is over a key.</param>
    //
    //<returns>The image map for the legend box.</returns>
    //
    public String getHTMLImageMap(String imageMapHandler) {
        return getHTMLImageMap(imageMapHandler, null, null, 0, 0);
    }

    //
    //Specifies line style key.
    //
    //<param name="toUse">true to use line style key. false to use box style key (default).</param>
    //
    public void setLineStyleKey(boolean toUse) {
        lineStyleKey = toUse;
    }

    //
    //Use line style key.
    //
    public void setLineStyleKey() {
        setLineStyleKey(true);
    }

    //
    //Get the keyWidth, falling back to getFontHeight() while keyWidth is unset.
    //
    int getKeyWidth() {
        // A negative width means unset. This value depends on getFontHeight() until layout fixes
        // keyWidth.
        return (keyWidth >= 0) ? keyWidth : (int)(Math.round(getFontHeight()));
    }

    //
    //Get the keyHeight, falling back to getFontHeight() while keyHeight is unset.
    //
    int getKeyHeight() {
        return (keyHeight >= 0) ? keyHeight : (int)(Math.round(getFontHeight()));
    }

    //
    //This is an internal method to layout the keys. It gives the keys and the legend box a size.
    //
    //<param name="drawArea">The DrawArea to use for the layout.</param>
    //
    void layout(DrawArea drawArea) {
        // Layout runs once only. It changes the box position and padding in place, so a second run
        // would shift the box again.
        if (laidOut)
            return;
        laidOut = true;

        // Sort the keys
        Collections.sort(keys);
        // Keys are sorted first so that reversing gives descending order rather than reversing
        // insertion order.
        if (reverse)
            Collections.reverse(keys);

        // The default key label is the data set name
        if (MathUtil.isEmpty(text))
            text = "{dataSetName}";

        // The default color depends on the layout direction
        if (borderColor == -1)
            borderColor = gridLayout ? Chart.LineColor : Chart.Transparent;

        // Determine the width and height of the keys by measuring all the text in the keys.
        boolean hasSymbols = false;
        boolean anySymbolInLine = false;
        // The key starts at least getFontWidth() wide and getFontHeight() tall, even when no key
        // reports a symbol size.
        int widestKeyWidth = (int)getFontWidth();
        int tallestKeyHeight = (int)getFontHeight();
        for (int i3 = 0; i3 < pendingKeys.size(); ++i3) {
            LegendMeasure size = ((LegendItem)(pendingKeys.get(i3))).measure(drawArea);
            // Only sizes with both dimensions nonzero count toward the largest key size.
            if ((size.symbolWidth != 0) && (size.symbolHeight != 0)) {
                hasSymbols = true;
                widestKeyWidth = Math.max(widestKeyWidth, size.symbolWidth);
                tallestKeyHeight = Math.max(tallestKeyHeight, size.symbolHeight);
            }

            anySymbolInLine = anySymbolInLine || size.hasLine;
            // Line style, once turned on, stays on. It is forced when a measured key reports
            // wantsLineStyle, or when any key with a symbol size has been seen and any key reports
            // hasLine.
            lineStyleKey = lineStyleKey || (hasSymbols && anySymbolInLine) || (size.wantsLineStyle);
        }

        for (int j3 = 0; j3 < keys.size(); ++j3) {
            LegendMeasure size = ((LegendItem)(keys.elementAt(j3))).measure(drawArea);
            if ((size.symbolWidth != 0) && (size.symbolHeight != 0)) {
                hasSymbols = true;
                widestKeyWidth = Math.max(widestKeyWidth, size.symbolWidth);
                tallestKeyHeight = Math.max(tallestKeyHeight, size.symbolHeight);
            }

            anySymbolInLine = anySymbolInLine || size.hasLine;
            // This repeats the rule from the pending-key loop; the flags carry across both loops.
            lineStyleKey = lineStyleKey || (hasSymbols && anySymbolInLine) || (size.wantsLineStyle);
        }

        // For line style keys, double the key width
        if (lineStyleKey)
            widestKeyWidth = widestKeyWidth * 2;

        // Use calculated parameters if they are not explicitly set.
        if (keyWidth == -1)
            keyWidth = widestKeyWidth;
        if (keyHeight == -1)
            keyHeight = tallestKeyHeight;
        if (keyTextGap == -1)
            keyTextGap = (int)(getFontWidth() / 2.0);
        if (keyHSpacing == -1)
            keyHSpacing = (int)(getFontWidth() * (gridLayout ? 2 : 3));
        if (keyVSpacing == -1)
            keyVSpacing = (int)(getFontHeight() * 0.2);
        if (marginLeft == -1)
            marginLeft = (int)getFontWidth();
        // Right padding defaults to the left padding, and bottom padding to the top padding.
        if (marginRight == -1)
            marginRight = marginLeft;
        if (marginTop == -1)
            marginTop = (int)getFontHeight();
        if (marginBottom == -1)
            marginBottom = marginTop;

        // lay out the keys if the the LedgendBox has a valid position.
        if (hasValidPosition()) {
            // The maximum width of a key row/column is the available width minus the padding. For
            // multi-columns, use the limited width to calculate each column's width. The default is
            // 1 column, for which each column can be arbitrarily wide.
            int itemW = 1073741823;
            if ((columns == 0) || (columns == 1)) {
                if (truncateLength > 0)
                    itemW = truncateLength - marginLeft - marginRight;
            } else {
                // The padding is removed before the width is split among the columns.
                itemW = getColumnWidth(drawArea.getWidth()) - marginLeft - marginRight;
                if (gridLayout && (columns > 1) && (columns != -2))
                    itemW = (itemW - ((columns - 1) * keyHSpacing)) / columns;
            }

            // Position the keys.
            for (int k3 = 0; k3 < keys.size(); ++k3)
                ((LegendItem)(keys.elementAt(k3))).layout(drawArea, itemW, maxTextWidth);

            if (gridLayout)
                layoutGrid(drawArea.getWidth());
            else
                layoutSingleColumn(drawArea.getWidth());
        }
    }

    //
    //This is an internal method to draw the keys in the legend box.
    //
    //<param name="drawArea">The DrawArea to draw on.</param>
    //<param name="translateX">The x coordinate of the top left corner of the actual drawing area.
    //</param>
    //<param name="translateY">The y coordinate of the top left corner of the actual drawing area.
    //</param>
    void drawAt(DrawArea drawArea, int translateX, int translateY) {
        if (!hasValidPosition())
            return;

        // Inherited drawing of the box.
        drawBox(drawArea, translateX, translateY);

        // Draw the keys. All the keys have been positioned in their box relative to the top left of
        // the box, so we only need to adding the box top left coordinates to get the absolute
        // position on the canvas.
        for (int i = 0; i < keys.size(); ++i) {
            ((LegendItem)(keys.elementAt(i))).draw(drawArea, leftX + marginLeft + translateX, topY +
                marginTop + translateY, fontColor, lineStyleKey);
        }
    }

    //
    //Draw a key on the indicated coordinates. (used internally)
    //
    //<param name="drawArea">The DrawArea to add to.</param>
    //<param name="x">The horizontal coordinate.</param>
    //<param name="y">The vertical coordinate.</param>
    //<param name="color">The key color.</param>
    //<param name="lineWidth">The border/line width of the key.</param>
    //<param name="icon">The key icon.</param>
    //<param name="keyText">The text part of the key.</param>
    //<param name="textColor">The color of the text.</param>
    //
    void drawKeyItem(DrawArea drawArea, int x, int y, int color, int lineWidth, KeyIcon icon,
        TTFText keyText, int textColor) {
        // When the text is at least as tall as the key, the key is centred on the first line of
        // text. Otherwise the text is centred on the key.
        if ((keyText != null) && (keyText.getLineHeight() >= keyHeight)) {
            if (((lineWidth > 0) && lineStyleKey) || (icon != null)) {
                // Draw line style key if line width > 0, or icon is needed.
                int yy = y + (keyText.getLineHeight() / 2);
                // The line is drawn across the full key width at the middle of the text line. The
                // right end is inclusive.
                drawArea.line(x, yy, x + keyWidth - 1, yy, color, lineWidth);

                // Draw the icon
                if (icon != null)
                    icon.drawAt(drawArea, x + ((keyWidth - icon.getWidth()) / 2),
                        yy - (icon.getHeight() / 2));
            } else
                // Otherwise, draw a box style key, centered around the text.
                drawArea.rect(x, y + ((keyText.getLineHeight() - keyHeight) / 2), x + keyWidth - 1,
                    y + ((keyText.getLineHeight() - keyHeight) / 2) + keyHeight - 1, keyBorderColor,
                    color, keyBorderWidth);

            // The text goes to the right of the key
            keyText.draw(x + keyWidth + keyTextGap, y, textColor, 7);
        } else {
            // With text shorter than the key, or no text at all, the key is drawn at y and the
            // text is centred against it.
            if (((lineWidth > 0) && lineStyleKey) || (icon != null)) {
                // Draw line style key if line width > 0, or icon is needed.
                int yy = y + (keyHeight / 2);
                drawArea.line(x, yy, x + keyWidth - 1, yy, color, lineWidth);

                // Draw the icon
                if (icon != null)
                    icon.drawAt(drawArea, x + ((keyWidth - icon.getWidth()) / 2),
                        yy - (icon.getHeight() / 2));
            } else
                // Otherwise, draw a box style key
                drawArea.rect(x, y, x + keyWidth - 1, y + keyHeight - 1, keyBorderColor, color,
                    keyBorderWidth);

            if (keyText != null)
                // The text goes to the right of the key, centered on the key height
                keyText.draw(x + keyWidth + keyTextGap, y + ((keyHeight - keyText.getLineHeight()) /
                    2), textColor, 7);
        }
    }

    //
    //Get the width to use for column layout.
    //
    //<param name="imageWidth">The width of the image.</param>
    //
    //<returns>The width available for the columns.</returns>
    //
    private int getColumnWidth(int imageWidth) {
        // An explicit width takes priority, then the box width, then a width derived from the
        // anchor.
        if (truncateLength > 0)
            return truncateLength;
        else if (width > 0)
            return width;
        else {
            switch (alignment) {
            case 2:
            case 5:
            case 8:
                // Centre anchors can extend equally on both sides of leftX, so twice the distance to
                // the nearer image edge is available. For example, leftX of 100 in an image 600 wide
                // gives 200.
                return Math.min(leftX, imageWidth - leftX) * 2;
            case 3:
            case 6:
            case 9:
                // Right anchors extend leftward, so only leftX pixels are available.
                return leftX;
            default:
                // Left anchors extend from leftX to the right image edge.
                return imageWidth - leftX;
            }
        }
    }

    //
    //Lay out the keys in rows, starting a new row when a key does not fit the available width.
    //
    //<param name="imageWidth">The width of the image.</param>
    //
    private void layoutSingleColumn(int imageWidth) {
        int columnWidth = getColumnWidth(imageWidth) - marginLeft - marginRight;
        int xPos = 0;
        int yPos = 0;
        int lineHeight = 0;
        int maxXPos = 0;

        for (int i = 0; i < keys.size(); ++i) {
            LegendItem k = (LegendItem)(keys.elementAt(i));

            // The keys are positioned in their box relative to the top left corner of the box.
            // Start a new line if needed.
            if (i != 0) {
                // The key moves to a new row when the spacing plus its width would reach the
                // column width. The first key of a row is always placed, even if it is wider than
                // the row.
                if (xPos + keyHSpacing + k.getWidth() >= columnWidth) {
                    xPos = 0;
                    yPos += lineHeight + keyVSpacing;
                    lineHeight = 0;
                } else
                    xPos += keyHSpacing;
            }

            // Position the key, and update begin/end positions.
            k.setPosition(xPos, yPos);
            // maxXPos excludes trailing spacing, because spacing is added only before a key.
            xPos += k.getWidth();
            lineHeight = Math.max(lineHeight, k.getHeight());
            maxXPos = Math.max(maxXPos, xPos);
        }

        // Set the width and the top coordinate of the box.
        adjustBounds(maxXPos, yPos + lineHeight);
    }

    //
    //Layout the LegendBox with multiple columns.
    //
    //<param name="imageWidth">The width of the image.</param>
    //
    private void layoutGrid(int imageWidth) {
        // Find the maximum width of a key/text item
        int maxItemWidth = 0;
        for (int i = 0; i < keys.size(); ++i)
            maxItemWidth = Math.max(maxItemWidth, ((LegendItem)(keys.elementAt(i))).getWidth());

        // Get the number of columns in the legend box
        int numOfCols = (columns > 0) && (columns != -2) ? columns :
            Math.max(1, (getColumnWidth(imageWidth) - marginLeft - marginRight + keyHSpacing) / (maxItemWidth + keyHSpacing));

        // Calculate column width
        double colWidth = (width > 0) ? Math.max(1.0, (width - marginLeft - marginRight - (numOfCols - 1) * keyHSpacing) / (double)numOfCols) : maxItemWidth;

        // Lay out the keys in a grid
        int yPos = 0;
        int rowHeight = 0;

        for (int i = 0; i < keys.size(); ++i) {
            // Keys fill the grid row by row, so j is the column index.
            int j = i % numOfCols;

            // Next row ?
            if (j == 0) {
                if (i != 0) {
                    yPos += rowHeight + keyVSpacing;
                    rowHeight = 0;
                }
            }

            // Position the key.
            LegendItem k = (LegendItem)(keys.elementAt(i));
            rowHeight = Math.max(rowHeight, k.getHeight());
            // colWidth can be fractional, so each x is rounded separately. Rounding each one
            // avoids accumulating error across columns.
            k.setPosition((int)(Math.round(j * (colWidth + keyHSpacing))), yPos);
        }

        // Set the width and top coordinate of the box
        adjustBounds((int)Math.round(Math.min(keys.size(), numOfCols) * (colWidth + keyHSpacing) - keyHSpacing), yPos + rowHeight);
    }

    //
    //Set the box size according to the width and height of the items inside.
    //
    //<param name="contentWidth">The width of the legend table.</param>
    //<param name="contentHeight">The height of the legend table.</param>
    //
    private void adjustBounds(int contentWidth, int contentHeight) {
        // Adjust the size of the LegendBox.
        int adjustX = 0;
        // If the width is not set, the box shrinks to fit its content and leftX is moved from the
        // anchor point to the left edge.
        if (width <= 0) {
            // The LegendBox width is the same as the legend table width.
            width = contentWidth + marginLeft + marginRight;

            // Position is relative to the top-left corner. Adjust if position it at center or right
            // anchor.
            switch (alignment) {
            case 2:
            case 5:
            case 8:
                // For centre anchors, this moves left by half the content width plus the left
                // padding.
                leftX -= ((contentWidth / 2) + marginLeft);
                break;
            case 3:
            case 6:
            case 9:
                // For right anchors, leftX becomes the left edge. This is inclusive, so it is offset
                // by width minus 1.
                leftX -= (width - 1);
                break;
            }
        } else {
            // The LegendBox already has a fixed width. Position is relative to the anchor point.
            // Get the x offset of the top left corner.
            leftX -= DrawArea.alignOffsetX(width, alignment);

            // Get the left x offset of the legend table relative to the top left corner of the box.
            adjustX = DrawArea.alignOffsetX(width - contentWidth - marginLeft - marginRight, alignment);
        }

        int adjustY = 0;
        // Vertical sizing follows the same rules as horizontal, using height and the anchor rows 1 to 3
        // and 4 to 6.
        if (height <= 0) {
            // The LegendBox height is the same as the legend table height.
            height = contentHeight + marginTop + marginBottom;

            // Position is relative to the top-left corner. Adjust if position it at center or bottom
            // anchor.
            switch (alignment) {
            case 1:
            case 2:
            case 3:
                // For anchor codes 1 to 3, topY becomes the top edge, offset by height minus 1.
                topY -= (height - 1);
                break;
            case 4:
            case 5:
            case 6:
                // For anchor codes 4 to 6, this moves up by half the content height plus the top
                // padding.
                topY -= ((contentHeight / 2) + marginTop);
                break;
            }
        } else {
            // The LegendBox already has a fixed height. Position is relative to the anchor point.
            // Get the y offset of the top left corner.
            topY -= DrawArea.alignOffsetY(height, alignment);

            //Get the top y offset of the legend table relative to the top left corner of the box.
            adjustY = DrawArea.alignOffsetY(height - contentHeight - marginTop - marginBottom, alignment);
        }

        // Adjust the key locations as the actual width and height of the box has been determined
        // now.
        for (int i = 0; i < keys.size(); ++i)
            ((LegendItem)(keys.elementAt(i))).offset(adjustX, adjustY);
    }
}
