package RalriTia;

/**
 * Represents a text box (including the border, background, etc) to be used in
 * the chart.
 */
public abstract class TextBox extends Box {
  /**
   * Modifies the properties of the text box.
   *
   * @param expr
   *            the text string.
   */
  public abstract void setText(String expr);

  /**
   * Modifies the properties of the text box.
   *
   * @param alignment
   *            the alignment of the text box.
   */
  public abstract void setAlignment(int alignment);

  /**
   * Modifies the properties of the text box.
   *
   * @param font
   *            the TrueType font file to use.
   * @param fontIndex
   *            the font index if the TrueType file contains multiple fonts.
   */
  public abstract void setFontStyle(String font, int fontIndex);

  /**
   * Modifies the properties of the text box.
   *
   * @param font
   *            the TrueType font file to use.
   */
  public void setFontStyle(String font) { setFontStyle(font, 0); }

  /**
   * Modifies the properties of the text box.
   *
   * @param fontHeight
   *            height of the text in pixels.
   * @param fontWidth
   *            width of the text in pixels.
   */
  public abstract void setFontSize(double fontHeight, double fontWidth);

  /**
   * Modifies the properties of the text box.
   *
   * @param fontHeight
   *            height of the text in pixels.
   */
  public void setFontSize(double fontHeight) { setFontSize(fontHeight, 0); }

  /**
   * Modifies the properties of the text box.
   *
   * @param angle
   *            the angle of the text to be rotated anti-clockwise.
   * @param keepUpright
   *            whether the characters are kept upright.
   */
  public abstract void setFontAngle(double angle, boolean keepUpright);

  /**
   * Modifies the properties of the text box.
   *
   * @param angle
   *            the angle of the text to be rotated anti-clockwise.
   */
  public void setFontAngle(double angle) { setFontAngle(angle, false); }

  /**
   * Modifies the properties of the text box.
   *
   * @param color
   *            the color of the text.
   */
  public abstract void setFontColor(int color);

  /**
   * Modifies the properties of the text box.
   *
   * @param left
   *            the left margin.
   * @param right
   *            the right margin.
   * @param top
   *            the top margin.
   * @param bottom
   *            the bottom margin.
   */
  public abstract void setMargin(int left, int right, int top, int bottom);

  /**
   * Modifies the properties of the text box.
   *
   * @param left
   *            the left margin.
   * @param right
   *            the right margin.
   * @param top
   *            the top margin.
   * @param bottom
   *            the bottom margin.
   */
  public void setMargin2(int left, int right, int top, int bottom) { setMargin(left, right, top, bottom); }

  /**
   * Modifies the properties of the text box.
   *
   * @param margin
   *            the margin to be added to the left, right, top, bottom sides.
   */
  public void setMargin(int margin) { setMargin(margin, margin, margin, margin); }

  /**
   * Modifies the properties of the text box.
   *
   * @param width
   *            the width of the text box.
   */
  public abstract void setWidth(int width);

  /**
   * Modifies the properties of the text box.
   *
   * @param height
   *            the height of the text box.
   */
  public abstract void setHeight(int height);

  /**
   * Modifies the properties of the text box.
   *
   * @param maxWidth
   *            the maximum width of the text box. The text box will wrap
   *            within this width.
   */
  public void setMaxWidth(int maxWidth) { setTruncate(maxWidth, Integer.MAX_VALUE); }

  /**
   * Modifies the properties of the text box.
   *
   * @param maxWidth
   *            the maximum width of the text box. The text box will wrap
   *            within this width.
   * @param maxLines
   *            the maximum number of lines of the text box. The text box will
   *            truncate if exceeds this number of lines.
   */
  public abstract void setTruncate(int maxWidth, int maxLines);

  /**
   * Modifies the properties of the text box.
   *
   * @param maxWidth
   *            the maximum width of the text box. The text is truncated to
   *            a single line.
   */
  public void setTruncate(int maxWidth) { setTruncate(maxWidth, 1); }

  // Used internally only
  abstract double getFontWidth();
  abstract double getFontHeight();
  abstract double getFontAngle();
  abstract int getAngleFlags();
  abstract int getUnrotatedSize();
  abstract int getSizeForCode(int code);

  // Returns the given size, or an estimate from the font metrics and angle if it is negative.
  int resolveSize(int widthOrHeight, int quadrant) {
      // Non-negative sizes are explicit and returned unchanged. Only negative values trigger the
      // estimate.
      if (widthOrHeight >= 0)
          return widthOrHeight;

      // The low 12 bits select a reference size code, and bit 12 marks the vertical case. The sign
      // of the flags is ignored.
      int angleFlags = Math.abs(getAngleFlags());
      boolean horizontal = (angleFlags & (1 << 12)) == 0;
      int sizeRef = horizontal ? getSizeForCode(angleFlags & 0xfff) : 0;

      double angle = getFontAngle();
      // Rounds the angle to the nearest quadrant. For example, 100 degrees gives (100+45)/90 = 1,
      // off by 10, which is within the 15 degree tolerance.
      int angleOffset = Math.floorDiv((int)angle + 45, 90);
      // Beyond 15 degrees from a right angle, the per-quadrant estimates do not apply.
      if (Math.abs(angleOffset * 90 - angle) > 15) {
          // The angle is not close to a multiple of 90 degrees. Estimate using the unrotated size.
          return getUnrotatedSize() + sizeRef;
      }
   
      if (horizontal)
          return getWidthFor(quadrant + angleOffset) + sizeRef;
      // No size reference is added in the vertical case, because sizeRef is 0 when the flag is
      // set.
      return getHeightFor(quadrant + angleOffset);
  }

  // Estimate the width for this TextBox at the given quadrant.
  int getWidthFor(int quadrant) {
      // Even quadrants use the font height and odd ones the font width, since a 90 degree rotation
      // swaps the axes. A negative angle could give a negative index, which floorMod maps into
      // 0..3.
      switch(Math.floorMod(quadrant, 4)) {
          case 0:
          case 2: {
              int xHeight = (int)getFontHeight();
              return xHeight / 12;
          }

          case 1: {
              int xHeight = (int)getFontWidth();
              return (xHeight + 2) / 4;
          }

          default: {
              int xHeight = (int)getFontWidth();
              return (xHeight + 2) / 4 + 1;
          }
      }
  }

  // Estimate the height for this TextBox at the given quadrant.
  private int getHeightFor(int quadrant) {
      // Same quadrant rule as getWidthFor. For a 12 px font width in quadrant 1 the estimate is
      // (12+1)/2+2 = 8.
      switch(Math.floorMod(quadrant, 4)) {
          case 0:
          case 2: {
              int xHeight = (int)getFontHeight();
              return (xHeight + 4) / 6 + 1;
          }

          case 1: {
              int xHeight = (int)getFontWidth();
              return (xHeight + 1) / 2 + 2;
          }

          default: {
              int xHeight = (int)getFontWidth();
              return (xHeight + 1) / 2 + 3;
          }
      }
  }

  // Draw to the DrawArea at the given origin.
  abstract void drawAt(DrawArea d, int x, int y);

  // Draw to the given DrawArea.
  void draw(DrawArea d) { drawAt(d, 0, 0); }
};
