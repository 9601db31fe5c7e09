package RalriTia;

//
// A text box with its own text, font, margins and background, laid out once before drawing.
//
class DataLabelStyle extends TextBox implements Cloneable {
    //
    // Position the data label
    //
    int leftX = 0;
    int topY = 0;

    public void setPos(int x, int y) {
        leftX = x;
        topY = y;
    }

    //
    // Set the size of the data label
    //
    int width = 0;
    int height = 0;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    //
    // Set the background color of the data label
    //
    int backColor = -0x1000000;
    int borderColor = -1;
    int borderWidth = 0;

    public void setBackground(int bgColor, int borderColor, int borderedge) {
        backColor = bgColor;
        this.borderColor = borderColor;
        borderWidth = borderedge;
    }

    //
    // Get the left x coor of the bounding rectangle
    //
    public int getLeftX() {
        return leftX;
    }

    //
    // Get the top y coor of the bounding rectangle
    //
    public int getTopY() {
        return topY;
    }

    //
    // Get width of bounding rectangle
    //
    public int getWidth() {
        return width;
    }

    //
    // Get height of bounding rectangle
    //
    public int getHeight() {
        return height;
    }

    //
    // Get the image map "coords" for the bounding rectangle
    //
    public String getImageCoor(int originX, int originY) {
        // Right and bottom are inclusive pixels, hence the -1. Example: leftX 10 and width 20 give
        // 10..29.
        return StringUtil.buildAreaShape(new int[]{leftX, topY, leftX + width - 1, topY + height - 1}, originX, originY);
    }

    //
    // Draw the data label
    //
    void drawAt(DrawArea d, int originX, int originY) {
        // Layout must come first. It creates renderedText and, for auto sizes, fixes the width,
        // height and position used below. Empty text leaves renderedText null.
        layout(d);

        if (renderedText == null) {
            // empty text - draw box only
            if ((width > 0) && (height > 0))
                drawBox(d, originX, originY);
            return;
        }

        // Compute the actual drawing position of the text
        int xPos = leftX + marginLeft + DrawArea.alignOffsetX(width - marginLeft - marginRight, alignment);
        // The text origin sits inside the margins, offset by alignment within the inner area.
        int yPos = topY + marginTop + DrawArea.alignOffsetY(height - marginTop - marginBottom, alignment);

        drawBox(d, originX, originY);
        renderedText.draw(xPos + originX, yPos + originY, fontColor, alignment);
    }

    //
    // The text rendered into a TTFText object.
    //
    private TTFText renderedText = null;

    //
    // Get the average of the sizes of the four sides
    //
    int getUnrotatedSize() {
        // Integer division: sides of 1, 1, 2 and 2 average to 1.
        return (getWidthFor(0) + getWidthFor(1) + getWidthFor(2) + getWidthFor(3)) / 4;
    }

    //
    // Convert the code (-1 or positive margin size) into a pixel size
    //
    int getSizeForCode(int size) {
        // Codes pass through unchanged here, so -1 stays -1, unlike in ChartObject.
        return size;
    }

    //
    // Draw the box around the border
    //
    void drawBox(DrawArea d, int originX, int originY) {
        // A border colour of -1 means the border is drawn in the background colour.
        drawBox(d, leftX + originX, topY + originY, leftX + originX + width - 1, topY + originY + height - 1,
                (borderColor == -1) ? backColor : borderColor, backColor, borderWidth);
    }

    //
    // Do text layout.
    //
    void layout(DrawArea d) {
        // Avoid duplicated layout
        if (renderedText != null)
            return;

        // Nothing to lay out for empty text
        if (MathUtil.isEmpty(text))
            return;

        // If margin not set, use a normalized margin
        marginTop = resolveSize(marginTop, 0);
        // Margins are replaced in place by their resolved sizes. The wrap width after them comes
        // from the first positive source, less both margins: the truncate length, then the box
        // width. If neither is positive the wrap width is unlimited. Math.max keeps it at least 1.
        // Example: width 100 with margins 5 and 5 wraps at 90.
        marginRight = resolveSize(marginRight, 1);
        marginBottom = resolveSize(marginBottom, 2);
        marginLeft = resolveSize(marginLeft, 3);

        // The wrapping width comes from the truncate length if set, otherwise from the box width.
        int maxWrapWidth = truncateLength > 0 ? truncateLength - (marginLeft + marginRight) : width > 0 ? width - marginLeft - marginRight : Integer.MAX_VALUE;

        // Render the text
        renderedText = d.renderText(text, fontName, fontStyle, fontHeight, fontWidth, fontAngle,
                angleFlag, Math.max(1, maxWrapWidth), maxTextWidth);

        // Compute and adjust the label width/height to fit the rendered text.
        if (width <= 0) {
            // Auto width is the text width plus both margins. Because leftX and topY are shifted
            // below, layout must not run twice; the renderedText check at the top of layout is
            // what stops a second shift.
            int textWidth = renderedText.getWidth();
            width = textWidth + marginLeft + marginRight;

            // Adjust x to fit alignment
            switch (alignment) {
                case Chart.BottomCenter:
                case Chart.TopCenter:
                case Chart.Center:
                    // Shift so the text centre lands on the given x. Example: text 40 wide with a
                    // left margin of 3 moves leftX left by 23.
                    leftX -= textWidth / 2 + marginLeft;
                    break;

                case Chart.BottomRight:
                case Chart.TopRight:
                case Chart.Right:
                    // The given x becomes the last pixel column of the box. Example: x 100 and
                    // width 30 give leftX 71, spanning 71..100.
                    leftX -= width - 1;
                    break;
            }
        }

        if (height <= 0) {
            int textHeight = renderedText.getHeight();
            height = textHeight + marginTop + marginBottom;

            // Adjust y to fit alignment
            switch (alignment) {
                case Chart.BottomLeft:
                case Chart.BottomCenter:
                case Chart.BottomRight:
                    // The given y becomes the bottom pixel row of the box.
                    topY -= height - 1;
                    break;

                case Chart.Left:
                case Chart.Center:
                case Chart.Right:
                    // Centre the text vertically on the given y, as in the x case.
                    topY -= textHeight / 2 + marginTop;
                    break;
            }
        }
    }

    //
    // Create a copy of this object
    //
    public Object clone() {
        try {
            DataLabelStyle dup = (DataLabelStyle) super.clone();
            // The copy lays itself out again when drawn. Width, height, position and margins
            // already changed by layout are copied as they are.
            dup.renderedText = null; // reset to uninitialised state
            return dup;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    //
    // The text associated with this object.
    //
    String text;

    // Set the text of the data label
    public void setText(String text) {
        this.text = text;
    }

    //
    // The anchoring position of the data label within its bounding rectangle.
    //
    int alignment = Chart.Center;

    // Set the alignment of the data label
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    //
    // The font name of the text
    //
    String fontName;

    //
    // The font style of the font.
    //
    int fontStyle = 0;

    //
    // The widt of the text (in pixels) when the text is not scaled.
    //
    double fontWidth = 0;

    //
    // The height of the text (in pixels) when the text is not scaled.
    //
    double fontHeight = 8;

    //
    // The rotation angle of the text in degrees
    //
    double fontAngle = 0;

    //
    // The angle flag of the text (if there is an explicit angle specifaction
    // in the text).
    //
    boolean angleFlag = false;

    // Set the font and font size of the data label
    public void setFontSize(double height, double width) {
        fontHeight = height;
        fontWidth = width;
    }

    // Set the font and font style of the data label
    public void setFontStyle(String fontName, int fontStyle) {
        this.fontName = fontName;
        this.fontStyle = fontStyle;
    }

    // Set the font and rotation angle of the data label
    public void setFontAngle(double fontAngle, boolean angleFlag) {
        this.fontAngle = fontAngle;
        this.angleFlag = angleFlag;
    }

    // Get the font width (width of a standard width character)
    double getFontWidth() {
        return (fontWidth <= 0) ? fontHeight : fontWidth;
    }

    // Get the font height (height of a standard width character)
    double getFontHeight() {
        return (fontHeight <= 0) ? fontWidth : fontHeight;
    }

    // Get the font rotation angle
    double getFontAngle() {
        return fontAngle;
    }

    // Get the angle flags. It is the same as the border width.
    int getAngleFlags() {
        return borderWidth;
    }

    //
    // The font color for the text.
    //
    int fontColor = Chart.TextColor;

    // Set the color of the data label
    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    //
    // The margins surrounding the border
    //
    int marginLeft = -1;
    int marginRight = -1;
    int marginTop = -1;
    int marginBottom = -1;

    // Set the margins of the data label
    public void setMargin(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
    }

    //
    // The width used to wrap the text. 0 or less means the box width is used.
    //
    int truncateLength = 0;

    // Set the width (width of bounding rectangle) of the data label
    public void setWidth(int width) {
        this.width = width;

        // Also limit the text width to the box width
        setMaxWidth(width);
    }

    // Set the height (height of bounding rectangle) of the data label
    public void setHeight(int height) {
        this.height = height;
    }

    //
    // The longest text allowed before truncation.
    //
    int maxTextWidth = Integer.MAX_VALUE;

    // Set the truncation width of the data label.
    public void setTruncate(int truncateLength, int maxWidth) {
        this.truncateLength = truncateLength;
        // A zero or negative limit is raised to 1.
        this.maxTextWidth = Math.max(1, maxWidth);
    }
}
