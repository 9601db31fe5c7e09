package RalriTia;

//
// Formatter that works with both number and date.
//
class NumberDateFormatter
{
    //
    // The default date / time names.
    //
    private static final String[] ampmNames = { "am", "pm" };
    private static final String[] weekdayNames =
        { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private static final String[] monthNames =
        { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    //
    // Overridable properties for the formatter.
    //
    private char dateSeparator = (char)255;
    private char timeSeparator = (char)255;
    private char minusSign = (char)255;
    private String[] ampmOverride = null;
    private String[] weekdayOverride = null;
    private String[] monthOverride = null;

    // The fall-back formatter when the properties above are not defined.
    private NumberDateFormatter parent = null;

    // The default field width. (This property is only used for the @ format char)
    private int defaultWidth = -1;

    //
    // Copy a set of date or time names to a specific length.
    //
    private String[] copyNames(String[] names, int count)
    {
        String[] ret = new String[count];
        for (int i = 0; i < ret.length; ++i)
            ret[i] = "";

        if (names != null)
        {
            // Missing or null names become empty strings, so a name lookup never returns null.
            for (int i = 0; i < Math.min(ret.length, names.length); ++i)
                ret[i] = (names[i] == null) ? "" : names[i];
        }

        return ret;
    }

    //
    // Check if the date segment contains "a".
    //
    private boolean hasAmPm(String segment)
    {
        char quoteChar = 0;
        for(int i = 0; i < segment.length();)
        {
            char c = segment.charAt(i++);
            // A backslash escapes the next character, so an escaped or quoted 'a' does not turn on
            // 12-hour mode.
            if (c == '\\')
                ++i;
            else if (quoteChar != 0)
            {
                if (c == quoteChar)
                    quoteChar = 0;
            }
            else if ((c == '\'') || (c == '"'))
                quoteChar = c;
            else if (c == 'a')
                return true;
        }
        return false;
    }

    //
    // Count a run of the character 'ch' in the date segment from 'start' up to 'end', returning
    // the position after the run.
    //
    private int countRun(String segment, char ch, int start, int end)
    {
        // Callers pass i + 2 or i + 3 as end, which may run past the segment; this clamps it.
        if (end > segment.length())
            end = segment.length();

        while ((start < end) && (segment.charAt(start) == ch))
            ++start;
        return start;
    }

    //
    // Append a date or time field to the string buffer. The field is zero padded to 2 digits if
    // 'ch' is repeated at 'codePos' in 'segment'.
    //
    private int appendField(StringBuffer s, int fieldVal, String segment, int codePos,
        char ch)
    {
        if ((codePos < segment.length()) && (segment.charAt(codePos) == ch))
        {
            s.append(MathUtil.toPaddedString((long)fieldVal, 2));
            return codePos + 1;
        }
        else
        {
            s.append(MathUtil.intToString(fieldVal));
            return codePos;
        }
    }

    //
    // Format a date or time in a date segment.
    //
    private String formatDate(String segment,  double date)
    {
        // Return null for an empty format or no value.
        if (MathUtil.isEmpty(segment) || (date == Chart.NoValue))
            return null;

        StringBuffer s = new StringBuffer();

        long utcDate = (long)date;
        DateCursor cursor = new DateCursor(utcDate);
        // Keeps five fractional digits of the seconds, clamped to 0..99999.
        long microSecond = MathUtil.clamp(0,
            (int)Math.round((date - utcDate) * 100000.0), 99999);
        // With an am/pm field, hours 0 and 12 show as 12 and 13 shows as 1.
        int hour = hasAmPm(segment) ? ((cursor.getHour() + 11) % 12 + 1) :
            cursor.getHour();

        char quoteChar = 0;
        for (int i = 0; i < segment.length();)
        {
            char ch = segment.charAt(i++);

            if (ch == '\\')
            {
                if (i < segment.length())
                    s.append(segment.charAt(i++));
            }
            else if (quoteChar != 0)
            {
                if (ch == quoteChar)
                    quoteChar = 0;
                else
                    s.append(ch);
            }
            else if ((ch == '\'') || (ch == '"'))
                quoteChar = ch;
            else
            {
                switch (ch)
                {
                    case'h':
                        i = appendField(s, hour, segment, i, 'h');
                        break;

                    case'n':
                        i = appendField(s, cursor.getMinute(), segment, i, 'n');
                        break;

                    case'w':
                        s.append(getWeekdayNames()[cursor.getWeekday()]);
                        break;

                    case's':
                        i = appendField(s, cursor.getSecond(), segment, i, 's');
                        break;

                    case'f':
                    {
                        // Up to three 'f' give 1 to 3 digits; "ff" takes 12345 * 100 / 100000,
                        // which gives 12.
                        int nDigit = countRun(segment, 'f', i, i + 2) - i;
                        s.append(MathUtil.toPaddedString(microSecond * Math.round(Math.pow(10.0,
                            nDigit + 1)) / 100000, nDigit + 1));
                        i += nDigit;
                        break;
                    }

                    case'd':
                        i = appendField(s, cursor.getDay(), segment, i, 'd');
                        break;

                    case'M':
                    {
                        // M, MM and MMM show the first 1, 2 or 3 characters of the upper-cased
                        // month name.
                        int nMonth = countRun(segment, 'M', i, i + 2) - i;
                        String n = getMonthNames()[cursor.getMonth() - 1].toUpperCase();
                        s.append(n.substring(0, Math.min(n.length(), nMonth + 1)));
                        i += nMonth;
                        break;
                    }

                    case'm':
                    {
                        int nMonth = countRun(segment, 'm', i, i + 2) - i;
                        // m gives 5, mm gives 05, mmm gives the month name, for May.
                        if (nMonth == 0)
                            s.append(MathUtil.intToString(cursor.getMonth()));
                        else if (nMonth == 1)
                            s.append(MathUtil.toPaddedString((long)cursor.getMonth(), 2));
                        else if (nMonth == 2)
                            s.append(getMonthNames()[cursor.getMonth() - 1]);

                        i += nMonth;
                        break;
                    }

                    case'y':
                    {
                        int nYear = countRun(segment, 'y', i, i + 3) - i;
                        if (nYear == 0)
                            s.append(MathUtil.intToString(cursor.getYear()));
                        else
                            s.append(MathUtil.toPaddedString((long)(cursor.getYear() %
                                (int)Math.round(Math.pow(10.0, nYear + 1))), nYear + 1));

                        i += nYear;
                        break;
                    }

                    case'a':
                        s.append(getAmPmNames()[(cursor.getHour() >= 12) ? 1 : 0]);
                        break;

                    default:
                        s.append(ch);
                        break;
                }
            }
        }
        return s.toString();
    }

   //
   // Format a number
   //
   private String formatNumber(String segment, double value, boolean noLocale)
   {
        // Return null for no value.
        if (value == Chart.NoValue)
            return null;

        //
        // Default separators.
        //

        int pos = 0;
        int decimals = -1;
        int expDigits = 0;
        int exponent = 0;
        char expType = 0;

        // The number separators come from the date and time separator getters, so the date
        // separator acts as the thousands separator and the time separator as the decimal point.
        char thousandSeparator = noLocale ? 0 : getDateSeparator();
        char decimalSeparator = noLocale ? '.' : getTimeSeparator();
        char negativeSign = getMinusSign();

        char positiveSign = 0;

        boolean doNotScale = false;
        int maxDigits = 63;

        //
        // Parse format
        //

        char ch;
        parse:
        if (!MathUtil.isEmpty(segment))
        {
            ch = segment.charAt(pos);

            // Check if an exponent type is present
            int expCode = "eEgGpP".indexOf(ch);
            // An optional first character from eEgGpP picks the exponent style before the decimals
            // count.
            if (expCode != -1)
            {
                expType = ch;
                if (++pos >= segment.length())
                    break parse;
                ch = segment.charAt(pos);
            }

            if (ch == '@')
            {
                decimals = defaultWidth;
                ++pos;
            }
            else if ((ch >= '0') && (ch <= '9'))
            {
                decimals = 0;
                while ((ch >= '0') && (ch <= '9'))
                {
                    decimals = decimals * 10 + ch - '0';
                    if (++pos >= segment.length())
                        break;
                    ch = segment.charAt(pos);
                }
            }

            // The next up to four characters set the thousands separator, decimal separator, minus
            // sign and plus sign in that order; '?' keeps the default.
            if (pos < segment.length())
            {
                if ((ch = segment.charAt(pos++)) != '?')
                    thousandSeparator = ch;

                if (pos < segment.length())
                {
                    if ((ch = segment.charAt(pos++)) != '?')
                        decimalSeparator = ch;

                    if (pos < segment.length())
                    {
                        if ((ch = segment.charAt(pos++)) != '?')
                            negativeSign = ch;

                        if ((pos < segment.length()) && (ch = segment.charAt(pos++)) != '?')
                            positiveSign = ch;
                   }
                }
            }
        }

        // '~' turns a separator or sign off entirely.
        if ('~' == thousandSeparator)
            thousandSeparator = 0;
        if ('~' == decimalSeparator)
            decimalSeparator = 0;
        if ('~' == negativeSign)
            negativeSign = 0;
        if ('~' == positiveSign)
            positiveSign = 0;

        boolean negative = value < 0;
        if (negative)
            value = -value;

        //
        // Use exponential format for non-integers or very large numbers if noLocale is set and no
        // format is specified by the user.
        //
        if (noLocale && (expType == 0) && (decimals < 0) &&
            ((value != Math.floor(value)) || (value > 1E25)))
        {
            expType = 'E';
            decimals = 18;
        }

        if (expType != 0)
        {
            //
            // Exponential format. Compute the exponent.
            //
            exponent = (value > 0) ? (int)Math.floor(Math.log(value) / Math.log(10.0)) : 0;

            if ((expType == 'g') || (expType == 'G'))
            {
                //
                // The "Automatic" (or general) format. This treats decimals as effective digits
                // and suppresses trailing zeros. It also uses exponential format for large
                // exponents.
                //
                expDigits = 1;
                // In g format decimals counts significant digits, 4 by default; 12345 with 4
                // digits has exponent 4 and so switches to e format.
                int effectiveDigits = (decimals < 0) ? 4 : decimals;

                //
                // Switch to exponential format if the number is out of the range of the effective
                // digits
                //
                if ((exponent >= effectiveDigits) || (exponent < -3))
                {
                    expType = (expType == 'g') ? 'e' : 'E';
                    --decimals;
                }
                else if (exponent >= 0)
                    decimals = effectiveDigits - 1 - exponent;
                else
                    decimals = Math.max(4, decimals);
            }

            if ((expType == 'e') || (expType == 'E'))
            {
                //
                // The exponential format.
                //
                value = value / Math.pow(10.0, exponent);
                if (decimals < 0)
                    decimals = 3;
            }

            if ((expType == 'p') || (expType == 'P'))
            {
                //
                // The precision format.
                //
                expDigits = 1;
                if (decimals < 0)
                    decimals = 3;
                // Precision format turns significant digits into decimal places: 3 digits on 12.3
                // (exponent 1) gives 2 decimals, clamped to 0..3.
                decimals = MathUtil.clamp(0, decimals - exponent, decimals);
            }
        }

        //
        // Split the number into the integral and fractional parts and round it.
        //

        double integral = Math.floor(value);
        double fraction = value - integral;

        // A fraction within 1e-12 of 1 counts as a carry, so 2.9999999999999 becomes 3.
        if (fraction > 0.999999999999)
        {
            // The fraction very close to 1, so simply use the next integral.
            fraction = 0;
            integral = integral + 1;
        }
        else if (fraction < 1e-12)
            // Ignore tiny fractions
            fraction = 0;
        else
        {
            // Use no decimals if the fraction is insignificant compared to the integral part.
            if ((decimals < 0) && (integral >= 1e8 * fraction))
                decimals = 0;

            // Round to the specified number of decimals by adding half of the last digit.
            double aux = (decimals >= 0) ? (value + Math.pow(10.0, -decimals) * 0.5) :
                (value + 0.0000005);

            // If rounding carries into the integral part, use the rounded integral with no
            // fraction.
            if (integral != Math.floor(aux))
            {
                integral = Math.floor(aux);
                fraction = 0;
            }
        }

        //
        // Round to the next value if the mantissa becomes 10.
        //

        if ((integral == 10) && ((expType == 'e') || (expType == 'E')))
        {
            ++exponent;
            integral = 1;
            fraction = fraction / 10;
        }

        //
        // Show negative zeros as positive.
        //

        if ((integral == 0) && (fraction == 0))
            negative = false;

        //
        // The integral part.
        //

        StringBuffer s = new StringBuffer();

        if (positiveSign != 0)
            s.append(positiveSign);

        s.append(MathUtil.integralToString(integral));

        if (thousandSeparator != 0)
        {
            // Stops before the first digit, and before the plus sign when one was added.
            for (int i = s.length() - 3; i > ((positiveSign != 0) ? 1 : 0); i -= 3)
                s.insert(i, thousandSeparator);
        }

        //
        // The fractional part.
        //

        if (((decimals > 0) && ((expDigits == 0) || (fraction > 0))) ||
            ((decimals < 0) && (fraction > 0)))
        {
            // The number of digits after the decimal point.
            int decimalsRounded = (decimals > 0) ? decimals : 6;

            long afterDecimalPt = Math.round(Math.pow(10.0, decimalsRounded));
            // Taking the result modulo the scale keeps a fraction that rounds to 1.0 from printing
            // an extra digit.
            String frac = MathUtil.toPaddedString(Math.round(fraction * afterDecimalPt) % afterDecimalPt,
                decimalsRounded);

            // Remove trailing zeros.
            if ((decimals < 0) || (expDigits != 0))
            {
                int pos1 = frac.length() - 1;
                while ((pos1 >= 0) && (frac.charAt(pos1) == '0'))
                    --pos1;
                frac = frac.substring(0, pos1 + 1);
            }

            if (frac.length() > 0)
            {
                s.append(decimalSeparator == 0 ? '.' : decimalSeparator);
                s.append(frac);
            }
        }

        //
        // The negative sign.
        //

        if (negative && (negativeSign != 0))
        {
            // The negative sign is only added if there is any non-zero digit. For example,
            // -0.001 with 2 fixed decimal places would become 0.00, with no minus sign.
            for (int i = 0; i < s.length(); ++i)
            {
                char ch2 = s.charAt(i);
                if ((ch2 >= '1') && (ch2 <= '9'))
                {
                    if (positiveSign != 0)
                        s.setCharAt(0, negativeSign);
                    else
                        s.insert(0, negativeSign);
                    break;
                }
            }
        }

        //
        // The exponent.
        //

        if ((expType == 'e') || (expType == 'E'))
        {
            s.append(expType);
            // With expDigits set (g format) positive exponents get no plus sign.
            if ((exponent >= 0) && (expDigits == 0))
                s.append('+');
            s.append(exponent);
        }

        //
        // Return the generated formatted string.
        //
        return s.toString();
    }

    //
    // Default constructor.
    //
    NumberDateFormatter()
    {
    }

    //
    // Format a number or date using the given format string. If the format starts with a letter
    // that is not a number format type, a date is formatted, otherwise a number is formatted.
    //
    String format(String formatStr, double n)
    {
        // Disable the locale separators if the first character is a control-A.
        boolean isNoLocale = false;
        // A leading control-A character turns off the locale separators and is removed before
        // parsing.
        if (!MathUtil.isEmpty(formatStr) && (formatStr.charAt(0) == 1))
        {
            isNoLocale = true ;
            formatStr = formatStr.substring(1);
        }

        char ch = MathUtil.isEmpty(formatStr) ? 0 : formatStr.charAt(0);
        // A leading letter outside eEgGpP selects date formatting; anything else, including an
        // empty format, is a number.
        if (("eEgGpP".indexOf(ch) == -1) && (((ch >= 'A') && (ch <= 'Z')) ||
            ((ch >= 'a') && (ch <= 'z'))))
            return  formatDate(formatStr, n);
        else
            return formatNumber(formatStr, n, isNoLocale);
    }

    //
    // Sets the separators used in number formatting.
    //
    void setSeparators(char dateSeparator, char timeSeparator, char minusSign)
    {
        this.dateSeparator = dateSeparator;
        this.timeSeparator = timeSeparator;
        this.minusSign = minusSign;
    }

    //
    // Overrides the month names in the formatter.
    //
    void setMonthNames(String[] list)
    {
        monthOverride = copyNames(list, 12);
    }

    //
    // Overrides the weekday names in the formatter.
    //
    void setWeekdayNames(String[] list)
    {
        weekdayOverride = copyNames(list, 7);
    }

    //
    // Overrides the AM/PM names in the formatter.
    //
    void setAmPmNames(String shortName, String longName)
    {
        ampmOverride = copyNames(new String[] {shortName, longName}, 2);
    }

    //
    // Set the default width for the formatter. This is used for the @ specifier for numbers.
    //
    int setDefaultWidth(int n)
    {
        // Returns the old width so callers can restore it.
        int ret = defaultWidth;
        defaultWidth = n;
        return ret;
    }

    //
    // Getting language property for the formatter.
    //

    char getDateSeparator()
    {
        if (dateSeparator != (char)255)
            return dateSeparator;
        if (parent != null)
            return parent.getDateSeparator();
        return 0;
    }

    char getTimeSeparator()
    {
        if (timeSeparator != (char)255)
            return timeSeparator;
        if (parent != null)
            return parent.getTimeSeparator();
        // Without an override or parent, the decimal point is '.' and there is no thousands
        // separator.
        return '.';
    }

    char getMinusSign()
    {
        if (minusSign != (char)255)
            return minusSign;
        if (parent != null)
            return parent.getMinusSign();
        return '-';
    }

    String[] getMonthNames()
    {
        if (monthOverride != null)
            return monthOverride;
        if (parent != null)
            return parent.getMonthNames();
        return monthNames;
    }

    String[] getWeekdayNames()
    {
        if (weekdayOverride != null)
            return weekdayOverride;
        if (parent != null)
            return parent.getWeekdayNames();
        return weekdayNames;
    }

    String[] getAmPmNames()
    {
        if (ampmOverride != null)
            return ampmOverride;
        if (parent != null)
            return parent.getAmPmNames();
        return ampmNames;
    }
}
