package RalriTia;

//
// A chart that contains other charts. A chart that belongs to it is drawn at an offset within the
// image; the offsets are 0 as long as no chart is placed.
//
class MultiChart {
    //
    // Get the x offset of the given chart within the image
    //
    int getChartOffsetX(BaseChart chart) {
        // Every chart is at offset 0, so a position within a chart is also its position within the
        // image.
        return 0;
    }

    //
    // Get the y offset of the given chart within the image
    //
    int getChartOffsetY(BaseChart chart) {
        return 0;
    }
}
