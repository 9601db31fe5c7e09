package RalriTia;

import java.util.Vector;

//
// The extra fields of a chart or a layer. The fields are numbered in the order they are added, and
// a label template refers to field N as {fieldN} (with an optional format, as in {field0|2}).
//
class ExtraFieldList {
    // The fields; each is a String[] or a double[]
    private Vector fields = new Vector();

    //
    // Add a field of text values
    //
    void add(String[] values) {
        // The array is cloned so later changes by the caller leave the field alone; null becomes
        // an empty field.
        fields.addElement((null == values) ? new String[0] : values.clone());
    }

    //
    // Add a field of numbers (dates are given as chart times)
    //
    void add(double[] values) {
        fields.addElement((null == values) ? new double[0] : values.clone());
    }

    //
    // If the tag is "fieldN" and field N exists, replace the tag of the template with element
    // dataIndex of that field (numbers are formatted with the tag's format) and return true.
    // Otherwise leave the template alone and return false.
    //
    boolean addFromTemplate(TextTemplate t, NumberDateFormatter formatter, int dataSetIndex,
        int dataIndex, String fieldName) {
        if ((null == fieldName) || !fieldName.startsWith("field"))
            return false;

        int n;
        try {
            // This drops the "field" prefix and trims, so "field 2" gives 2, while "field" alone
            // or "fieldX" fails.
            n = Integer.parseInt(fieldName.substring(5).trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // A negative or too large N leaves the template untouched.
        if (!MathUtil.isValidIndex(fields.size(), n))
            return false;

        Object field = fields.elementAt(n);
        if (field instanceof String[]) {
            // A data index outside the field gives an empty string, yet the tag still counts as
            // handled.
            t.setTagEnd(MathUtil.valueAt((String[]) field, dataIndex, ""));
        } else {
            // Fields hold only String[] or double[], so anything not text is numbers.
            double[] values = (double[]) field;
            t.setTagEnd(MathUtil.isValidIndex(values.length, dataIndex) ?
                formatter.format(t.getValue(), values[dataIndex]) : "");
        }
        return true;
    }
}
