package RalriTia;

//
// The base of the mappers whose mapPoint(x, y) moves a point to another position; a negative
// coordinate in the result marks a point outside the mapped range. The mapped point is kept in a
// field and returned by mapPoint, so a mapper allocates nothing per point. Internal use only.
//
abstract class PointMapper
{
    // the result of the last mapPoint call
    MappedPoint point = new MappedPoint();
}
