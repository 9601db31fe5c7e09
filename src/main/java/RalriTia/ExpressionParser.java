package RalriTia;

//
// A user expression parser
//
class ExpressionParser
{
    // User expression currently being evaluated.
    private String expression;

    // Index in the user expression currently being evaluated, and the end of the expression.
    private int position;
    private int length;

    // The token currently being evaluated, and the operator that follows it.
    private String token;
    /**
     * Holds the operator or parenthesis that ended the last token, or 0 at the end of the
     * expression.
     */
    char currentChar;

    //
    // Constructor
    //
    ExpressionParser(String expr, int exprBegin, int exprEnd)
    {
        expression = expr;
        position = exprBegin;
        length = exprEnd;
    }

    //
    // Evaluate the expression after the constructor. Return the result of the expression.
    //
    double evaluate()
    {
        return parseSum();
    }

    //
    // Parses the sum in an expression.
    //
    private double parseSum()
    {
        // Get the first term
        double ret = parseTerm();

        // As long as there are more terms in the sum.
        while ((currentChar == '+') || (currentChar == '-'))
            // Get the next term in the sum and add the previous term to it.
            if (currentChar == '+')
                ret += parseTerm();
            else
                ret -= parseTerm();

        return ret;
    }

    //
    // Parses the terms in an expression.
    //
    private double parseTerm()
    {
        // Get the first factor
        double ret = parseFactor();

        // As long as there are more factors in the term.
        while ((currentChar != 0) && ("*/^%".indexOf(currentChar) != -1))
            // Get the next factor in the term and either divide, multiply, modulo or raise the
            // previous factor to its power.
            switch (currentChar)
            {
                case '*':
                    // Multiply
                    ret *= parseFactor();
                    break;

                case '^':
                    // Raised to the power
                    ret = Math.pow(ret, parseFactor());
                    break;

                case '%':
                    // Modulo
                    ret = ret % parseFactor();
                    break;

                default:
                    // And Divide by that factor
                    double den = parseFactor();
                    // Division by zero never throws: 0/0 gives 1 and x/0 gives plus or minus
                    // 1.79E308 by the sign of x.
                    if (den != 0.0)
                        ret /= den;
                    else if (ret == 0.0)
                        ret = 1.0;
                    else if (ret > 0.0)
                        ret = 1.79E308;
                    else
                        ret = -1.79E308;
                    break;
            }

        return ret;
    }

    //
    // Parses the factors in an expression.
    //
    private double parseFactor()
    {
        // Get the next token
        nextToken();

        // The factor may start with a unary sign
        boolean negative = false;
        // A sign counts as unary only when no digits come before it, as in "-3" or "2*-3".
        if ((token.length() == 0) && (('-' == currentChar) || ('+' == currentChar)))
        {
            negative = currentChar == '-';
            nextToken();
        }
        double ret = parseAtom();
        return negative ? -ret : ret;
    }

    //
    // Parses the constants and parentheses.
    //
    private double parseAtom()
    {
        if (token.length() == 0)
        {
            // If the previous token is a parenthesis then recurse to parse the string inside the
            // parenthesis
            if ('(' == currentChar)
            {
                double ret = parseSum();

                // We should now be at the matching ')'. Just skip it to continue parsing.
                nextToken();
                return ret;
            }
            else
                // Missing digits. Return 0 as the constant value.
                return 0;
        }
        else
            // Extract a constant value.
            return MathUtil.toDouble(token);
    }

    //
    // Tokenizes the expression string.
    //
    private void nextToken()
    {
        // The token is cleared. When the end of the expression is reached, empty strings will be
        // returned by this method.
        token = "";
        currentChar = (char)0;

        // Skip the spaces from the current position.
        if (position != -1)
            position = MathUtil.indexOfNonSpace(expression, position);

        // Don't proceed if the end of the expression is reached.
        if ((position == -1) || (position >= length))
            return;

        // Get the token up to the next operator or parenthesis.
        int newPosition = MathUtil.indexOfAny(expression, position, "+-*/%^()");

        // If the next character is an operator or parenthesis, the token is empty.
        if (newPosition == position)
        {
            currentChar = expression.charAt(position++);
            return;
        }

        // A number may contain an exponent like "1.5e+4", in which the + or - is not an operator.
        // In this case, continue the token up to the next operator after the exponent sign.
        if ((newPosition > 0) && (newPosition + 1 < length) &&
            ((expression.charAt(newPosition) == '+') || (expression.charAt(newPosition) == '-'))
            && (expression.charAt(position) >= '0') && (expression.charAt(position) <= '9') &&
            ((expression.charAt(newPosition - 1) == 'E') ||
            (expression.charAt(newPosition - 1) == 'e')))
            newPosition = MathUtil.indexOfAny(expression, newPosition + 1, "+-*/%^()");

        // Extract the token
        if ((newPosition == -1) || (newPosition >= length))
            newPosition = length;
        token = expression.substring(position, newPosition).trim();
        currentChar = (newPosition < length) ? expression.charAt(newPosition) : (char)0;
        // The operator that ended the token is consumed here; currentChar keeps it for the caller.
        position = newPosition + ((newPosition < length) ? 1 : 0);
    }
}
