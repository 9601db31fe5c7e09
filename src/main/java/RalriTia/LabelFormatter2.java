package RalriTia;

//
// Base class for classes that format labels.
//
abstract class LabelFormatter2
{
    //
    // Format the label using the given label style.
    //
    abstract String formatLabel(String label, int labelStyle);
}
