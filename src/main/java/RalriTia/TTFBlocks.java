package RalriTia;

import java.util.Vector;

//
// TTFBlocks is just a wrapper to multiple TTFText objects, which are not necessarily on the same line.
class TTFBlocks extends TTFText {
  //
  // A TTFBlock is a single unit of a TTFText block, which can be text, image or sub-TTFBlocks.
  private static class TTFBlock {
    TTFText text; // The TTFText object
    
    // Constructor
    TTFBlock(int lineno, TTFText text) { this.lineNo = lineno; this.text = text; }
    
    int x = 0;
    int y = 0;
    int lineNo = 0;
    
    public String toString() {
        return "(lineNo=" + lineNo + ", x=" + x + ", y=" + y + ", text=" + text.toString() + ")";
    }
};

  private DrawArea drawarea;
  private int givenWidth;
  private int givenHeight;
  private int givenMaxWidth;
  private int givenMaxLines;
  private int halign;
  private int valign;
  private double angle;
  private int bgColor;
  private int edgeColor;
  private int topMargin;
  private int bottomMargin;
  private int leftMargin;
  private int rightMargin;
  private double lineSpacing;
  private int bidiType;
  private int width;
  private int height;
  private int ascender;
  private int descender;
  private int lineHSpan;
  private int lineVSpan;
  private int lineDistance;

  /**
   * Get the width of the bounding box of the TTF string.
   *
   * @return the width of the bounding box of the TTF string.
   */
  public int getWidth() { return width; }
  
  /**
   * Get the height of the bounding box of the TTF string.
   *
   * @return the height of the bounding box of the TTF string.
   */
  public int getHeight() { return height; }
  
  /**
   * Get the width of the text box before rotation, including the margins.
   *
   * @return the unrotated width of the text box.
   */
  int getLineWidth() { return lineHSpan; }
  
  /**
   * Get the height of the bounding box of the first line of the TTF string.
   *
   * @return the height of the bounding box of the TTF string.
   */
  public int getLineHeight() { return 0 >= blocks.size() ?
      height : ((TTFBlock)blocks.firstElement()).text.getLineHeight(); }
  
  /**
   * Get the recommended vertical distance between two adjacent baselines of this TTFText.
   *
   * @return The recommended vertical distance (in pixels) between two adjacent baselines.
   */
  public int getLineDistance() { return lineDistance; }
  
  /**
   * Get the maximum distance of characters with accents (like short-hand "u", Chinese, Japanese,
   * Korean characters, etc) from the top of the TTF string.
   *
   * @return The maximum distance of characters with accents from the top of the TTF string.
   */
  public int getAscender() { return ascender; }
  
  /**
   * Get the maximum distance of characters with descenders (like lower-case "gjpqy", etc) from
   * the bottom of the TTF string.
   *
   * @return The maximum distance of characters with descenders from the bottom of the TTF string.
   */
  public int getDescender() { return descender; }
  
  /**
   * Draw the TTF string.
   *
   * @param x The x coordinate on the drawing surface.
   * @param y The y coordinate on the drawing surface.
   * @param color The color to use to draw the string.
   * @param alignment The alignment type.
   */
  public void draw(int x, int y, int color, int alignment) { drawOn(drawarea, x, y, color, alignment); }

  //
  // Draw on a DrawArea
  //
  void drawOn(DrawArea d, int x, int y, int color, int alignment) {
    //
    // Convert the alignment point to the top-left corner of the text
    //
    int ax = x - DrawArea.alignOffsetX(width, alignment);
    // ax/ay is the top-left of the rotated bounding box (width x height), not of the unrotated
    // text span.
    int ay = y - DrawArea.alignOffsetY(height, alignment);

    //
    // Draw on the intermediate rotated area if the angle is not zero.
    //
    if (0 != angle) {
      // A margin so when the buffer is drawn at odd angles, the whole text is draw
      int margin1 = 5;

      // A margin on the other side of the buffer
      int margin2 = 5;

      // An intermediate buffer to draw this object on.
      DrawArea rotated = d.createDrawArea(margin1 + margin2 + lineHSpan, lineVSpan);

      // Draw this object on the buffer
      drawBlocks(rotated, margin1, 0, color, alignment);

      // Draw the buffer rotated
      double angleInRadian = Math.toRadians(angle);
      double sinAngle = Math.sin(angleInRadian);
      double cosAngle = Math.cos(angleInRadian);

      // Shifts the buffer origin so the margins added around the unrotated span land outside the
      // rotated box. Which margin applies depends on the signs of cos and sin, that is, the
      // quadrant of the angle.
      rotated.drawRotated(ax - (int)Math.round(margin1 * Math.max(0, cosAngle) + margin2 * Math.max(0, -cosAngle)),
               ay - (int)Math.round(margin1 * Math.max(0, -sinAngle) + margin2 * Math.max(0, sinAngle)),
               angle);
    } else {
      //
      // Draw the blocks immediately
      //
      drawBlocks(d, ax, ay, color, alignment);
    }
  }

  //
  // Draw the blocks on the given DrawArea
  //
  private void drawBlocks(DrawArea d, int x, int y, int color, int alignment) {
    //
    // Handle bidirectional (RTL) text
    //
    boolean isBidi = (bidiType == 2);
    boolean isAlignNotLeft = (alignment != 7);
    int currentLine = 0;
    int xOffset = 0;
    int rtlIncr = 0;

    //
    // Draw background rectangle if needed (-1 means same as background)
    //
    if ((bgColor != Chart.Transparent) || ((edgeColor != Chart.Transparent) && (edgeColor != -1)))
        d.rect(x, y, x + lineHSpan - 1, y + lineVSpan - 1, (edgeColor == -1) ? bgColor : edgeColor, bgColor);

    //
    // Draw each block
    //
    for(int i = 0; i < blocks.size(); ++i) {
      TTFBlock block = (TTFBlock)blocks.elementAt(i);

      // Per-line metrics are only needed when lines are aligned or mirrored. Left-aligned LTR text
      // uses the stored x values unchanged, so xOffset and rtlIncr stay 0.
      if ((isAlignNotLeft || isBidi) && (block.lineNo != currentLine)) {
        // Start of new line
        currentLine = block.lineNo;

        // Determine the metrics of the new line
        int lineWidth = 0;
        // Blocks of one line are contiguous in the vector, so the scan stops at the first block
        // with a different line number.
        for (int j = i; j < blocks.size(); ++j) {
          TTFBlock b = (TTFBlock)blocks.elementAt(j);
          if (b.lineNo != block.lineNo)
            break;

          lineWidth += b.text.getWidth();
        }

        //
        // Compute (xOffset) the left starting point of the line, and (rtlIncr) the reference used
        // to mirror the x offsets for RTL text.
        //
        if (isAlignNotLeft) {
          // The +1 is passed with the free space, so centering 100 px of text in a 121 px span
          // gives the offset for 22 px, not 21.
          xOffset = DrawArea.alignOffsetX(lineHSpan - lineWidth + 1, alignment);
        }
        if (isBidi) {
          // Mirrors each block within the line's own extent. A line starting at x=10 with width 50
          // gives rtlIncr=70, so a 20 px block at x=10 is drawn at 70-10-20=40.
          rtlIncr = block.x * 2 + lineWidth;
        }
      }

      // In RTL mode the block's right edge takes the place of its left edge. This keeps the order
      // of blocks reversed while each block still draws left to right.
      int blockX = (isBidi) ? (rtlIncr - block.x - block.text.getWidth()) : block.x;
      block.text.drawOn(d, x + xOffset + blockX + leftMargin,
        y + block.y + topMargin, color, 7);
    }
  }

  //
  // Start TTFBlocks layout
  //
  boolean startLayout(int usedWidth, int maxWidth, int maxLines) {
    //
    // Compute the layout
    //
    boolean result = false;
    // Wrapping is skipped only when no maxWidth was given in the markup and the caller's width is
    // outside 1..2^28. Integer.MAX_VALUE, as passed by noWrapLayout and by create for a
    // non-positive width, always takes this branch.
    if ((0 >= givenMaxWidth) && (!MathUtil.isBetween(1, maxWidth, (1 << 28)))) {
      //
      // No wrapping allowed
      //
      noWrapLayout();
    } else {
      //
      // Wrapping allowed.
      //
      result = wrapLayout((0 < givenMaxWidth) ? givenMaxWidth : maxWidth,
                         (0 < givenMaxLines) ? givenMaxLines : maxLines );
    }

    //
    // Set the bounding box to the given width/height
    //
    width = (0 >= givenWidth) ? 0 : givenWidth;
    // A non-positive given size means "fit to the text". It is replaced below by the measured
    // extent.
    height = (0 >= givenHeight) ? 0 : givenHeight;
    ascender = 0;
    descender = 0;
    lineDistance = 0;
    lineHSpan = 0;
    lineVSpan = 0;

    //
    // Compute the bounding box of each line individually
    //
    int left = 0;
    int right = 0;
    int textHeight = 0;
    // One pass per line. The loop advances i to j, the first block of the next line, at the bottom
    // instead of in the header.
    for (int i = 0; i < blocks.size();) {
      TTFBlock block0 = (TTFBlock)blocks.elementAt(i);
      int currentLineNo = block0.lineNo;

      //
      // Compute the cursor location and baseline of the line
      //
      int cursorX = 0;
      int lineWidth = 0;
      int j;
      for (j = i; j < blocks.size(); ++j) {
        TTFBlock block = (TTFBlock)blocks.elementAt(j);
        if (block.lineNo != currentLineNo)
          break;

        lineWidth += block.text.getWidth();
      }
      // With halign 3 (center) or 6 (right) the line is placed around x=0, so cursorX goes
      // negative. left/right then track the widest extent across lines.
      switch(halign) {
        case 3 :
          cursorX = -lineWidth / 2; break;
        case 6 :
          cursorX = -lineWidth; break;
      }

      //
      // Compute the bounding box of this line
      //
      left = Math.min(left, cursorX);
      right = Math.max(right, cursorX + lineWidth);
      int top = 0;
      int bottom = 0;
      int nextLine = 0;
      for (j = i; j < blocks.size(); ++j) {
        TTFBlock block = (TTFBlock)blocks.elementAt(j);
        if (block.lineNo != currentLineNo)
          break;

        TTFText text = block.text;
        block.x = cursorX;
        cursorX += text.getWidth();

        // block.y is measured relative to the line's reference point. The default puts the top at
        // -ascender, so baselines coincide across blocks of different fonts.
        switch(valign) {
          case 1 :
            block.y = 0; break;
          case 2 :
            block.y = -text.getHeight(); break;
          case 3 :
            block.y = -text.getAscender() / 2; break;
          case 4 :
            block.y = -text.getHeight() / 2; break;
          default :
            block.y = -text.getAscender(); break;
        }
        top = Math.min(top, block.y);
        bottom = Math.max(bottom, block.y + text.getHeight());
        // The next line starts at the tallest scaled line distance. With lineSpacing 1.5 and a
        // line distance of 20 that is 30 px below the block's y.
        nextLine = Math.max(nextLine, block.y + (int)Math.round(text.getLineDistance() * lineSpacing));
      }

      //
      // Adjust baselines so all blocks are non-negative
      //
      for (j = i; j < blocks.size(); ++j) {
        TTFBlock block = (TTFBlock)blocks.elementAt(j);
        if (block.lineNo != currentLineNo)
          break;

        // Shifts the line so its topmost block sits at the running lineDistance. This keeps every
        // y non-negative before the alignment offsets are added.
        block.y += lineDistance - top;
      }

      //
      // Height of the text up to the bottom of this line
      //
      textHeight = lineDistance + bottom - top;

      //
      // Get ready for next line
      //
      lineDistance += nextLine - top;
      // Only valign 0 keeps a real descender, taken from the last line. For other vertical
      // alignments the whole height counts as ascender.
      descender = (0 == valign) ? bottom : 0;
      i = j;
    }

    //
    // Use the bounding box to do horizontal alignment if the width is not specified.
    int alignX = 0;
    if (givenWidth <= 0) {
      // Moves the measured extent so its left edge is x=0. For example, a centered 80 px widest
      // line has left=-40, so every block shifts right by 40.
      alignX = - left;
      width = right - left;
    } else {
      switch(halign) {
        case 3 :
          // When a width is given, the center/right reference point moves to the middle or right
          // edge of that width. The text may overflow it.
          alignX = width / 2; break;
        case 6 :
          alignX = width; break;
      }
    }

    //
    // Use the bounding box to do vertical alignment if the height is not specified.
    int alignY = 0;
    if (0 >= givenHeight) {
      height = textHeight;
    } else {
      switch(valign) {
        case 2 :
          alignY = height - textHeight; break;
        case 3 :
        case 4 :
          alignY = (height - textHeight) / 2; break;
      }
    }

    //
    // Alignment
    //
    for(int i = 0; i < blocks.size(); ++i) {
      TTFBlock block = (TTFBlock)blocks.get(i);
      block.x += alignX;
      block.y += alignY;
    }

    //
    // The ascender is the part of the height above the descender
    //
    ascender = height - descender;

    //
    // Allow for margins and determine the bounding box to draw the background
    //
    width += leftMargin + rightMargin;
    height += topMargin + bottomMargin;
    lineHSpan = width;
    lineVSpan = height;

    // After rotation the reported box is the rotated rectangle's axis-aligned bound.
    // lineHSpan/lineVSpan keep the unrotated size that drawOn uses for the buffer.
    if (0 != angle) {
      double angleInRadian = Math.toRadians(angle);
      double cosAngle = Math.cos(angleInRadian);
      double sinAngle = Math.sin(angleInRadian);

      //
      // Determine the actual bounding box of the text using the formulas:
      //   dx = vSpan * |sin(angle)| + hSpan * |cos(angle)|
      //   dy = vSpan * |cos(angle)| + hSpan * |sin(angle)|
      //
      // Subtract 0.1 is to avoid rounding up the whole integer due to numerical precision issues.
      //
      width = (int)Math.ceil(Math.abs(lineVSpan * sinAngle) + Math.abs(lineHSpan * cosAngle) - 0.1);
      height = (int)Math.ceil(Math.abs(lineVSpan * cosAngle) + Math.abs(lineHSpan * sinAngle) - 0.1);
      // A rotated block behaves as a single line with no descender, so its full bounding height
      // serves as both ascender and line distance.
      ascender = lineDistance = height;
      descender = 0;
    }

    //
    // True if some blocks did not fit
    //
    return result;
  }

  //
  // TTFBlocks does not implement this as the split is done internally.
  //
  TTFText getNextLine() { return null; }

  //
  // The vector of all rawBlocks. Use for wrapping and non-wrapping
  //
  private Vector rawBlocks = new Vector();

  //
  // The actual blocks in use. It is either the rawBlocks (no wrapping) or the wrapped block vector.
  //
  private Vector blocks;

  /**
   * Both the text mode and useBlock depend on the angle in degrees. The mode is downgraded before
   * TextParser is built, so runs never see an unsupported mode.
   */
  TTFBlocks(DrawArea d, String expr, String fontName, int regExpOrDefaultFontIndex, double textHeight,
      double textWidth, double angleInDegree, boolean dir, int mode) {
    //
    // Parse the text into blocks
    //
    BlockParser blockParser = new BlockParser(expr);

    //
    // Fall back to another text mode if the angle is not a multiple of 90 degrees (mode 2) or
    // 360 degrees (mode 5).
    //
    blockParser.angle = angleInDegree;
    // The % operator keeps the sign of the angle, so -90 also counts as a multiple here.
    if ((mode == 2) && ((angleInDegree % 90) != 0))
      mode = 1;
    if ((mode == 5) && ((angleInDegree % 360) != 0))
      mode = 4;

    TextParser textParser = new TextParser(fontName, regExpOrDefaultFontIndex, textHeight, textWidth, mode);

    //
    // Set if the angle is not (almost) a multiple of 90 degrees
    //
    boolean useBlock = (Math.abs(MathUtil.mod(angleInDegree, 90)) > 0.1);
    // useBlock is true only for angles more than 0.1 degree away from a multiple of 90. It reaches
    // only the runs that close the top-level group ('>').
    init(d, blockParser, textParser, dir, useBlock);
  }

  //
  // Initializes the TTFBlocks (and recursively constructs embedded TTFBlocks). This method does NOT
  // do the layout.
  //
  private TTFBlocks(DrawArea d, BlockParser blockParser, TextParser textParser, boolean dir) {
    //
    // Embedded blocks are created with the rotation flag off
    //
    init(d, blockParser, textParser, dir, false);
  }

  //
  // Initializes the TTFBlocks (and recursively constructs embedded TTFBlocks). This method does NOT
  // do the layout.
  //
  private void init(DrawArea d, BlockParser blockParser, TextParser textParser, boolean dir, boolean useBlock) {
    drawarea = d;

    //
    // General holders
    //
    int currentLine = 1;
    String s;
    givenWidth = blockParser.width;
    givenHeight = blockParser.height;
    givenMaxWidth = blockParser.maxWidth;
    givenMaxLines = blockParser.truncate;
    // Normalized to 0..360. Only a value of exactly 0 disables the rotated buffer path.
    angle = MathUtil.mod(blockParser.angle, 360);
    valign = blockParser.vAlign;
    halign = blockParser.hAlign;
    bgColor = blockParser.bgColor;
    edgeColor = blockParser.edgeColor;
    topMargin = blockParser.marginTop;
    bottomMargin = blockParser.marginBottom;
    leftMargin = blockParser.marginLeft;
    rightMargin = blockParser.marginRight;
    lineSpacing = blockParser.lineSpacing;
    bidiType = blockParser.rtlMode;

    //
    // Keeps track of the number of blocks in the current line. This is used to ensure all lines
    // contains at least one block.
    //
    int blocksInThisLine = rawBlocks.size();

    //
    // Loop through all blocks returned by the block parser
    //
    while (true) {
      //
      // Construct a text block
      //
      s = blockParser.nextBlock();
      if (!MathUtil.isEmpty(s)) {
        textParser.setText(s);
        rawBlocks.add(new TTFBlock(currentLine, new WrappedLine(d, textParser, bidiType, dir,
          useBlock && (blockParser.breakType == '>'))));
      }

      //
      // Construct a nested TTFBlocks for an embedded block group
      //
      if (blockParser.breakType == '<') {
        // The nested group reads from the same BlockParser until its own '>', then control returns
        // here. The cloned TextParser keeps font changes inside the group from leaking out.
        rawBlocks.add(new TTFBlock(currentLine, new TTFBlocks(d, blockParser,
          (TextParser)textParser.clone(), dir)));
        // Clears the marker so the nested group's closing '>' is not mistaken for the end of this
        // group.
        blockParser.breakType = ' ';
      }

      //
      // Construct an image block
      //
      else if (blockParser.breakType == 'i')
        rawBlocks.add(new TTFBlock(currentLine, new TTFImage(d, blockParser.image,
          blockParser.width, blockParser.height, blockParser.bgColor, blockParser.edgeColor)));

      //
      // A newline
      //
      else if ((blockParser.breakType == '\n') || (blockParser.breakType == '>')) {
        // Every line needs at least one block. A blank run gives an empty line the current font's
        // height, and line numbering relies on it during layout.
        if (blocksInThisLine == rawBlocks.size()) {
          // The line is empty. To avoid problems, adds a blank space into the line.
          textParser.setText(" ");
          rawBlocks.add(new TTFBlock(currentLine, new WrappedLine(d, textParser, bidiType,
              dir, false)));
        }

        //
        // Advance to next line
        //
        ++currentLine;
        blocksInThisLine = rawBlocks.size();
      }

      // Stop if reach the end
      if (blockParser.breakType == '>')
        break;
    }
  }

  //
  // Layout the blocks with word wrapping.
  //
  private boolean wrapLayout(int maxWidth, int lines) {
    //
    // Initializes the block list
    //
    if (null == blocks)
      blocks = new Vector();
    else
      blocks.clear();

    //
    // Traverse all the rawBlocks with word wrapping
    //
    int lineno = 0;
    // -1 never matches a real line number, which starts at 1. This forces the first block to open
    // line 1.
    int lastLineNo = -1;
    int usedWidth = 0;
    int i;
    for (i = 0; i < rawBlocks.size(); ++i) {
      TTFBlock block = (TTFBlock)rawBlocks.elementAt(i);
      if (block.lineNo != lastLineNo) {
        // Advance to next line, and check if reach maximum number of lines.
        if (++lineno > lines)
          break;

        lastLineNo = block.lineNo;
        usedWidth = 0;
      }

      //
      // Let the block do its own word wrapping.
      //
      boolean truncated = block.text.startLayout(usedWidth, maxWidth, lines - lineno + 1);
      int blockWidth = block.text.getWidth();

      //
      // If already used some space on the line, and the current block does not fit, wrap the
      // line before adding the block.
      //
      if ((0 != usedWidth) && (usedWidth + blockWidth > maxWidth)) {
        // Advance to next line, and check if reach maximum number of lines.
        if (++lineno > lines)
          break;

        // Start the block at the beginning of the new line
        usedWidth = 0;
      }

      // Add the block to the block list
      block.lineNo = lineno;
      usedWidth += blockWidth;
      blocks.addElement(block);

      //
      // Add the remaining lines of the block to the block list as new blocks
      //
      TTFText text = block.text;
      // Continuation lines each take a fresh line number and budget. usedWidth resets to the width
      // of the last fragment, so following blocks continue on that line.
      while (!truncated && ((text = text.getNextLine()) != null)) {
        // Add the new sub-block to the block list
        truncated = text.startLayout(0, maxWidth, lines - lineno);
        block = new TTFBlock(++lineno, text);
        blocks.addElement(block);
        usedWidth = block.text.getWidth();
      }

      // Stop when there are already too many lines
      if (truncated)
        break;
    }

    //
    // Return true if there are more output to wrap
    //
    if (i < rawBlocks.size())
      return true;

    return false;
  }

  //
  // Layout the blocks without word wrapping.
  //
  private void noWrapLayout() {
    //
    // Do layout for each block independently
    //
    int cursorX = 0;
    for (int i = 0; i < rawBlocks.size(); ++i) {
      TTFText text = ((TTFBlock)rawBlocks.elementAt(i)).text;
      // Each block is laid out with unlimited width and lines. cursorX is its starting offset on
      // the line.
      text.startLayout(cursorX, Integer.MAX_VALUE, Integer.MAX_VALUE);
      cursorX += text.getWidth();
    }

    //
    // Use all blocks as the output blocks - no word wrapping.
    //
    blocks = rawBlocks;
  }

  public String toString() {
    String s = "[";
    for (int i = 0; i < blocks.size(); ++i) {
        s += blocks.elementAt(i).toString();
        if (i != blocks.size() - 1)
            s += ", ";
    }
    s += "]";
    return s;
  }
}
