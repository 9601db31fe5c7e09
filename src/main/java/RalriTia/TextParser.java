package RalriTia;

//
// This class parses a sequence of characters one by one for rendering
//
class TextParser implements Cloneable {
  private String text;
  private int    position;

  /**
   * Forms a linked stack. Each clone keeps the previous saved pointer, and popState restores one
   * level.
   */
  TextParser saved; // font stack is for saving and restoring the parsing state
  private String fontName;
  private int    fontIndex;
  private double height;
  private double width;
  FontFace2 cachedFont; // the retrieved font is cached to improve performance
  int  color; // set by the <*color*> tag
  int  bgColor; // set by the <*bgcolor*> tag
  int underline; // the underline setting
  int textMode; // the text rendering mode
  int advance; // the advance width (in pixel distance)
  int advanceTo; // the advance to a x-offset (in pixel distance)
  int xOffset; // x-offset for the next character
  int yOffset; // y-offset for the next character

  // Whether the text contains bidirectional (RTL) characters
  boolean hasBidi;

  TextParser(String defFontName, int defFontIndex, double fontHeight, double fontWidth, int mode) {
      text = null;
      position = 0;

      saved = null;
      fontName = defFontName;
      fontIndex = defFontIndex;
      height = fontHeight;
      width = fontWidth;
      cachedFont = null;
      textMode = mode;
      color = 0xffffffff;
      bgColor = Chart.Transparent;
      underline = 0;
      advance = 0;
      advanceTo = 0;
      xOffset = 0;
      yOffset = 0;

      hasBidi = false;
  }

  //
  // clone this object
  //
  public Object clone() {
      // This class implements Cloneable, so the catch cannot run. The clone is shallow, so
      // cachedFont and saved are shared.
      try {
          return super.clone();
      }
      catch (CloneNotSupportedException e) {
          return null;
      }
  }

  //
  // Push the states (fontName, fontSize, color, etc) into the font stack
  //
  private void pushState() {
      saved = (TextParser)this.clone();
  }

  //
  // Restore the states (fontName, fontSize, color, etc) from the stack
  //
  private void popState() {
      // An unmatched /font tag is ignored and does not fail.
      if (null == saved)
          return;

      fontName = saved.fontName;
      fontIndex = saved.fontIndex;
      height = saved.height;
      width = saved.width;
      cachedFont = saved.cachedFont;
      color = saved.color;
      bgColor = saved.bgColor;
      underline = saved.underline;
      textMode = saved.textMode;
      advance = saved.advance;
      advanceTo = saved.advanceTo;
      xOffset = saved.xOffset;
      yOffset = saved.yOffset;
      // text and position are not restored, so popping does not rewind the parse.
      saved = saved.saved;
  }

  //
  // Used for the <*super*> and <*sub*> tags
  //
  private int scriptOffset() {
     // scale by a factor of 2/3.
     height *= 0.6666666666666666;
     // Sizes of 7 and above snap to whole pixels. Smaller ones keep half-pixel steps, for example
     // 9 becomes 6 and 6 becomes 4.
     if (height >= 7)
       height = Math.round(height);
     else
        height = Math.round(height * 2) / 2.0; // .5 precision for smaller values

     width *= 0.6666666666666666;
     if (width >= 7)
       width = Math.round(width);
     else
        width = Math.round(width * 2) / 2.0; // .5 precision for smaller values

     // invalidate cached font handle
     cachedFont = null;

     // return the offset in pixels
     return (int)Math.round(0.4 * ((height > 0) ? height : width));
  }

  void setText(String expr) {
      text = expr;
      position = 0;
      hasBidi = false;
  }

  char nextChar() {
      // Returns 0 at the end of the text, so a literal NUL character cannot be told apart from the
      // end.
      if (null == text || position >= text.length())
          return 0;

      //
      // Parse any embedded <*tag*> at the current position.
      //
      while ((position + 1 < text.length()) &&
        ('<' == text.charAt(position)) && ('*' == text.charAt(position + 1))) {
          //
          // Found embedded tag marker <*
          //
          parseTag();
      }

      if (position >= text.length())
          return 0;

      char c = text.charAt(position);

      //
      // '<<*' is an escaped '<*': skip the first '<'.
      //
      if (('<' == c) && ((position + 2) < text.length())
          && ('<' == text.charAt(position + 1))
          && ('*' == text.charAt(position + 2)))
          c = text.charAt(++position);

      //
      // Detects if the text contains bidirectional text
      //
      if (MathUtil.isBetween(0x590, c, 0x8ff)) //  Hebrew, Arabic and related RTL blocks
          hasBidi = true;

      ++position;
      return c;
  }

  // Gets a font handle using the current font.
  FontFace2 getFont(DrawArea d) {
      if (null == cachedFont)
          cachedFont = (height <= 0) ? null : FontFinder.findFont(d.resolveFont(fontName), fontIndex, height, width, 0);
      return cachedFont;
  }

   //
   // This is called when a top-level '<*' is found
   //
   private void parseTag() {
       //
       // Finds the enclosing tag '*>'.
       //
       int start = position + 2;
       int end = text.indexOf("*>", position + 2);
       // An unterminated tag consumes the rest of the text as tag content.
       if (-1 == end)
           position = end = text.length();
       else
           position = end + 2;

       //
       // The content between the tag markers.
       //
       KeyValueReader tokens = new KeyValueReader(text.substring(start, end));

       //
       // Parses the tags
       //
       while (tokens.next()) {
           String key = tokens.getKey().trim().toLowerCase();
           String value = tokens.getValue().trim();

           if (key.equals("color"))
               color = MathUtil.toInt(value, 16);

           else if (key.equals("bgcolor"))
               bgColor = MathUtil.toInt(value, 16);

           else if (key.equals("size")) {
               // size sets height and resets width to 0, whereas height changes only the height.
               height = MathUtil.toDouble(value);
               width = 0;
               cachedFont = null;

           } else if (key.equals("height")) {
              height = MathUtil.toDouble(value);
               cachedFont = null;

           } else if (key.equals("width")) {
               width = MathUtil.toDouble(value);
               cachedFont = null;

           } else if (key.equals("font")) {
               // push into the font stack
               pushState();

               // update the font name
               if (value.length() > 0) {
                   fontName = value;
                   cachedFont = null;
               }

           } else if (key.equals("/font")) {
               popState();

           } else if (key.equals("underline"))
               underline = MathUtil.toInt(value, 0);

           else if (key.equals("advance"))
               advance = MathUtil.toInt(value, 0);

           else if (key.equals("advanceto"))
               advanceTo = MathUtil.toInt(value, 0);

           else if (key.equals("xoffset"))
               xOffset = MathUtil.toInt(value, 0);

           else if (key.equals("yoffset"))
              yOffset = MathUtil.toInt(value, 0);

           else if (key.equals("sub"))
              yOffset = -scriptOffset();

           else if (key.equals("super"))
              yOffset = scriptOffset();
       }
   }
}
