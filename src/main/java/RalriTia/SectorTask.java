package RalriTia;

//
// Callback for formatting pie slice labels. It formats text on behalf of a pie chart.
//
class SectorTask extends LabelFormatter2 {
    //
    // The parent PieChart whose formatSectorText method will do the formatting.
    //
    private PieChart pieChart;

    //
    // The sector index of the sector that is going to be formatted.
    //
    private int sectorIndex;

    //
    // Create the callback object linked to a pie chart, for formatting the data label of the specified sector.
    //
    SectorTask(PieChart pieChart, int sectorIndex) {
        // The sector index is fixed here. formatLabel passes its own index through unchanged
        // beside it.
        this.pieChart = pieChart;
        this.sectorIndex = sectorIndex;
    }

    //
    // Format the label text for the sector
    //
    String formatLabel(String format, int index) {
        // Will invoke the parent PieChart's formatSectorText to do the formatting.
        return pieChart.formatSectorText(sectorIndex, format, index);
    }
}
