package RalriTia;

/**
 * Represents a text (string) drawn using TrueType (TTF) font.
 */
public abstract class TTFText {
  /**
   * Get the width of the bounding box of the TTF string.
   *
   * @return the width of the bounding box of the TTF string.
   */
  public abstract int getWidth();

  /**
   * Get the height of the bounding box of the TTF string.
   *
   * @return the height of the bounding box of the TTF string.
   */
  public abstract int getHeight();

  /**
   * Get the width of the bounding box of the first line of the TTF string.
   *
   * @return the width of the bounding box of the TTF string.
   */
  int getLineWidth() { return getWidth(); }

  /**
   * Get the height of the bounding box of the first line of the TTF string.
   *
   * @return the height of the bounding box of the TTF string.
   */
  public int getLineHeight() { return getHeight(); }

  /**
   * Get the recommended vertical distance between two adjacent baselines of this TTFText.
   *
   * @return The recommended vertical distance (in pixels) between two adjacent baselines.
   */
  public abstract int getLineDistance();

  /**
   * Get the maximum distance of characters with accents (like short-hand "u", Chinese, Japanese,
   * Korean characters, etc) from the top of the TTF string.
   *
   * @return The maximum distance of characters with accents from the top of the TTF string.
   */
  public abstract int getAscender();

  /**
   * Get the maximum distance of characters with descenders (like lower-case "gjpqy", etc) from the
   * bottom of the TTF string.
   *
   * @return The maximum distance of characters with descenders from the bottom of the TTF string.
   */
  public abstract int getDescender();

  /**
   * Draw the TTF string.
   *
   * @param x The x coordinate on the drawing surface.
   * @param y The y coordinate on the drawing surface.
   * @param color The color to use to draw the string.
   * @param alignment The alignment type.
   */
  public abstract void draw(int x, int y, int color, int alignment);

  /**
   * Draw the TTF string. (Default alignment is 7.)
   *
   * @param x The x coordinate on the drawing surface.
   * @param y The y coordinate on the drawing surface.
   * @param color The color to use to draw the string.
   */
  public void draw(int x, int y, int color) { draw(x, y, color, 7); }

  //
  // Draw on a DrawArea
  //
  abstract void drawOn(DrawArea d, int x, int y, int color, int alignment);

  // Used internally only
  abstract boolean startLayout(int usedWidth, int maxWidth, int maxLines);
  /**
   * Returns the continuation of a wrapped text after startLayout, or null when there is none. It
   * is called repeatedly until it returns null.
   */
  abstract TTFText getNextLine();

  /**
   * Builds and lays out in one step. The caller gets a text whose metrics are already valid for
   * the given width and line limit.
   */
  static TTFText create(DrawArea d, String expr, String fontName, int regExpOrDefaultFontIndex,
      double textHeight, double textWidth, double angleInDegree, boolean dir, int mode, int indentWidth,
      int lines) {
    //
    // Controlled word wrapping
    //
    if (indentWidth <= 0)
      indentWidth = Integer.MAX_VALUE;
    TTFText text = new TTFBlocks(d, expr, fontName, regExpOrDefaultFontIndex, textHeight, textWidth,
        angleInDegree, dir, mode);
    // The return value, which reports truncation, is discarded here. Callers only see the
    // resulting metrics.
    text.startLayout(0, indentWidth, lines);
    return text;
  }

  static String test(String origFace, int regExpOrDefaultFontIndex, double origSize, double aspectRatio,
      double rotationAngle) {
    return FontFinder.describeFontLookup(origFace, regExpOrDefaultFontIndex, origSize, aspectRatio, rotationAngle);
  }

  static int detectClearTypeGamma() { return FontFinder.detectClearTypeGamma(); }
};
