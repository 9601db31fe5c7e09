package RalriTia;

//
// Represents a text object or box in a chart. It provides the means to set the area, position,
// alignment, font and so on of the text or box.
//
class ChartObject extends TextBox implements Cloneable {
    //
    // Default style of the chart object
    //
    private static ChartObject defaultStyle = new ChartObject(null);

    //
    // The text associated with this object.
    //
    private String text;

    // Set the text
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    //
    // Position the top-left corner of the text box here.
    //
    private int offsetX = -2147483647;
    /**
     * -2147483647 marks an unset int property, NoValue an unset double, and -3 an unset colour.
     * Each getter then falls back to defaultStyle.
     */
    private int offsetY = -2147483647;

    // Set the position
    public void setPos(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    //
    // Position shift for the text with respect to the anchor point
    //
    private int shiftX = 0;
    private int shiftY = 0;

    //
    // Anchor position of the text with respect to the shift point. -1 means use alignment.
    //
    private int anchor = -1;

    //
    // Set the position shift and anchor for the text with respect to its x and y position
    //
    void setShiftAndAnchor(int xShift, int yShift, int anchor) {
        shiftX = xShift;
        shiftY = yShift;
        this.anchor = anchor;
    }

    //
    // The alignment of the text within the text box, if specified.
    //
    private int alignment = -2147483647;

    // Set the text alignment
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    //
    // The size of the text box. If <= 0 it means the box auto-scales to fit text.
    //
    private int width = -2147483647;
    private int height = -2147483647;

    // Set the width and height of the text box
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Set the height of the text box
    public void setHeight(int height) {
        this.height = height;
    }

    // We support four different margin values: left, right, top, bottom. The margins are used to set
    // the spacing between the text and the text box border.

    //
    // The margins surrounding the border.
    //
    private int marginLeft = -2147483647;
    private int marginRight = -2147483647;
    private int marginTop = -2147483647;
    private int marginBottom = -2147483647;

    // Set the margins. The margins represent the space between the text and
    // the inside of the frame box.
    public void setMargin(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
        invalidate();
    }

    //
    // The font name to use for the text
    //
    private String fontName;

    //
    // The font style to use for the text
    //
    private int fontStyle = -2147483647;

    //
    // The width of the font (ie. width of a standard width letter) in pixels.
    //
    private double fontWidth = Chart.NoValue;

    //
    // The height of the font in pixels
    //
    private double fontHeight = 8;

    //
    // The rotation angle of the text (horizontal direction = 0 degree)
    //
    private double fontAngle = Chart.NoValue;

    //
    // Whether an explicit rotation angle is specified
    //
    private boolean angleFlag = false;

    // Set the font angle of the text.
    public void setFontAngle(double fontAngle, boolean angleFlag) {
        this.fontAngle = MathUtil.mod(fontAngle, 360.0);
        this.angleFlag = angleFlag;
        invalidate();
    }

    // Set the font size of the text.
    public void setFontSize(double height, double width) {
        fontHeight = height;
        fontWidth = width;
        invalidate();
    }

    // Set the font and font style of the text.
    public void setFontStyle(String fontName, int fontStyle) {
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        invalidate();
    }

    // Set the color of the text.
    public void setFontColor(int color) {
        fontColor = color;
    }

    // The color of the text
    private int fontColor = -3;

    //
    // If truncation or word wrapping is enabled, the maximum text width.
    //
    int truncateLength = -2147483647;

    // Set the width before truncation (or word wrapping) in pixels.
    public void setWidth(int maxWidth) {
        width = maxWidth;
        // A non-positive width resets the maximum to the unset marker.
        if (maxWidth <= 0)
            setMaxWidth(-2147483647);
        else
            setMaxWidth(maxWidth);
    }

    //
    // The longest text allowed before truncation.
    //
    private int truncateWidth = -2147483647;

    // Set the truncation width of the text.
    public void setTruncate(int lineWidth, int maxWidth) {
        truncateLength = lineWidth;
        truncateWidth = maxWidth;
        invalidate();
    }

    //
    // The border color of the background.
    //
    private int borderColor = -3;

    //
    // The background color of the box.
    //
    private int backColor = -3;

    //
    // The border width of the background box.
    //
    private int borderWidth = -2147483647;

    // Set the border and back color of the box.
    public void setBackground(int bgColor, int bdColor, int bdWidth) {
        backColor = bgColor;
        borderColor = bdColor;
        borderWidth = bdWidth;
    }

    //
    // Get the font name used by the text
    //
    String getFontName() {
        // fontStyle is also the set-marker for fontName, so the name is only read once a style has
        // been set.
        return (fontStyle == -2147483647) ? getDefaultStyle().getFontName() : fontName;
    }

    //
    // Get the font style used by the text
    //
    int getFontStyle() {
        return (fontStyle == -2147483647) ? getDefaultStyle().getFontStyle() : fontStyle;
    }

    //
    // Get the font width (width of a standard width character, usually a digit) used by the text
    //
    double getFontWidth() {
        // fontWidth is the set-marker for both width and height, so the two fall back together.
        if (fontWidth == Chart.NoValue)
            return getDefaultStyle().getFontWidth();
        else
            return (fontWidth <= 0) ? fontHeight : fontWidth;
    }

    //
    // Get the font height used by the text
    //
    double getFontHeight() {
        if (fontWidth == Chart.NoValue)
            return getDefaultStyle().getFontHeight();
        else
            return (fontHeight <= 0) ? fontWidth : fontHeight;
    }

    //
    // Get the rotation angle of the text
    //
    double getFontAngle() {
        return (fontAngle == Chart.NoValue) ? getDefaultStyle().getFontAngle() : fontAngle;
    }

    //
    // Get if a rotation angle is specified
    //
    boolean isAngleSet() {
        // The angle flag has no marker of its own and follows fontAngle.
        return (fontAngle == Chart.NoValue) ? getDefaultStyle().isAngleSet() : angleFlag;
    }

    //
    // Get the color of the text
    //
    int getFontColor() {
        return (fontColor == -3) ? getDefaultStyle().getFontColor() : fontColor;
    }

    //
    // Get the alignment of the text
    //
    int getAlignment() {
        return (alignment == -2147483647) ? getDefaultStyle().getAlignment() : alignment;
    }

    //
    // Get the maximum size of the text in general
    //
    int getTruncateLength() {
        return (truncateLength == -2147483647) ? getDefaultStyle().getTruncateLength() : truncateLength;
    }

    //
    // Get the longest text allowed before truncation.
    //
    int getTruncateWidth() {
        return (truncateWidth == -2147483647) ? getDefaultStyle().getTruncateWidth() : truncateWidth;
    }

    //
    // Get the border color of the box. -1 means the same as the back color.
    //
    int getBorderColor() {
        int ret = (borderColor == -3) ? getDefaultStyle().getBorderColor() : borderColor;
        // -1 from this object or from the default means reuse the back colour.
        return (ret == -1) ? getBackColor() : ret;
    }

    //
    // Get the back color of the box
    //
    int getBackColor() {
        return backColor == -3 ? getDefaultStyle().getBackColor() : backColor;
    }

    //
    // Get the angle flags. It is the same as the border width.
    //
    int getAngleFlags() {
        return (borderWidth == -2147483647) ? getDefaultStyle().getAngleFlags() : borderWidth;
    }

    //
    // Get the left margin of the text box
    //
    int getMarginLeft() {
        return (marginLeft == -2147483647) ? getDefaultStyle().getMarginLeft() : marginLeft;
    }

    //
    // Get the right margin of the text box
    //
    int getMarginRight() {
        return (marginRight == -2147483647) ? getDefaultStyle().getMarginRight() : marginRight;
    }

    //
    // Get the top margin of the text box
    //
    int getMarginTop() {
        return (marginTop == -2147483647) ? getDefaultStyle().getMarginTop() : marginTop;
    }

    //
    // Get the bottom margin of the text box
    //
    int getMarginBottom() {
        return (marginBottom == -2147483647) ? getDefaultStyle().getMarginBottom() : marginBottom;
    }

    //
    // Get the top-left x coor of the box
    //
    int getOffsetX() {
        return (offsetX == -2147483647) ? getDefaultStyle().getOffsetX() : offsetX;
    }

    //
    // Get the top-left y coor of the box
    //
    int getOffsetY() {
        return (offsetY == -2147483647) ? getDefaultStyle().getOffsetY() : offsetY;
    }

    //
    // Get the fixed width of the box
    //
    int getFixedWidth() {
        return (width == -2147483647) ? getDefaultStyle().getFixedWidth() : width;
    }

    //
    // Get the fixed height of the box
    //
    int getFixedHeight() {
        return (height == -2147483647) ? getDefaultStyle().getFixedHeight() : height;
    }

    //
    // Get the text of the box
    //
    String getText() {
        return text;
    }

    //
    // Get the top-left x coor of the box
    //
    public int getLeftX() {
        int ret = shiftX + getOffsetX();
        // Without text or a DrawArea there is no size, so no anchor shift is applied.
        if (isBlank() || (drawArea == null))
            return ret; // do not apply anchor if a blank text box

        // With no anchor and a fixed width, the offset is the top-left corner as it stands.
        // Otherwise it is shifted by the anchor or the alignment.
        if ((anchor != -1) || (getFixedWidth() <= 0))
            ret -= DrawArea.alignOffsetX(getWidth(), (anchor != -1) ? anchor : getAlignment());
        return ret;
    }

    //
    // Get the top-left y coor of the box
    //
    public int getTopY() {
        int ret = shiftY + getOffsetY();
        if (isBlank() || (drawArea == null))
            return ret; // do not apply anchor if a blank text box

        // Same rule as in getLeftX, applied to height.
        if ((anchor != -1) || (getFixedHeight() <= 0))
            ret -= DrawArea.alignOffsetY(getHeight(), (anchor != -1) ? anchor : getAlignment());
        return ret;
    }

    //
    // Get the width of the box
    //
    public int getWidth() {
        int fixedWidth = getFixedWidth();
        // A positive fixed width wins. Otherwise the width is the rendered text width plus the
        // left and right insets, or 0 when blank.
        return (fixedWidth > 0) ? fixedWidth : isBlank() ? 0 : getRenderedText().getWidth() + getInsetLeft() + getInsetRight();
    }

    //
    // Get the height of the box
    //
    public int getHeight() {
        int fixedHeight = getFixedHeight();
        return (fixedHeight > 0) ? fixedHeight : isBlank() ? 0 : getRenderedText().getHeight() + getInsetTop() + getInsetBottom();
    }

    //
    // Get the image map "coords" for the bounding rectangle
    //
    public String getImageCoor(int originX, int originY) {
        return StringUtil.buildAreaShape(getCorners(), originX, originY);
    }

    //
    // Private members
    //

    //
    // A ChartObject is attached to a Chart Drawarea
    //
    private DrawArea drawArea;

    //
    // The rendered text to be eventually drawn.
    //
    private TTFText renderedText = null;

    //
    // Get the average of the sizes of the four sides
    //
    int getUnrotatedSize() {
        return (getWidthFor(0) + getWidthFor(1) + getWidthFor(2) + getWidthFor(3)) / 4;
    }

    int getSizeForCode(int code) {
        // 0 stays 0 and other codes grow by one: 2 gives 3, and -1 gives 0.
        return (code == 0) ? 0 : code + 1;
    }

    //
    // Get the style used for properties that are not set
    //
    ChartObject getDefaultStyle() {
        return defaultStyle;
    }

    //
    // Get the four corners of the box or bounding rect if angled text
    //
    int[] getCorners() {
        int width = getWidth();
        int height = getHeight();
        // A zero size gives null rather than coordinates.
        if ((width <= 0) || (height <= 0))
            return null;

        double angle = getFontAngle();
        // Angles within about 10 degrees of a multiple of 90 use the plain rectangle at the end.
        if (MathUtil.isBetween(10, angle % 90, 80) && !isBlank()) {
            // A rotated text
            double fontAngle = Math.toRadians(angle);
            double cosA = Math.cos(fontAngle);
            double sinA = Math.sin(fontAngle);

            // The margins of the text box
            int mLeft = getInsetLeft();
            int mRight = getInsetRight();
            int mTop = getInsetTop();
            int mBottom = getInsetBottom();

            // The text bounding rectangle adjusted for text box alignment
            TTFText t = getRenderedText();
            int txtWidth = t.getWidth();
            int txtHeight = t.getHeight();
            // The text can be smaller than a fixed-size box, so its own offset within the inner
            // area is found first.
            int txtX = getLeftX() + mLeft + DrawArea.alignOffsetX(getWidth() - mLeft - mRight - txtWidth, getAlignment());
            int txtY = getTopY() + mTop + DrawArea.alignOffsetY(getHeight() - mTop - mBottom - txtHeight, getAlignment());

            // The width of the first line of text
            int lineWidth = t.getLineWidth();
            // Example: a 100-pixel first line at 30 degrees gives absSin 50 and absCos about 87.
            double absSin = Math.abs(lineWidth * sinA);
            double absCos = Math.abs(lineWidth * cosA);

            // Compute the adjustments to the corners, based on the rotation angle.
            double adjX1, adjY1, adjX2, adjY2;
            // Each quadrant sets where corners 1 and 2 sit on the text rectangle. Corners 3 and 4
            // use the same adjustments measured from the far side.
            if (MathUtil.isBetween(0, angle, 90)) {
                adjX1 = 0;
                adjY1 = absSin;
                adjX2 = absCos;
                adjY2 = 0;
            } else if (MathUtil.isBetween(90, angle, 180)) {
                adjX1 = absCos;
                adjY1 = txtHeight;
                adjX2 = 0;
                adjY2 = txtHeight - absSin;
            } else if (MathUtil.isBetween(180, angle, 270)) {
                adjX1 = txtWidth;
                adjY1 = txtHeight - absSin;
                adjX2 = txtWidth - absCos;
                adjY2 = txtHeight;
            } else {
                adjX1 = txtWidth - absCos;
                adjY1 = 0;
                adjX2 = txtWidth;
                adjY2 = absSin;
            }

            // Adjust the four corners of the text bounding rectangle to compute the four
            // corners of the text box.
            int[] coor = new int[8];
            // Margins rotate with the text, so each margin moves a corner along both the cosine
            // and the sine of the angle.
            coor[0] = (int) MathUtil.round(txtX - mLeft * cosA - mTop * sinA + adjX1);
            coor[1] = (int) MathUtil.round(txtY + mLeft * sinA - mTop * cosA + adjY1);
            coor[2] = (int) MathUtil.round(txtX + mRight * cosA - mTop * sinA + adjX2);
            coor[3] = (int) MathUtil.round(txtY - mRight * sinA - mTop * cosA + adjY2);
            coor[4] = (int) MathUtil.round(txtX + mRight * cosA + mBottom * sinA + txtWidth - adjX1);
            coor[5] = (int) MathUtil.round(txtY - mRight * sinA + mBottom * cosA + txtHeight - adjY1);
            coor[6] = (int) MathUtil.round(txtX - mLeft * cosA + mBottom * sinA + txtWidth - adjX2);
            coor[7] = (int) MathUtil.round(txtY + mLeft * sinA + mBottom * cosA + txtHeight - adjY2);
            return coor;
        }
        int x1 = getLeftX();
        int y1 = getTopY();
        // Unrotated text gives two corners, with inclusive right and bottom pixels.
        return new int[]{x1, y1, x1 + width - 1, y1 + height - 1};
    }

    //
    // Draw the text box
    //
    void drawAt(DrawArea d, int originX, int originY) {
        if (isBlank()) {
            // empty text - draw box only if size is set
            int w = getFixedWidth();
            int h = getFixedHeight();
            if ((w > 0) && (h > 0))
                drawBox(d, originX + getLeftX(), originY + getTopY(), w, h);
            return;
        }

        // Compute the actual drawing position of the text
        int x = getLeftX();
        int y = getTopY();
        int w = getWidth();
        int h = getHeight();
        // The text origin sits inside the insets, offset by alignment within the inner area.
        int xPos = x + getInsetLeft() + DrawArea.alignOffsetX(w - getInsetLeft() - getInsetRight(), getAlignment());
        int yPos = y + getInsetTop() + DrawArea.alignOffsetY(h - getInsetTop() - getInsetBottom(), getAlignment());

        // The box is drawn before the text so the text lands on top.
        drawBox(d, originX + x, originY + y, w, h);
        getRenderedText().draw(originX + xPos, originY + yPos, getFontColor(), getAlignment());
    }

    //
    // Draw the box around the border
    //
    private void drawBox(DrawArea d, int x, int y, int w, int h) {
        drawBox(d, x, y, x + w - 1, y + h - 1, getBorderColor(), getBackColor(), getAngleFlags());
    }

    //
    // Draw using the given alignment, restoring the original alignment afterwards
    //
    void drawWithWidth(DrawArea d, int wrapWidth) {
        int savedAlignment = alignment;
        alignment = wrapWidth;
        draw(d);
        alignment = savedAlignment;
    }

    //
    // Render the text into a TTFText object.
    //
    private TTFText getRenderedText() {
        // The rendered text is cached until invalidate() and stays null without a DrawArea. The
        // wrap width is the truncate length less both insets, at least 1.
        if ((renderedText == null) && (drawArea != null))
            renderedText = drawArea.renderText(getText(), getFontName(), getFontStyle(), getFontHeight(),
                    getFontWidth(), getFontAngle(), isAngleSet(), Math.max(1, getTruncateLength() - getInsetLeft() - getInsetRight()), getTruncateWidth());
        return renderedText;
    }

    // Whether the text is blank text or not
    boolean isBlank() {
        // An object with no DrawArea, such as defaultStyle, is always blank.
        return MathUtil.isEmpty(getText()) || (drawArea == null);
    }

    // Invalidate the rendered text after any change that affects the layout of the text
    void invalidate() {
        // Only setters whose values feed renderText call this. Colour, position, size and
        // background changes leave the cache alone.
        renderedText = null;
    }

    private int getInsetTop() {
        return resolveSize(getMarginTop(), 0);
    }

    private int getInsetRight() {
        return resolveSize(getMarginRight(), 1);
    }

    private int getInsetBottom() {
        return resolveSize(getMarginBottom(), 2);
    }

    private int getInsetLeft() {
        return resolveSize(getMarginLeft(), 3);
    }

    // Constructor
    ChartObject(DrawArea d) {
        drawArea = d;
    }

    static {
        // Default style (all but text)
        defaultStyle.setFontSize(8, 8);
        // Every property that has an unset marker must be set in this block. getDefaultStyle
        // returns defaultStyle itself, so a property left unset would make its getter call itself
        // without end. The field initialiser above runs before this block.
        defaultStyle.setFontStyle(null, 0);
        defaultStyle.setFontAngle(0, false);
        defaultStyle.setFontColor(Chart.TextColor);
        defaultStyle.setAlignment(Chart.Center);
        defaultStyle.setBackground(Chart.Transparent, -1, 0);
        defaultStyle.setMargin(-1);
        defaultStyle.setPos(0, 0);
        defaultStyle.setSize(0, 0);
        // Integer.MAX_VALUE gives an effectively unlimited wrap width and truncation width.
        defaultStyle.setTruncate(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    //
    // Create a copy of this object as a TextBox object.
    //
    TextBox copyAsTextBox() {
        try {
            return (TextBox) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
