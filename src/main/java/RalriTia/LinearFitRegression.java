package RalriTia;

//
// Linear regression constrained through the origin (Chart.ConstrainedLinearRegression). TrendLayer
// sets the origin with setOrigin: the pixel position of the axis baseline for the drawn line, and
// (0, 0) for the statistics. LabelFormat is the least-squares line through a given point.
//
class LinearFitRegression extends LabelFormat
{
}
