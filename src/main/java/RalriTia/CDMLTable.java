package RalriTia;

//
// Table internal data structure
//
public class CDMLTable extends ZOrderedLayer
{
    // The DrawArea used for the cells
    private DrawArea drawArea;

    /// <summary>
    /// Position of the table.
    /// </summary>
    private int posX = 0;
    private int posY = 0;
    private int align = 7;
    /// <summary>
    /// <para>The offset of the table from the position set in setPos.</para>
    /// </summary>
    private int offsetX = 0;
    private int offsetY = 0;

    // Whether the table should be drawn flipped
    private boolean flipX = false;
    private boolean flipY = false;

    // The rows and columns cell array
    private Cell[] cells;
    private int rowCount;
    private int colCount;
    /**
     * One Cell shared by all empty slots during drawing. It is repositioned before each use.
     */
    private Cell emptyCell = null;

    // Cell styles (by priority)
    private int styleSerial; // style serial number
    private Cell tableStyle; // table's priority = Integer.MAX_VALUE
    private Cell[] colStyles = null;
    private Cell[] rowStyles = null;
    // The column and row whose styles are next in the style inheritance
    private int pendingCol;
    private int pendingRow;

    // Dimensions information
    private boolean layoutDirty = true; // whether layout needs to be computed
    /**
     * Valid only while layoutDirty is false. getColWidth and getRowHeight recompute them first.
     */
    private int[] colWidths = null; // width of each column
    private int[] rowHeights = null; // height of each row

    CDMLTable(DrawArea drawArea, int cols, int rows)
    {
        this.drawArea = drawArea;
        colCount = cols;
        rowCount = rows;
        // Cells are stored row-major. A spanned cell fills every slot it covers with the same Cell
        // object, whose col and row name its top-left slot.
        cells = new Cell[rows * cols];
        // Each new row or column style takes the next lower serial. So a style created later has a
        // lower priority number and is consulted before one created earlier.
        styleSerial = 0x50000000 - 1;

        // Initialize the style tables
        tableStyle = new Cell(null, this, -1, -1, Integer.MAX_VALUE);
        tableStyle.setBackground(Chart.Transparent, Chart.LineColor);
        // Nothing is pending, so a lookup resolves straight to the table style.
        setPending(-1, -1);
    }

    //
    // Cell getters and setters
    //
    private Cell getCellAt(int col, int row)
    {
        // Example: with 4 columns, slot (col 2, row 1) is index 6.
        return cells[row * colCount + col];
    }

    private void setCellAt(int col, int row, Cell value)
    {
        cells[row * colCount + col] = value;
    }

    /// <summary>
    /// Sets the position of the table with respect to an anchor point.
    /// </summary>
    /// <param name="x">X coordinate of the anchor point.</param>
    /// <param name="y">Y coordinate of the anchor point.</param>
    /// <param name="alignment">The alignment of the table with respect to the anchor
    /// point.</param>
    public void setPos(int x, int y, int alignment)
    {
        posX = x;
        posY = y;
        align = alignment;
    }

    /// <summary>
    /// Sets the position of the table with respect to an anchor point.
    /// </summary>
    /// <param name="x">X coordinate of the anchor point.</param>
    /// <param name="y">Y coordinate of the anchor point.</param>
    public void setPos(int x, int y)
    {
        setPos(x, y, 7);
    }

    /// <summary>
    /// Set the offset for the table from the position set in setPos.
    /// </summary>
    void setOffset(int hOffset, int vOffset)
    {
        offsetX = hOffset;
        offsetY = vOffset;
    }

    //
    // Modifying the contents of the table
    //
    /// <summary>
    /// Sets the text of a cell
    /// </summary>
    /// <param name="x">The x coordinate of the cell
    /// (starting from zero (left column))</param>
    /// <param name="y">The y coordinate of the cell
    /// (starting from zero (top row))</param>
    /// <param name="colSpan">The number of columns the cell should span. If the value is
    /// larger than remaining columns, it is truncated to the remaining columns.</param>
    /// <param name="rowSpan">The number of rows the cell should span. If the value is
    /// larger than remaining rows, it is truncated to the remaining rows.</param>
    /// <param name="s">The text string to set for the cell</param>
    /// <returns>The TextBox object for the cell, or null if the cell is outside the
    /// table.</returns>
    public TextBox setCell(int x, int y, int colSpan, int rowSpan, String s)
    {
        // Out of bound cell
        if (!MathUtil.isValidIndex(colCount, x) || !MathUtil.isValidIndex(rowCount, y))
            return null;

        // Limit the span to the remaining columns and rows
        colSpan = MathUtil.clamp(1, colSpan, colCount - x);
        rowSpan = MathUtil.clamp(1, rowSpan, rowCount - y);

        // Create a new cell
        Cell cell = getOriginCell(x, y);
        if (cell == null)
            cell = new Cell(drawArea, this, x, y, 0);
        // Clearing must come before the pointers are set. clearSpan removes every old cell
        // overlapping the new area, including the reused cell's full old span. So a reused cell
        // can shrink, and no slot is left pointing at a cell outside its rectangle.
        cell.setText(s);

        // Clear the previous cells if the old cell is larger
        for (int col = 0; col < colSpan; ++col)
            for (int row = 0; row < rowSpan; ++row)
                clearSpan(x + col, y + row);

        // Change the cell pointers for the new cell
        for (int col = 0; col < colSpan; ++col)
            for (int row = 0; row < rowSpan; ++row)
                setCellAt(x + col, y + row, cell);
        return cell;
    }

    // Clear the cell and reset all its cell pointers to null
    private void clearSpan(int x, int y)
    {
        if (!MathUtil.isValidIndex(colCount, x) || !MathUtil.isValidIndex(rowCount, y))
            return;

        // Find the dimension of the cell to clear
        Cell cell = getCellAt(x, y);
        // An empty slot has nothing to clear. Otherwise the walks below find the origin (left,
        // then up) and the far edges (right, then down). They assume every span is a full
        // rectangle of identical pointers.
        if (cell == null)
            return;   // already empty!
        while ((x > 0) && (cell == getCellAt(x - 1, y))) --x;
        while ((y > 0) && (cell == getCellAt(x, y - 1))) --y;
        int right = x + 1;
        while ((right < colCount) && (cell == getCellAt(right, y))) ++right;
        int bottom = y + 1;
        while ((bottom < rowCount) && (cell == getCellAt(x, bottom))) ++bottom;

        // Clear the cell
        for (int col = x; col < right; ++col)
            for (int row = y; row < bottom; ++row)
                setCellAt(col, row, null);
    }

    /// <summary>
    /// Inserts an empty row at the given row position.
    /// </summary>
    /// <param name="y">The row position (0 for the topmost row) to insert the new row
    /// row. If it is 0 or negative, the row is inserted at the top. If it is more than
    /// the number of existing rows, the new row is appended to the end of the table.
    /// </param>
    /// <returns>The TextBox object to set the style of the new row.</returns>
    public TextBox insertRow(int y)
    {
        // Insert the row
        y = MathUtil.clamp(0, y, rowCount);
        // Rows are contiguous, so inserting at row y leaves a gap of colCount null slots starting
        // at y * colCount. Example: with 3 columns, inserting at row 1 leaves slots 3 to 5 empty.
        Cell[] newCells = new Cell[(rowCount + 1) * colCount];
        System.arraycopy(cells, 0, newCells, 0, y * colCount);
        System.arraycopy(cells, y * colCount, newCells, (y + 1) * colCount,
            cells.length - y * colCount);
        cells = newCells;

        // Fix the row styles
        if (rowStyles != null)
        {
            Cell[] newStyles = new Cell[rowCount + 1];
            // copyCells leaves rowStyles[y] null, so the new row starts without a style.
            copyCells(rowStyles, 0, newStyles, 0, rowCount, y);
            rowStyles = newStyles;
        }
        // Incremented before the loop below, which walks the enlarged array.
        ++rowCount;

        // Fix the row indices
        for (int row = y + 1; row < rowCount; ++row)
        {
            // Only rows after the gap have moved. Each moved cell has its row index raised once,
            // at its origin slot, and the checks below skip the other slots of its span.
            int rowPos = row * colCount;
            for (int col = 0; col < colCount; ++col)
            {
                Cell cell = cells[col + rowPos];
                if (cell == null)
                    continue;
                if (cell.row >= y)
                {
                    // If is not the top-left cell, or the top-left cell belongs to a
                    // different cell (not the "old" cell in the row above), then
                    // increment the row index by one.
                    if ((col != 0) && (cell == cells[col + rowPos - 1])) continue;
                    if (cell == cells[col + rowPos - colCount]) continue;
                    ++cell.row;
                }
                else if (row == y + 1)
                {
                    // The cell spans across the inserted row, so extend it into the
                    // new row
                    newCells[col + rowPos - colCount] = cell;
                }
            }
        }
        // Only marks the layout for recomputation. Sizes are computed on the next size query.
        layout();
        // Creates the style for the new row, since copyCells left that slot empty.
        return getRowStyle(y);
    }

    /// <summary>
    /// Appends an empty row in the table.
    /// </summary>
    /// <returns>The TextBox object to set the style of the new row.</returns>
    public TextBox appendRow()
    {
        return insertRow(Integer.MAX_VALUE);
    }

    /// <summary>
    /// The number of rows in the table.
    /// </summary>
    public int getRowCount()
    {
        return rowCount;
    }

    /// <summary>
    /// Inserts an empty column at the given column position.
    /// </summary>
    /// <param name="x">The column position (0 for the leftmost column) to insert the new
    /// column. If it is 0 or negative, the column is inserted at the left. If it is more
    /// than the number of existing columns, the new columns is appended to the end of the
    /// table.</param>
    /// <returns>The TextBox object to set the style of the new column.</returns>
    public TextBox insertCol(int x)
    {
        // Insert the column
        x = MathUtil.clamp(0, x, colCount);
        // Each row gets a one-slot gap at column x. Example: with 3 columns, inserting at 1 turns
        // {A, B, C} into {A, null, B, C}.
        Cell[] newCells = new Cell[(colCount + 1) * rowCount];
        for (int row = 0; row < rowCount; ++row)
            copyCells(cells, row * colCount, newCells, row * (colCount + 1), colCount, x);
        cells = newCells;

        // Fix the column styles
        if (colStyles != null)
        {
            Cell[] newStyles = new Cell[colCount + 1];
            copyCells(colStyles, 0, newStyles, 0, colCount, x);
            colStyles = newStyles;
        }
        ++colCount;

        // Fix the column indices
        for (int row = 0; row < rowCount; ++row)
        {
            // Uses the incremented colCount, matching the widened rows.
            int rowPos = row * colCount;
            for (int col = x + 1; col < colCount; ++col)
            {
                Cell cell = cells[col + rowPos];
                if (cell == null)
                    continue;
                if (cell.col >= x)
                {
                    // If is not the top-left cell, or the top-left cell belongs to a
                    // different cell (not the "old" cell from the left), then
                    // increment the column index by one.
                    if (cell == cells[col + rowPos - 1]) continue;
                    if ((row != 0) && (cell == cells[col + rowPos - colCount])) continue;
                    ++cell.col;
                }
                else if (col == x + 1)
                {
                    // The cell spans across the inserted column, so extend it into the
                    // new column
                    newCells[x + rowPos] = cell;
                }
            }
        }
        layout();
        return getColStyle(x);
    }

    /// <summary>
    /// Appends an empty column in the table.
    /// </summary>
    /// <returns>The TextBox object to set the style of the new column.</returns>
    public TextBox appendCol()
    {
        return insertCol(Integer.MAX_VALUE);
    }

    /// <summary>
    /// The number of columns in the table.
    /// </summary>
    public int getColCount()
    {
        return colCount;
    }

    // Copy an array of cells to another location in an array, leaving an empty space
    // for one of the cells
    private void copyCells(Cell[] fromCells, int fromPos, Cell[] toCells, int toPos,
        int count, int idx)
    {
        // Copies count entries, leaving a one-slot gap at idx in the target. Example: count 4, idx
        // 1 copies from[0] to to[0] and from[1..3] to to[2..4], and to[1] is untouched.
        System.arraycopy(fromCells, fromPos, toCells, toPos, idx);
        System.arraycopy(fromCells, fromPos + idx, toCells, toPos + idx + 1,
            count - idx);
    }

    //
    // Getting and setting the styles
    //
    /// <summary>
    /// Gets the TextBox object for formatting the entire table. Setting properties for
    /// this object will affect the entire table, unless the properties are overridden by
    /// a row, a column or an individual cell style.
    /// </summary>
    /// <returns>The TextBox object for formatting the entire table.</returns>
    public TextBox getStyle()
    {
        return tableStyle;
    }

    /// <summary>
    /// Gets the TextBox object for formatting a row in the table. Setting properties of
    /// this object will affect all cells in the row, unless overridden by a column or
    /// an individual style.
    /// </summary>
    /// <param name="row">The row number of the row to format (starts from zero for the
    /// top row).</param>
    /// <returns>The TextBox object for formatting a row in the table, or null if the row
    /// number is out of bounds.</returns>
    public TextBox getRowStyle(int row)
    {
        // Out of bounds
        if (!MathUtil.isValidIndex(rowCount, row))
            return null;
        if (rowStyles == null)
            rowStyles = new Cell[rowCount];
        if (rowStyles[row] == null)
            rowStyles[row] = new Cell(null, this, -1, row, --styleSerial);
        return rowStyles[row];
    }

    /// <summary>
    /// Gets the TextBox object for formatting a column in the table. Setting properties of
    /// this object will affect all cells in the column, unless overridden by an individual
    /// cell style.
    /// </summary>
    /// <param name="col">The column number of the column to format (starts from zero for
    /// the left column).</param>
    /// <returns>The TextBox object for formatting a column in the table, or null if the
    /// column number is out of bounds.</returns>
    public TextBox getColStyle(int col)
    {
        // Out of bounds
        if (!MathUtil.isValidIndex(colCount, col))
            return null;
        if (colStyles == null)
            colStyles = new Cell[colCount];
        if (colStyles[col] == null)
            colStyles[col] = new Cell(null, this, col, -1, --styleSerial);
        return colStyles[col];
    }

    /// <summary>
    /// Gets the TextBox object for formatting a cell in the table. Setting properties of
    /// this object will affect only the cell in question.
    /// </summary>
    /// <param name="x">The x coordinate of the cell
    /// (starting from zero (left column))</param>
    /// <param name="y">The y coordinate of the cell
    /// (starting from zero (top row))</param>
    /// <returns>The TextBox object for formatting the cell, or null if the cell is
    /// outside the table.</returns>
    public TextBox getCell(int x, int y)
    {
        if (!MathUtil.isValidIndex(colCount, x) || !MathUtil.isValidIndex(rowCount, y))
            return null;
        // A slot covered by a span returns the spanning cell. Only an empty slot gets a new 1x1
        // cell.
        Cell cell = getCellAt(x, y);
        if (cell == null)
        {
            setCell(x, y, 1, 1, null);
            cell = getCellAt(x, y);
        }
        return cell;
    }

    /// <summary>
    /// Sets the text of a cell
    /// </summary>
    /// <param name="x">The x coordinate of the cell.</param>
    /// <param name="y">The y coordinate of the cell.</param>
    /// <param name="s">The text string to set for the cell.</param>
    /// <returns>The TextBox object for the cell, or null if the cell is outside the
    /// table.</returns>
    public TextBox setText(int x, int y, String s)
    {
        TextBox cell = getCell(x, y);
        if (cell != null)
            cell.setText(s);
        return cell;
    }

    //
    // Style inheritance
    //
    private void setPending(int col, int row)
    {
        pendingCol = col;
        pendingRow = row;
    }

    /**
     * When both a column and a row style apply, the one with the lower priority number is returned
     * and only its pending index is cleared. The next call, made from that style, then returns the
     * other one. When at most one applies, both indexes are cleared, so the chain ends at
     * tableStyle.
     */
    private ChartObject pendingStyle()
    {
        // The pending column and row styles
        Cell col_cell = ((colStyles != null) && MathUtil.isValidIndex(colStyles.length, pendingCol)) ?
            colStyles[pendingCol] : null;
        Cell row_cell = ((rowStyles != null) && MathUtil.isValidIndex(rowStyles.length, pendingRow)) ?
            rowStyles[pendingRow] : null;
        // Check the col or row cell has a higher priority
        if ((col_cell != null) && (row_cell != null))
        {
            if (col_cell.priority < row_cell.priority)
            {
                pendingCol = -1;
                return col_cell;
            }
            else
            {
                pendingRow = -1;
                return row_cell;
            }
        }
        else
        {
            pendingRow = -1;
            pendingCol = -1;
            return (col_cell != null) ? col_cell : (row_cell != null) ?
                row_cell : tableStyle;
        }
    }

    /// <summary>
    /// Given the coordinate of a cell, returns the cell only if the coordinate is the
    /// origin of the cell.
    /// </summary>
    /// <returns>The cell, or null if empty or not the origin.</returns>
    private Cell getOriginCell(int col, int row)
    {
        Cell cell = getCellAt(col, row);
        // The origin is the slot named by the cell's own col and row. Other slots of a span give
        // null.
        return ((cell != null) && (col == cell.col) && (row == cell.row)) ? cell :
            null;
    }

    //
    // Dimension layout
    //
    /// <summary>
    /// Force the table to be laid out again.
    /// </summary>
    public void layout()
    {
        layoutDirty = true;
    }

    private int getColStyleWidth(int col)
    {
        if ((colStyles != null) && (colStyles[col] != null))
        {
            // Pending indexes are cleared first, so any inheritance lookup made by getFixedWidth()
            // goes from the column style straight to the table style.
            setPending(-1, -1);
            return colStyles[col].getFixedWidth();
        }
        return -1;
    }

    private int getRowStyleHeight(int row)
    {
        if ((rowStyles != null) && (rowStyles[row] != null))
        {
            setPending(-1, -1);
            return rowStyles[row].getFixedHeight();
        }
        return -1;
    }

    /// <summary>
    /// Gets the width of a column.
    /// </summary>
    /// <param name="col">The column number.</param>
    /// <returns>The width of the column.</returns>
    public int getColWidth(int col)
    {
        // Invalid column
        if (!MathUtil.isValidIndex(colCount, col))
            return 0;
        // Layout is computed lazily, on the first size query after layout() marked it dirty.
        if (layoutDirty)
            computeLayout();
        return colWidths[col];
    }

    /// <summary>
    /// Gets the height of a row.
    /// </summary>
    /// <param name="row">The row number.</param>
    /// <returns>The height of the row.</returns>
    public int getRowHeight(int row)
    {
        // Invalid row
        if (!MathUtil.isValidIndex(rowCount, row))
            return 0;
        if (layoutDirty)
            computeLayout();
        return rowHeights[row];
    }

    /// <summary>
    /// Gets the total width of the table
    /// </summary>
    public int getWidth()
    {
        int result = 0;
        for (int col = 0; col < colCount; ++col)
            result += getColWidth(col);
        return result;
    }

    /// <summary>
    /// Gets the total height of the table
    /// </summary>
    public int getHeight()
    {
        int result = 0;
        for (int row = 0; row < rowCount; ++row)
            result += getRowHeight(row);
        return result;
    }

    // Compute the actual dimensions of the text boxes
    private void computeLayout()
    {
        // Reset all cells before computing the layout
        for (int row = 0; row < rowCount; ++row)
            for (int col = 0; col < colCount; ++col)
            {
                // Only origin slots are visited, so a spanned cell is reset once.
                Cell cell = getOriginCell(col, row);
                if (cell != null)
                    cell.invalidate();
            }

        // Compute each row height and col width
        computeColWidths();
        computeRowHeights();
        layoutDirty = false;
    }

    private void computeColWidths()
    {
        if ((colWidths == null) || (colWidths.length != colCount))
            colWidths = new int[colCount];
        boolean hasMerge = false;
        for (int col = 0; col < colCount; ++col)
        {
            // Width = Math.max(fixed width, required width for cells)
            int width = getColStyleWidth(col);
            // A positive style width fixes the column, and its cells do not enlarge it. Otherwise
            // the column takes the widest natural width of its cells, or 0 if it has none.
            boolean auto_col = (width <= 0);
            for (int row = 0; row < rowCount; ++row)
            {
                // For top-left cell
                Cell cell = getOriginCell(col, row);
                // A cell that continues to the right is deferred to the second pass. A cell merged
                // only downward is sized here like a single cell.
                if (cell != null)
                {
                    // Merged cell - process later
                    if ((col < colCount - 1) &&
                        (cell == getCellAt(col + 1, row)))
                        hasMerge = true;
                    else if (auto_col)
                    {
                        // Auto-size
                        cell.setWidth(0);
                        width = Math.max(width, cell.getWidth());
                    }
                }
            }

            // Set the width for this column
            colWidths[col] = Math.max(0, width);
        }

        // Need to scan again to handle the width of merged cells
        if (hasMerge)
        {
            // Results go into a copy, so each merged cell is measured against the first-pass
            // widths. Math.max keeps the largest demand for each column.
            int[] newColWidths = new int[colCount];
            System.arraycopy(colWidths, 0, newColWidths, 0, colCount);
            for (int col = 0; col < colCount - 1; ++col)
                for (int row = 0; row < rowCount; ++row)
                {
                    Cell cell = getOriginCell(col, row);
                    if ((cell == null) || (cell != getCellAt(col + 1, row)))
                        continue;
                    int colEnd = col + 2;
                    while ((colEnd < colCount) &&
                        (cell == getCellAt(colEnd, row)))
                        ++colEnd;

                    // Get the total width of the components
                    int thisWidth = 0;
                    int fixWidth = 0;
                    int autoWidth = 0;
                    for (int c = col; c < colEnd; ++c)
                    {
                        thisWidth += colWidths[c];
                        int styleWidth = getColStyleWidth(c);
                        if (styleWidth > 0)
                            fixWidth += styleWidth;
                        else
                            ++autoWidth;
                    }
                    if (autoWidth == 0)
                        continue; // Fixed width, there is no empty space
                    cell.setWidth(0);
                    int requiredWidth = cell.getWidth();
                    if (thisWidth >= requiredWidth)
                        continue; // The size of the components fill up the cell

                    // All current width comes from fixed columns, so the auto columns are zero and
                    // the shortfall is split evenly, rounded up. Example: required 101, fixed 40,
                    // two auto columns: each gets (101 - 40 + 1) / 2 = 31.
                    if (fixWidth == thisWidth)
                    {
                        // No components have auto-sizes. Distribute the extra space
                        // evenly.
                        thisWidth = (requiredWidth - thisWidth + autoWidth - 1) /
                            autoWidth;
                        for (int c = col; c < colEnd; ++c)
                            if (getColStyleWidth(c) <= 0)
                                newColWidths[c] = Math.max(newColWidths[c], thisWidth);
                        continue;
                    }

                    // Scale the auto-sized columns so that, together with the fixed
                    // width columns, they fill up the required width
                    thisWidth -= fixWidth;
                    // With fixed widths removed from both sides, auto columns grow in proportion
                    // to their first-pass widths. The divisor is positive because fixWidth differs
                    // from thisWidth. Example: fixed 40, auto 20 and 40, required 130: scale = 90
                    // / 60 = 1.5, giving 30 and 60.
                    requiredWidth -= fixWidth;
                    double scale = (double)requiredWidth / thisWidth;
                    for (int c = col; c < colEnd; ++c)
                        if (getColStyleWidth(c) <= 0)
                            newColWidths[c] = Math.max(newColWidths[c],
                                (int)Math.ceil(colWidths[c] * scale));
                }

            colWidths = newColWidths;
        }
    }

    private void computeRowHeights()
    {
        if ((rowHeights == null) || (rowHeights.length != rowCount))
            rowHeights = new int[rowCount];
        boolean hasMerge = false;
        for (int row = 0; row < rowCount; ++row)
        {
            // Height = Math.max(fixed height, required height for cells)
            int height = getRowStyleHeight(row);
            boolean auto_row = (height <= 0);
            for (int col = 0; col < colCount; ++col)
            {
                // For top-left cell
                Cell cell = getOriginCell(col, row);
                if (cell != null)
                {
                    // Merged cell - process later
                    if ((row < rowCount - 1) &&
                        (cell == getCellAt(col, row + 1)))
                        hasMerge = true;
                    else if (auto_row)
                    {
                        // Auto-size and non-spanned cell - compute the size based on
                        // the text size in the cell (we need to set the text box width
                        // first to enable wrapping to multiple lines)
                        int next = col + 1;
                        while ((next < colCount) && (cell == getCellAt(next, row)))
                            ++next;
                        int cellWidth = 0;
                        for (int c = col; c < next; ++c)
                            cellWidth += colWidths[c];
                        // Cells whose columns total zero width are not measured. The box gets the
                        // span width plus one, matching the extra pixel drawCell adds, so the text
                        // wraps as it will be drawn.
                        if (cellWidth > 0)
                        {
                            cell.setWidth(cellWidth + 1);
                            cell.setHeight(0);
                            height = Math.max(height, cell.getHeight());
                        }
                    }
                }
            }

            // Set the row height for fixed size or auto-size cells
            rowHeights[row] = Math.max(0, height);
        }

        // Need to scan again to handle the height of merged cells
        if (hasMerge)
        {
            int[] newRowHeights = new int[rowCount];
            System.arraycopy(rowHeights, 0, newRowHeights, 0, rowCount);
            for (int row = 0; row < rowCount - 1; ++row)
                for (int col = 0; col < colCount; ++col)
                {
                    Cell cell = getOriginCell(col, row);
                    if ((cell == null) || (cell != getCellAt(col, row + 1)))
                        continue;
                    int rowEnd = row + 2;
                    while ((rowEnd < rowCount) &&
                        (cell == getCellAt(col, rowEnd)))
                        ++rowEnd;

                    // Get the total height of the components
                    int thisHeight = 0;
                    int fixHeight = 0;
                    int autoHeight = 0;
                    for (int r = row; r < rowEnd; ++r)
                    {
                        thisHeight += rowHeights[r];
                        int styleHeight = getRowStyleHeight(r);
                        if (styleHeight > 0)
                            fixHeight += styleHeight;
                        else
                            ++autoHeight;
                    }
                    if (autoHeight == 0)
                        continue; // Fixed height, there is no empty space
                    // requiredHeight first holds the total width of the spanned columns, used to
                    // wrap the text, and then the measured height.
                    int next = col + 1;
                    while ((next < colCount) && (cell == getCellAt(next, row)))
                        ++next;
                    int requiredHeight = 0;
                    for (int c = col; c < next; ++c)
                        requiredHeight += colWidths[c];
                    if (requiredHeight <= 0)
                        continue; // The spanned columns have no width - ignore
                    cell.setWidth(requiredHeight + 1);
                    cell.setHeight(0);
                    requiredHeight = cell.getHeight();
                    if (thisHeight >= requiredHeight)
                        continue; // The size of the components fill up the cell

                    // Same rules as the merged-column pass: even split rounded up when the auto
                    // rows are zero, otherwise proportional scaling.
                    if (fixHeight == thisHeight)
                    {
                        // No components have auto-sizes. Distribute the extra space
                        // evenly.
                        thisHeight = (requiredHeight - thisHeight + autoHeight - 1) /
                            autoHeight;
                        for (int r = row; r < rowEnd; ++r)
                            if (getRowStyleHeight(r) <= 0)
                                newRowHeights[r] = Math.max(newRowHeights[r], thisHeight);
                        continue;
                    }

                    // Scale the auto-sized rows so that, together with the fixed
                    // height rows, they fill up the required height
                    thisHeight -= fixHeight;
                    requiredHeight -= fixHeight;
                    // The divisor is positive because fixHeight differs from thisHeight here.
                    double scale = (double)requiredHeight / thisHeight;
                    for (int r = row; r < rowEnd; ++r)
                        if (getRowStyleHeight(r) <= 0)
                            newRowHeights[r] = Math.max(newRowHeights[r],
                                (int)Math.ceil(rowHeights[r] * scale));
                }

            rowHeights = newRowHeights;
        }
    }

    /// <summary>
    /// Draw the table on a device.
    /// </summary>
    /// <param name="d">The device to draw the table.</param>
    void draw(DrawArea d)
    {
        // The top-left corner is the anchor plus the offset, shifted by amounts DrawArea derives
        // from the table size and align.
        drawCells(d, posX + offsetX - DrawArea.alignOffsetX(getWidth(), align),
            posY + offsetY - DrawArea.alignOffsetY(getHeight(), align));
    }

    // Draw the contents of the table
    private void drawCells(DrawArea d, int xStart, int yStart)
    {
        int tableHeight = getHeight();
        int tableWidth = getWidth();
        TextBox cellBox;
        int x;
        // With flipY, rows are placed upward from the bottom of the same area. Example: heights 10
        // and 20 put row 0 at yStart + 20 and row 1 at yStart. flipX does the same for columns.
        int y = flipY ? -tableHeight : 0;
        for (int row = 0; row < rowCount; ++row)
        {
            x = flipX ? -tableWidth : 0;
            if (row > 0)
                y += getRowHeight(row - 1);
            for (int col = 0; col < colCount; ++col)
            {
                if (col > 0)
                    x += getColWidth(col - 1);
                Cell cell = getOriginCell(col, row);
                cellBox = cell;
                if (cellBox == null)
                {
                    // Slots covered by a span are skipped, because the span is drawn once from its
                    // origin.
                    if (getCellAt(col, row) != null)
                        continue; // Not an origin cell - skip
                    else
                    {
                        // Empty cell - still need to draw the background
                        if (emptyCell == null)
                            emptyCell = new Cell(drawArea, this, -1, -1, 0);
                        // The shared empty cell takes this slot's position, so its style resolves
                        // against this column and row.
                        emptyCell.setPosition(col, row);
                        cellBox = emptyCell;
                    }
                }

                int width = getColWidth(col);
                int height = getRowHeight(row);
                // Only a real cell is widened over its span. An empty slot uses one column and one
                // row.
                if (cell != null)
                {
                    // Compute the width and height of a merged cell
                    int ncol = col + 1;
                    while ((ncol < colCount) && (cell == getCellAt(ncol, row)))
                        width += getColWidth(ncol++);
                    int nrow = row + 1;
                    while ((nrow < rowCount) && (cell == getCellAt(col, nrow)))
                        height += getRowHeight(nrow++);
                }

                // Set the cell's size and draw the cell
                if ((width > 0) && (height > 0))
                    drawCell(d, cellBox, xStart + (flipX ? -width - x : x),
                        yStart + (flipY ? -height - y : y), width, height);
            }
        }
    }

    // Draw an individual box
    private void drawCell(DrawArea d, TextBox t, int x, int y, int width,
        int height)
    {
        // Draw the cell, one pixel larger than its width and height
        t.setWidth(width + 1);
        // The next cell starts at the unenlarged size, so adjacent boxes share their one-pixel
        // edge.
        t.setHeight(height + 1);
        t.setPos(x, y);
        t.draw(d);
    }

    //
    // Internal class representing a table cell
    //
    private class Cell extends ChartObject
    {
        private CDMLTable ownerTable;

        // Contents of the cell
        int col;
        int row;

        // Priority for style inheritance. Integer.MAX_VALUE marks the table style
        // and 0 marks a regular cell.
        int priority;

        Cell(DrawArea d, CDMLTable t, int col, int row, int priority)
        {
            super(d);
            ownerTable = t;
            this.col = col;
            this.row = row;
            this.priority = priority;
        }

        void setPosition(int x, int y)
        {
            col = x;
            row = y;
        }

        // Get the style this cell inherits from
        ChartObject getDefaultStyle()
        {
            if (priority == Integer.MAX_VALUE)
                // For the global table style, the default style is from the base class
                return super.getDefaultStyle();
            // A regular cell with priority 0, including the shared empty cell, first makes its own
            // column and row pending. Row and column styles skip this step and continue the lookup
            // already in progress.
            if (priority == 0)
                // Need to call setPending(col, row) to pass the cell position
                // information
                setPendingOf(ownerTable, col, row);
            return pendingStyleOf(ownerTable);
        }

        public void setWidth(int width)
        {
            // Setting the width leaves the truncation length unchanged
            int oldTruncateValue = truncateLength;
            super.setWidth(width);
            truncateLength = oldTruncateValue;
        }

        // Get the truncation length set on this cell or inherited from its styles. If
        // none is set, use the fixed width when the angle check allows it, otherwise
        // Integer.MAX_VALUE.
        int getTruncateLength()
        {
            ChartObject style = this;
            while (style.truncateLength == -2147483647)
                style = style.getDefaultStyle();

            if ((style != style.getDefaultStyle()) && (style.truncateLength != -2147483647))
                return style.truncateLength;
            if (!MathUtil.isBetween(5.0, MathUtil.mod(getFontAngle(), 180.0), 175.0))
            {
                int fixedWidth = getFixedWidth();
                if (fixedWidth > 0)
                    return fixedWidth;
            }
            return Integer.MAX_VALUE;
        }

        // Set cell size
        public void setSize(int width, int height)
        {
            // A column style (row -1) takes only the width, and a row style (col -1) takes only
            // the height. Cells and the table style take both.
            if ((col == -1) || (row != -1))
                setHeight(height);
            if ((row == -1) || (col != -1))
                setWidth(width);
        }
    }

    // Helper methods to access internal methods in the inner class
    static void setPendingOf(CDMLTable table, int col, int row)
    {
        // Called from Cell.getDefaultStyle() to start a style lookup at a cell's position.
        table.setPending(col, row);
    }

    static ChartObject pendingStyleOf(CDMLTable table)
    {
        return table.pendingStyle();
    }
}
