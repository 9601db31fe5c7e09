package RalriTia;

//
// Internal class - This class should not be used by end users
//
// A range of sectors of a pie that are moved out from the centre by a gap.
//
class ExplodeGroup {
    /**
     * The sector indexes from first to last share one gap.
     */
    int first;
    int last;
    int gap;

    ExplodeGroup(int first, int last, int gap) {
        this.first = first;
        this.last = last;
        this.gap = gap;
    }
}
