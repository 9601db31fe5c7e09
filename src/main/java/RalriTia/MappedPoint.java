package RalriTia;

//
// A point mapped by a PointMapper: its position and its scale in both directions.
// Internal use only.
//
class MappedPoint
{
    /**
     * Each mapPoint call of the owning PointMapper overwrites these fields, so read them before
     * the next call.
     */
    double x;
    double y;
    double scaleX;
    double scaleY;
}
