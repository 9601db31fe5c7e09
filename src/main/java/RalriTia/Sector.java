package RalriTia;

import java.util.Vector;

//
// The Sector class represents one of the sectors in a pie chart.
//
public class Sector
{
   //
   // Set the relative distance the sector center should be exploded from the pie center.
   //
   public void setExplode(int distance)
   {
      explodeDistance = distance;
   }
   public void setExplode()
   {
      // -1 requests the default distance, which configure resolves to a quarter of radiusX.
      setExplode(-1);
   }

   //
   // Set the format for the sector label.
   //
   public void setLabelFormat(String formatString)
   {
      labelBox.text = formatString;
   }

   //
   // Set the font and color of the sector label.
   //
   public TextBox setLabelStyle(String fontName, double fontWidth, int fontColor)
   {
      labelBox.fontName = fontName;
      labelBox.fontHeight = fontWidth;
      labelBox.fontColor = fontColor;
      return labelBox;
   }
   public TextBox setLabelStyle(String fontName, double fontWidth)
   {
      // TextColor is passed as the default font color.
      return setLabelStyle(fontName, fontWidth, Chart.TextColor);
   }
   public TextBox setLabelStyle(String fontName)
   {
      return setLabelStyle(fontName, 8.0, Chart.TextColor);
   }
   public TextBox setLabelStyle()
   {
      // The font name is passed as null, which selects the default font of the label box.
      return setLabelStyle(null, 8.0, Chart.TextColor);
   }

   //
   // Set the positioning of the label
   //
   public void setLabelPos(int labelPosType, int jlColor)
   {
      // Values above 32767 keep only the low 15 bits as the position and select layout 0
      labelPos = labelPosType;
      // Bit 15 of the position value works as a flag: it is removed from the position and forces
      // label layout 0.
      if (labelPos > 32767) {
          labelPos &= 0x7fff;
          labelLayout = 0;
      }

      // Use default or specified color for the join line color
      if (jlColor != -1) {
         lineColor = jlColor;
      }
   }
   public void setLabelPos(int labelPosType)
   {
      setLabelPos(labelPosType, -1);
   }

   public void setLabelLayout(int layoutMethod, int posOffset)
   {
      // The layout algorithm
      labelLayout = layoutMethod;
      // When the layout method is set, the second argument replaces the label position.
      labelPos = posOffset;
   }
   public void setLabelLayout(int layoutMethod)
   {
      setLabelLayout(layoutMethod, -1);
   }

   //
   // Sets the color and width of the join line.
   //
   public void setJoinLine(int joinColor, int joinWidth)
   {
      lineColor = joinColor;
      lineWidth = joinWidth;
   }
   public void setJoinLine(int joinColor)
   {
      setJoinLine(joinColor, 1);
   }

   //
   // Sets the color of the sector.
   //
   public void setColor(int fillColor, int borderColor, int joinColor)
   {
      // For all three colors, -1 leaves the existing color unchanged.
      if (fillColor != -1) {
         this.fillColor = fillColor;
      }

      if (borderColor != -1) {
         this.borderColor = borderColor;
      }

      if (joinColor != -1) {
         lineColor = joinColor;
      }
   }
   public void setColor(int fillColor, int borderColor)
   {
      setColor(fillColor, borderColor, -1);
   }
   public void setColor(int fillColor)
   {
      setColor(fillColor, -1, -1);
   }

   //
   // Sets the style of the sector
   //
   public void setStyle(int thickness, int edgeColor, int edgeStyle)
   {
      // -1 leaves each existing border setting unchanged.
      if (thickness != -1) {
         borderWidth = thickness;
      }

      if (edgeColor != -1) {
         borderColor = edgeColor;
      }

      if (edgeStyle != -1) {
         borderStyle = edgeStyle;
      }
   }
   public void setStyle(int thickness, int edgeColor)
   {
      setStyle(thickness, edgeColor, -1);
   }
   public void setStyle(int thickness)
   {
      setStyle(thickness, -1, -1);
   }

   //
   // Get the image coordinates of the data point in the pie
   //
   public String getImageCoor(int offsetX, int offsetY)
   {
      // A limit of NoValue marks a sector that is not drawn, so it has no image map coordinates.
      if (Chart.NoValue == limit) {
         return null;
      } else {
         // The polygon is built around the origin and then shifted by the sector center, which
         // already includes the explode offset, plus the caller's offset.
         return StringUtil.buildAreaShape(StringUtil.computeArcPoints(radiusX, radiusY, 0.0, 0.0,
            startAngle, endAngle), centerX + offsetX, centerY + offsetY);
      }
   }
   public String getImageCoor()
   {
      return getImageCoor(0, 0);
   }

   //
   // Get the image coordinates of the text label in the pie
   //
   public String getLabelCoor(int offsetX, int offsetY)
   {
      if (Chart.NoValue == limit) {
         return null;
      } else if ((labelBox.text.length() == 0) || (labelBox.fontColor == Chart.Transparent) ||
         labelBox.text.equals(" ")) {
          return null;
      } else {
         return labelBox.getImageCoor(offsetX, offsetY);
      }
   }
   public String getLabelCoor()
   {
      return getLabelCoor(0, 0);
   }

   Sector(int defaultColor)
   {
      // The default color is added to the initial fillColor, so it acts as an offset from DataColor.
      fillColor = defaultColor + fillColor;
      // -1.0 marks the font size as not set.
      labelBox.fontHeight = -1.0;
   }

   private int radiusX;
   private int radiusY;
   private int innerRadiusX;
   private int innerRadiusY;
   private int shadowX;
   private int shadowY;
   private double rotation = Math.PI;
   private boolean wraps;
   private int explodeDistance;
   double limit;
   double gap;
   String label;
   double startAngle;
   double endAngle;
   int centerX;
   int centerY;
   int fillColor = Chart.DataColor;
   int borderColor = -1;
   int borderStyle = -1;
   int borderWidth = -1;
   DataLabelStyle labelBox = new DataLabelStyle();
   int labelPos = -1;
   int labelLayout = -1;
   int lineColor = -1;
   int lineWidth = -1;
   int joinX = -1;
   int joinY = -1;
   double midAngle;
   int index;

   void configure(int newCenterX, int newCenterY,
       int newRadiusX, int newRadiusY,
       int newInnerRadiusX, int newInnerRadiusY,
       double beginAngle, double finishAngle,
       int newShadowX, int newShadowY,
       double rotAngle,
       boolean radialRipple)
   {
      // Center of the pie slice
      centerX = newCenterX;
      centerY = newCenterY;

      // The outer radii
      radiusX = newRadiusX;
      radiusY = newRadiusY;

      // The inner radii
      innerRadiusX = newInnerRadiusX;
      innerRadiusY = newInnerRadiusY;

      // The shadow (depth) offsets
      shadowX = newShadowX;
      shadowY = newShadowY;

      // The rotation angle
      rotation = rotAngle;

      // The starting and ending angles
      startAngle = beginAngle;
      endAngle = finishAngle;

      // The angle bisecting the sector, in radians
      midAngle = StringUtil.midAngle(startAngle, endAngle);

      // Whether wraps over the rotation starting angle
      wraps = radialRipple;

      // Explode the sector by moving the center away from the pie slice center. The "midAngle" is
      // used to compute the new center position.
      int thisExplodeDistance;
      // An explode distance of -1 means a quarter of the horizontal radius.
      if (explodeDistance == -1) {
          thisExplodeDistance = radiusX / 4;
      } else {
          thisExplodeDistance = explodeDistance;
      }
      if (thisExplodeDistance > 0) {
          // The center moves along the bisecting angle, with 0 pointing up and angles increasing
          // clockwise. The vertical part is scaled by radiusY / radiusX so that elliptical
          // (tilted) pies explode along the ellipse.
          centerX += (int)Math.round(thisExplodeDistance * Math.sin(midAngle));
          centerY -= (int)Math.round(thisExplodeDistance * Math.cos(midAngle) *
              radiusY / radiusX);
      }
   }

   //
   // Draw the surfaces and edges.
   //
   void drawSector(DrawArea d, Vector edges)
   {
      // Sectors marked with NoValue add no edges.
      if (Chart.NoValue == limit) {
         return;
      }

      // Whether the fill color is transparent
      boolean hasTranslucentSurface = d.isTransparentColor(fillColor);

      // Add the border edges
      addBorderEdges(edges);

      // Add the radial and arc edges of the cylinder side, only if the pie has depth.
      if ((shadowX != 0) || (shadowY != 0)) {
         // Each sector end is tested against the rotation angle and its opposite, so the side
         // faces line up with the visible half of the cylinder.
         addRadialEdge(edges, rotation, startAngle, hasTranslucentSurface);

         addRadialEdge(edges, rotation + Math.PI, endAngle, hasTranslucentSurface);

         addArcEdge(d, edges, rotation, radiusX, radiusY, hasTranslucentSurface);

         // The inner arc, if the pie has a hole
         if ((innerRadiusX > 0) || (innerRadiusY > 0)) {
            // The inner wall of a hole faces the other way, so the reference angle is turned by
            // PI.
            addArcEdge(d, edges, StringUtil.normalizeAngle(rotation + Math.PI), innerRadiusX,
               innerRadiusY, hasTranslucentSurface);
         }
      }
   }

   //
   // Draw all the shapes that compose the sector.
   //
   void drawShapes(DrawArea d, Vector shapes)
   {
      // Use same border color as surface color if border is invisible.
      int thisBorderColor = (borderStyle < 1) ? Chart.SameAsMainColor : borderColor;

      // Whether the fill color is transparent
      boolean hasTranslucentSurface = d.isTransparentColor(fillColor);

      // Add the surface patch around the sector perimeter
      shapes.add(new SectorLine(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY,
         0.0, 2 * Math.PI, fillColor, thisBorderColor, borderStyle, borderWidth, 0.0, 0));

      // Add the cylinder edges
      if ((shadowX != 0) || (shadowY != 0)) {
         // Compute the two edges at both ends of the perimeter of the lid
         double frontAngle = StringUtil.normalizeAngle(rotation - Math.PI / 2);
         double sideFrontAngle = StringUtil.normalizeAngle(rotation + Math.PI / 2);

         // Add the shape at the top of the pie.
         shapes.add(new CylinderShape(centerX, centerY, radiusX, radiusY, frontAngle,
            sideFrontAngle, shadowX, shadowY, fillColor, thisBorderColor, borderWidth,
            edgeAngleBetween(frontAngle, sideFrontAngle)));

         // The opposite half is only added if the fill color is not transparent.
         if (!hasTranslucentSurface) {
             shapes.add(new CylinderShape(centerX, centerY, radiusX, radiusY, sideFrontAngle,
                frontAngle, shadowX, shadowY, fillColor, thisBorderColor, borderWidth,
                oppositeEdgeAngle()));
         }

         // Add the inner cylinder, if the pie has a hole
         if ((innerRadiusX > 0) || (innerRadiusY > 0)) {
             // The inner wall shows its visible half on the opposite side of the front and back
             // angles from the outer wall.
             shapes.add(new CylinderShape(centerX, centerY, innerRadiusX, innerRadiusY,
                sideFrontAngle, frontAngle, shadowX, shadowY, fillColor, thisBorderColor,
                borderWidth, edgeAngleBetween(frontAngle, sideFrontAngle)));

             if (!hasTranslucentSurface) {
                 shapes.add(new CylinderShape(centerX, centerY, innerRadiusX, innerRadiusY,
                    frontAngle, sideFrontAngle, shadowX, shadowY, fillColor, thisBorderColor,
                    borderWidth, oppositeEdgeAngle()));
             }
         }
      }
   }

   //
   // Add the border edges to the shapes/edges.
   //
   private void addBorderEdges(Vector edges)
   {
      // Use same border color as surface color if border is invisible.
      int thisBorderColor = (borderStyle < 1) ? Chart.SameAsMainColor : borderColor;

      // The rotation angle and its opposite
      double angle1 = rotation;
      double angle2 = StringUtil.normalizeAngle(Math.PI + angle1);

      // If the sector wraps and contains both the rotation angle and its opposite, it is split
      // into two parts at the crest.
      if (wraps && StringUtil.isAngleCloser(startAngle, angle2, endAngle) &&
         StringUtil.isAngleCloser(startAngle, angle1, endAngle)) {
         // Get the order of the two angles as seen from the start angle
         double crestAngleBegin, crestAngleEnd;
         if (StringUtil.isAngleCloser(startAngle, angle1, angle2)) {
            crestAngleBegin = angle1;
            crestAngleEnd = angle2;
         } else {
            crestAngleBegin = angle2;
            crestAngleEnd = angle1;
         }

         // The crest is at PI / 2 if that lies between the two angles, otherwise at 3 * PI / 2.
         double crestAngle = StringUtil.isAngleCloser(crestAngleBegin, Math.PI / 2, crestAngleEnd) ? (Math.PI / 2) : (3 * Math.PI / 2);

         // Add the two parts
         edges.addElement(new SectorLine(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY,
            startAngle, crestAngle, fillColor, thisBorderColor, borderStyle, borderWidth,
            edgeAngleBetween(startAngle, crestAngle), 2));
         edges.addElement(new SectorLine(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY,
            crestAngle, endAngle, fillColor, thisBorderColor, borderStyle, borderWidth, edgeAngleBetween(crestAngle, endAngle), 1));
      } else {
         // Add a single part
         edges.addElement(new SectorLine(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY,
            startAngle, endAngle, fillColor, thisBorderColor, borderStyle, borderWidth, edgeAngleBetween(startAngle, endAngle), 0));
      }
   }

   //
   // Add a radial line at a specified angle (from inner radius to outer radius).
   //
   private void addRadialEdge(Vector edges, double borderAngle, double insideAngle, boolean hasTranslucentSurface)
   {
      // Use same border color as surface color if border is invisible.
      int thisBorderColor = (borderStyle < 1) ? Chart.SameAsMainColor : borderColor;

      // Get linear angle between the two angles
      double angle = StringUtil.normalizeAngle(insideAngle - borderAngle);

      // An angle under PI from the border angle puts the radial face on the visible side, and its
      // depth comes from its own angle. Otherwise it gets the depth of the hidden side.
      if (angle < Math.PI) {
         double edgeAngle = insideAngle;
         double edgeCos = Math.cos(edgeAngle);
         double edgeSin = Math.sin(edgeAngle);

         // Screen y grows downward, so y subtracts the cosine to keep 0 pointing up.
         edges.addElement(new RadialLine(centerX + innerRadiusX * edgeSin, centerY - innerRadiusY * edgeCos,
            centerX + radiusX * edgeSin, centerY - radiusY * edgeCos,
            shadowX, shadowY, fillColor, thisBorderColor, angleToEdge(edgeAngle)));
      } else {
         // Otherwise the line is only added if the fill color is not transparent.
         if (!hasTranslucentSurface) {
            double edgeAngle = insideAngle;
            double edgeCos = Math.cos(edgeAngle);
            double edgeSin = Math.sin(edgeAngle);

            edges.addElement(new RadialLine(centerX + innerRadiusX * edgeSin, centerY - innerRadiusY * edgeCos,
               centerX + radiusX * edgeSin, centerY - radiusY * edgeCos,
               shadowX, shadowY, fillColor, thisBorderColor, oppositeEdgeAngle()));
         }
      }
   }

   //
   // Add the arc edges of the sector for the given radii
   //
   private void addArcEdge(DrawArea d, Vector edges, double borderAngle, int edgeRadiusX, int edgeRadiusY, boolean hasTranslucentSurface)
   {
      // Use same border color as surface color if border is invisible.
      int thisBorderColor = (borderStyle < 1) ? Chart.SameAsMainColor : borderColor;

      // The test checks whether the sector's bisector lies in the visible half that starts at
      // borderAngle - PI / 2. The parts of the arc outside that half are split off as hidden
      // pieces.
      if (StringUtil.normalizeAngle(StringUtil.midAngle(startAngle, endAngle) - StringUtil.normalizeAngle(borderAngle - Math.PI /2)) < Math.PI) {
         double angle1 = startAngle;
         double angle2 = endAngle;

         // Clip the start to borderAngle - PI / 2 if needed
         if (StringUtil.normalizeAngle(StringUtil.normalizeAngle(borderAngle + Math.PI /2) - startAngle) > Math.PI) {
            angle1 = StringUtil.normalizeAngle(borderAngle - Math.PI /2);

            // Hidden arc pieces are drawn only when the fill is opaque, and they take the depth of
            // the opposite edge.
            if (!hasTranslucentSurface) {
               edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, startAngle,
                  angle1, shadowX, shadowY, fillColor, thisBorderColor, borderWidth, oppositeEdgeAngle()));
            }
         }

         // Clip the end to borderAngle + PI / 2 if needed
         if (StringUtil.normalizeAngle(endAngle - StringUtil.normalizeAngle(borderAngle - Math.PI /2)) > Math.PI) {
            angle2 = StringUtil.normalizeAngle(borderAngle + Math.PI /2);

            if (!hasTranslucentSurface) {
               edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, angle2,
                  endAngle, shadowX, shadowY, fillColor, thisBorderColor, borderWidth, oppositeEdgeAngle()));
            }
         }

         // addRegion (angle1, angle2)
         edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, angle1, angle2,
            shadowX, shadowY, fillColor, thisBorderColor, borderWidth, edgeAngleBetween(angle1, angle2)));
      } else {
          double angle1 = startAngle;
          double angle2 = endAngle;

          // Add region (startAngle, borderAngle + PI / 2) if needed
          if (StringUtil.normalizeAngle(StringUtil.normalizeAngle(borderAngle + Math.PI /2) - startAngle) < Math.PI) {
              // In this branch the visible pieces are the ends next to the sector's boundary
              // angles. The middle piece is hidden.
              angle1 = StringUtil.normalizeAngle(borderAngle + Math.PI /2);

              edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY,
                 startAngle, angle1,  shadowX, shadowY, fillColor, thisBorderColor, borderWidth,
                 edgeAngleBetween(startAngle, angle1)));
          }

          // Add region (borderAngle - PI / 2, endAngle) if needed
          if (StringUtil.normalizeAngle(endAngle - StringUtil.normalizeAngle(borderAngle - Math.PI /2)) < Math.PI) {
              angle2 = StringUtil.normalizeAngle(borderAngle - Math.PI /2);

              edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY,
                 angle2, endAngle, shadowX, shadowY, fillColor, thisBorderColor, borderWidth,
                 edgeAngleBetween(angle2, endAngle)));
          }

          // The remaining region is only added if the fill color is not transparent
          if (!hasTranslucentSurface) {
              edges.addElement(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, angle1,
                 angle2, shadowX, shadowY, fillColor, thisBorderColor, borderWidth, oppositeEdgeAngle()));
          }
      }
   }

   //
   // Compute the sector label position and size.
   //
   void layoutLabel(DrawArea d)
   {
      // Only layout if there is sector label
      if (Chart.NoValue == limit) {
         return;
      }
      // No label text, or a transparent font, means there is nothing to lay out. drawLabel checks
      // the same conditions, so the two stay consistent.
      if ((labelBox.text.length() == 0) || (labelBox.fontColor == Chart.Transparent) ||
         labelBox.text.equals(" ")) {
         return;
      }

      // The label is placed on the radial line at midAngle, offset by the label position.
      double cosMidAngle = Math.cos(midAngle);
      double sinMidAngle = Math.sin(midAngle);

      // The x, y coordinates of the sector center
      int sectorCenterX = centerX;
      int sectorCenterY = centerY;

      // If the sector is partially behind the cylindrical wall, need to shift the center to top
      // of the cylinderical wall
      if ((StringUtil.normalizeAngle(midAngle - StringUtil.normalizeAngle(rotation - Math.PI / 2)) < Math.PI) &&
         (labelPos >= 0)) {
         sectorCenterX += shadowX;
         sectorCenterY -= shadowY;
      }


      // Layout 0 stores the distance multiplied by 10, so a labelPos of 150 places the label 15
      // pixels beyond the radius.
      int actualPos = (labelLayout == 0) ? (labelPos / 10) : labelPos;
      labelBox.leftX = sectorCenterX + (int)(Math.round((radiusX + actualPos) * sinMidAngle));
      // The vertical offset is scaled by radiusY / radiusX so the label follows an elliptical pie.
      labelBox.topY = sectorCenterY - (int)(Math.round((radiusY + actualPos * radiusY / radiusX) *
         cosMidAngle));

      // A negative label position uses alignment 5.
      if (labelPos < 0) {
         // Negative positions put the label inside the sector, so no join line end point is
         // recorded.
         labelBox.alignment = 5;

      } else {
         // Record where the join line terminates
         joinX = sectorCenterX + (int)(Math.round(radiusX * sinMidAngle));
         joinY = sectorCenterY - (int)(Math.round(radiusY * cosMidAngle));

         // Compute the label alignment position to avoid the line overlapping with the text
         if (labelLayout == 0) {
             // Always left align or right align
             labelBox.alignment = (midAngle > Math.PI) ? 6 : 4;
         } else {
            // The alignment codes follow a 3x3 grid of positions. The choice depends on the octant
            // of midAngle, so the text sits away from the pie on each side.
            if (midAngle < Math.PI / 4) {
               labelBox.alignment = 1;
            } else if (midAngle >= Math.PI / 4 && midAngle <= Math.PI * 3 / 4) {
               labelBox.alignment = 4;
            } else if (midAngle > Math.PI * 3 / 4 && midAngle <= Math.PI) {
               labelBox.alignment = 7;
            } else if (midAngle > Math.PI && midAngle < Math.PI * 5 / 4) {
               labelBox.alignment = 9;
            } else if (midAngle >= Math.PI * 5 / 4 && midAngle <= Math.PI * 7 / 4) {
               labelBox.alignment = 6;
            } else {
               labelBox.alignment = 3;
            }
         }
      }

      // Layout the label
      labelBox.layout(d);
   }

   //
   // Draw the join line and the label.
   //
   void drawLabel(DrawArea d)
   {
      if (Chart.NoValue == limit) {
         return;
      }

      if ((labelBox.text.length() == 0) || (labelBox.fontColor == Chart.Transparent) || labelBox.text.equals(" ")) {
         // If the text label is empty, or the font color is transparent color, no text and join
         // line is needed.
         return;
      }

      // Mapping SameAsMainColor to the fill color makes surface-colored elements match this sector while
      // its label is drawn.
      d.setColor(fillColor, Chart.SameAsMainColor);

      // Draw the join line from the sector to the label if the position >= 0 and the line color
      // is not transparent.
      if ((labelPos >= 0) && (lineColor != Chart.Transparent)) {
         // The label position
         int labelX = labelBox.leftX + DrawArea.alignOffsetX(labelBox.width,
            labelBox.alignment);
         int labelY = labelBox.topY + DrawArea.alignOffsetY(labelBox.height,
            labelBox.alignment);

         // Pure flat line
         if (labelLayout == 1) {
             d.line(labelX, labelY, joinX, joinY, lineColor, lineWidth);
         } else {

             double cosMidAngle = Math.cos(midAngle);
             double sinMidAngle = Math.sin(midAngle);

             // The x, y coordinates of the sector center
             int sectorCenterX = centerX;
             int sectorCenterY = centerY;

             // If the sector is partially behind the cylindrical wall, need to shift the center to top
             // of the cylinderical wall
             if (StringUtil.normalizeAngle(midAngle - StringUtil.normalizeAngle(rotation - Math.PI / 2)) < Math.PI) {
                sectorCenterX += shadowX;
                sectorCenterY -= shadowY;
             }

             // The bending points of the joining line
             int endX1 = sectorCenterX + (int)(Math.round((radiusX + labelPos / 10) * sinMidAngle));
             int endY1 = sectorCenterY - (int)(Math.round((radiusY + labelPos / 10 * radiusY /
                radiusX) * cosMidAngle));

             // Horizontal segment next to the label, on the left or right side
             int endX0 = labelX + ((midAngle > Math.PI) ? (labelPos / 10) : (-labelPos / 10));
             int endY0 = labelY;

             // Do not let the horizontal segment extend beyond the bending point.
             if ((midAngle > Math.PI) && (endX0 > endX1)) {
                endX0 = Math.max(labelX, endX1);
             } else if ((midAngle <= Math.PI) && (endX0 < endX1)) {
                endX0 = Math.min(labelX, endX1);
             }

             // If the vertical distance is small, make the line level with the bending point
             int lineLen = Math.abs(endY0 - endY1);
             // Differences of up to a quarter of the label height are removed by moving the label
             // end to the bend's height, giving one straight horizontal line.
             if (lineLen <= labelBox.height / 4) {
                endY0 = endY1;
                labelY = endY1;
                lineLen = 0;
             }

             int endX2 = endX1;
             int endY2 = endY1;
             // The middle segment runs at 45 degrees. It covers lineLen horizontally for lineLen
             // vertically, and the rest of the run stays horizontal.
             if ((midAngle > Math.PI) && ((endX1 - endX0) > lineLen)) {
                endX2 = endX0 + lineLen;
             } else {
                if ((midAngle <= Math.PI) && ((endX0 - endX1) > lineLen)) {
                   endX2 = endX0 - lineLen;
                }
             }

             // The polygon representing the joining line
             d.line(joinX, joinY, endX1, endY1, lineColor, lineWidth);
             // Segments of zero length are skipped.
             if (endX2 != endX1) {
                 d.line(endX1, endY1, endX2, endY2, lineColor, lineWidth);
             }

             if (endX2 != endX0) {
                 d.line(endX2, endY2, endX0, endY0, lineColor, lineWidth);
             }

             if (endX0 != labelX) {
                 d.line(endX0, endY0, labelX, labelY, lineColor, lineWidth);
             }

         }
      }

      // Draw the text label
      labelBox.draw(d);
   }

   //
   // Compute the angular distance of an angle from the rotation angle
   //
   private double angleToEdge(double edgeAngle1)
   {
      double result = StringUtil.normalizeAngle(rotation - edgeAngle1);
      // The result is folded into the range from 0 to PI, so it is the shortest angular distance
      // to the rotation angle whichever way round it is measured.
      if (result > Math.PI) {
         result = 2 * Math.PI - result;
      }
      return result;
   }

   //
   // Get the angle of an edge between two angles with consideration of the wrap angle
   //
   private double edgeAngleBetween(double angle1, double angle2)
   {
      // The angle opposite to the rotation angle
      double wrapAngle = StringUtil.normalizeAngle(rotation + Math.PI);

      // This is a straddling sector
      if (wraps && StringUtil.isAngleCloser(angle1, wrapAngle, angle2) &&
         (Math.abs(angle1 - wrapAngle) > 0.0001) &&
         (Math.abs(wrapAngle - angle2) > 0.0001)) {
         return angleToEdge(wrapAngle);

      } else {
         // Not a straddling sector
         if (StringUtil.isAngleCloser(angle1, rotation, angle2)) {
            // The sector contains the rotation angle
            return angleToEdge(rotation);
         } else {
            // Returns the minimum edge angle of the two ends
            return Math.min(angleToEdge(angle1), angleToEdge(angle2));
         }
      }
   }

   //
   // Get the edge angle of the angle opposite to the rotation angle.
   //
   private double oppositeEdgeAngle()
   {
      // Because angleToEdge folds its result, this is PI when rotation is a normalized angle, the
      // depth farthest from the rotation angle.
      return angleToEdge(rotation + Math.PI);
   }
}
