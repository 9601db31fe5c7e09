package RalriTia;

//
// An image embedded in a text with the <*img=file*> tag. It sits on the baseline like a
// character as tall as the image. The name "@@N" stands for the icon that DrawArea.registerIcon
// registered under the id N (legend icons in data labels).
//
class TTFImage extends TTFText
{
    private DrawArea drawarea;

    //
    // The loaded image, or null if it cannot be loaded
    //
    private DrawArea image;

    //
    // The icon for an "@@N" name, or null
    //
    private KeyIcon icon;

    private int width;
    private int height;
    private int bgColor;
    private int edgeColor;

    //
    // Constructor. A positive width or height scales the image to it; when only one of them is
    // given, the other one keeps the aspect ratio of the image.
    //
    TTFImage(DrawArea d, String file, int w, int h, int bgColor, int edgeColor)
    {
        drawarea = d;
        this.bgColor = bgColor;
        this.edgeColor = edgeColor;

        if ((file != null) && file.startsWith("@@"))
        {
            // An icon has its own size.
            icon = d.getLayer(MathUtil.toInt(file.substring(2), 10));
            width = (icon == null) ? 0 : icon.getWidth();
            height = (icon == null) ? 0 : icon.getHeight();
            // An icon keeps its own size, skips the loading and scaling below, and ignores w and
            // h.
            return;
        }

        // A 1x1 area is just a holder; load supplies the image and its size.
        image = d.createDrawArea(1, 1);
        // A null file or a failed load leaves image null. The size is then 0, unless w or h is
        // given.
        if ((file == null) || !image.load(file))
            image = null;

        int imageWidth = (image == null) ? 0 : image.getWidth();
        int imageHeight = (image == null) ? 0 : image.getHeight();
        // A 200 x 100 image with w = 50 and no h gets h = 25. The imageWidth > 0 check stops a
        // division by zero when nothing loaded.
        if ((w > 0) && (h <= 0) && (imageWidth > 0))
            h = (int)Math.round(imageHeight * (double)w / imageWidth);
        else if ((h > 0) && (w <= 0) && (imageHeight > 0))
            w = (int)Math.round(imageWidth * (double)h / imageHeight);
        width = (w > 0) ? w : imageWidth;
        height = (h > 0) ? h : imageHeight;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * The whole image stands above the baseline, so its height is both its line distance and its
     * ascender.
     */
    public int getLineDistance() { return height; }

    public int getAscender() { return height; }

    public int getDescender() { return 0; }

    public void draw(int x, int y, int color, int alignment) { drawOn(drawarea, x, y, color, alignment); }

    void drawOn(DrawArea d, int x, int y, int color, int alignment)
    {
        // (x, y) is the alignment point, and this moves it to the top left corner of the image.
        x -= DrawArea.alignOffsetX(width, alignment);
        y -= DrawArea.alignOffsetY(height, alignment);

        // The background (0xff000000 is transparent) and the edge (-1 means same as background)
        if ((bgColor != 0xff000000) || ((edgeColor != 0xff000000) && (edgeColor != -1)))
            d.rect(x, y, x + width - 1, y + height - 1, (edgeColor == -1) ? bgColor : edgeColor, bgColor);

        // For an icon, image is always null, so the icon is drawn and the method returns.
        if (icon != null)
            icon.drawAt(d, x, y);
        if (image == null)
            return;
        // At its natural size the image is merged as is. Otherwise it is cloned at the given width
        // and height.
        if ((width == image.getWidth()) && (height == image.getHeight()))
            d.merge(image, x, y, 7, 0);
        else
            image.clone(d, x, y, 7, width, height);
    }

    //
    // An image is never wrapped or truncated.
    //
    boolean startLayout(int usedWidth, int maxWidth, int maxLines) { return false; }

    /**
     * There is never a second line, since startLayout never splits the image.
     */
    TTFText getNextLine() { return null; }
}
