package RalriTia;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

//
// Arabic shaping: replaces the Arabic letters of a run by the presentation forms (isolated,
// initial, medial, final) their neighbours call for.
//
class ArabicShaper
{
    //
    // Shape the characters s[start] to s[end - 1] in place. The text is in logical order, and its
    // length does not change: a ligature that joins two letters leaves a zero width space next to
    // it.
    //
    static void shapeArabic(char[] s, int start, int end)
    {
        // An empty or reversed range leaves s unchanged.
        if (end - start <= 0)
            return;

        char[] shaped = new char[end - start];
        try
        {
            // LENGTH_FIXED_SPACES_NEAR keeps the output the same length as the input, so it fills
            // shaped exactly.
            new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_FIXED_SPACES_NEAR |
                ArabicShaping.TEXT_DIRECTION_LOGICAL).shape(s, start, end - start, shaped, 0, shaped.length);
        }
        catch (ArabicShapingException e)
        {
            // The text is left unshaped.
            return;
        }
        // A space where the input had another character was left by a ligature. Spaces that were
        // in the input stay spaces.
        for (int i = 0; i < shaped.length; ++i)
            s[start + i] = ((shaped[i] == ' ') && (s[start + i] != ' ')) ? '\u200b' : shaped[i];
    }
}
