package RalriTia;

//
// A label formatter for a legend key added with a fixed label text. The {dataSetName} and {label}
// fields of the legend text give the fixed label; other fields give an empty string.
//
class FixedLabelFormatter extends LabelFormatter2 {
    // The fixed label text
    private String label;

    FixedLabelFormatter(String label) {
        this.label = label;
    }

    //
    // Format the label using the given label style (the escaping flags of TextTemplate).
    //
    String formatLabel(String format, int labelStyle) {
        TextTemplate t = new TextTemplate(format, labelStyle);
        for (String tag = t.parseTag(); tag != null; tag = t.parseTag())
            t.setTagEnd((tag.equals("dataSetName") || tag.equals("label")) ? label : "");
        return t.substitute(null);
    }
}
