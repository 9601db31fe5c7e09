package RalriTia;

// The title style
class TitleStyle extends ChartObject {
    // The orientation of the text
    double angle;

    // Constructs a title object
    TitleStyle(DrawArea d) {
        super(d);
        angle = 0;
    }

    //
    // Sets the orientation of the text (in degrees)
    void setAngle(double angle) {
        double oldFontAngle = getFontAngle();
        // The angle is stored in the range 0 to 360. The title is invalidated only when the
        // effective font angle changes.
        this.angle = MathUtil.mod(angle, 360.0);
        if (oldFontAngle != getFontAngle())
            invalidate();
    }

    //
    // overrides ChartObject.getFontAngle
    //     need to take into account the rotation angle of the font
    //
    double getFontAngle() {
        double ret = super.getFontAngle();
        // When the inherited angle equals this marker value, the title's own angle is used.
        if (ret == 0.000135792468)
            ret = angle;
        return ret;
    }
}
