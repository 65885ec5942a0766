/*
 * Holds a numerator and denominator as plain ints, parses them from text of the form "a/b" or
 * "a:b", and converts them to other number types by dividing. approximateFraction instead searches
 * for a small fraction within a tolerance of a double. Fractions are never reduced or normalized.
 */
package de.brilaro.core.math;

public class Fraction extends Number
{
    private int numerator;
    private int denominator;

    public static Fraction parseFraction(String in)
    {
        String[] parts;
        if (in.contains("/"))
        {
            // The "/" check runs first, so "1/2:3" splits on "/" and fails the part count below.
            parts = in.split("/");
        }
        else if (in.contains(":"))
        {
            parts = in.split(":");

        }
        else
        {
            throw new IllegalArgumentException("cannot parse fraction of " + in);
        }

        // "1/2/3" gives three parts; "1/" gives one, because split drops trailing empty strings.
        if (parts.length != 2)
        {
            throw new IllegalArgumentException("cannot parse fraction of " + in);
        }

        // Surrounding spaces are not trimmed, so " 1/2" throws NumberFormatException.
        int numerator = Integer.parseInt(parts[0]);
        int denominator = Integer.parseInt(parts[1]);

        return new Fraction(numerator, denominator);
    }

    public Fraction(int numerator, int denominator)
    {
        super();
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int getNumerator()
    {
        return numerator;
    }

    public int getDenominator()
    {
        return denominator;
    }

    @Override
    public int intValue()
    {
        // Truncating int division: 7/2 gives 3, -7/2 gives -3; a zero denominator throws
        // ArithmeticException.
        return numerator / denominator;
    }

    @Override
    public long longValue()
    {
        // Divides in int and only then widens, so the result matches intValue.
        return numerator / denominator;
    }

    @Override
    public float floatValue()
    {
        // Float division does not throw on a zero denominator; it yields an infinity or NaN.
        return (float) numerator / (float) denominator;
    }

    @Override
    public double doubleValue()
    {
        return (double) numerator / (double) denominator;
    }

    public static Fraction approximateFraction(final double value, final double precision)
    {
        int a = 1;
        int b = 1;

        // start at 1/1 and step numerator or denominator until close enough
        for (double eps = 1; Math.abs(eps - value) > precision; eps = (double) a / (double) b)
        {
            // Trace for 0.75: 1/1 is too big, so b=2, a=round(1.5)=2; 2/2 still too big, so b=3,
            // a=2; 2/3 too small, so a=3; 3/3 too big, so b=4, a=3; 3/4 stops.
            if (eps < value)
            {
                a = a + 1;
            }
            else
            {
                b = b + 1;
                a = (int) Math.round(b * value);
            }
        }

        return new Fraction(a, b);
    }

    /**
     * Approximates a fraction of a real number.
     */
    public static Fraction approximateFraction(final double value)
    {
        return approximateFraction(value, 0.001);
    }

}
