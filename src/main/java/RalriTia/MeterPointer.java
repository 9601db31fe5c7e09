package RalriTia;

//
// A pointer of a meter. BaseMeter.addPointer adds the one its createPointer makes as a layer.
//
abstract class MeterPointer extends ZOrderedLayer
{
}
