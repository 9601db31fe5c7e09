package RalriTia;

//
// The base of the mappers that move a point (x, y) to another position. The mapped point is
// kept in a field and returned by mapPoint, so a mapper allocates nothing per point.
// Internal use only.
//
abstract class PointMapper
{
    // the result of the last mapPoint call
    MappedPoint point = new MappedPoint();

    //
    // Map the point (x, y). A negative coordinate in the result marks a point outside the
    // mapped range.
    //
    abstract MappedPoint mapPoint(int x, int y);
}
