package RalriTia;

//
// A pointer of a meter. BaseMeter adds it as a layer; concrete meters create their own kinds.
//
abstract class MeterPointer extends ZOrderedLayer
{
}
