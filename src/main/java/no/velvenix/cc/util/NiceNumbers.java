package no.velvenix.cc.util;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

/**
 * A sequence of "nice" numbers covering a value range, for labelling
 * an axis. The major numbers (rank 0) are about the requested count
 * apart by a step of 1, 2 or 5 times a power of ten; minor numbers
 * (rank 1) divide the steps between them.
 */
public class NiceNumbers
{
    Vector numbers_ = new Vector();


    /**
     * Create nice numbers for the range [from, to].
     *
     * @param from     one end of the range
     * @param to       the other end of the range
     * @param nNumbers about how many major numbers are wanted
     * @param bounded  true if the numbers must lie within the range,
     *                 false if the first and last enclose it
     */
    public NiceNumbers(double from, double to, int nNumbers, boolean bounded)
    {
        double min = Math.min(from, to);
        double max = Math.max(from, to);
        double range = max - min;
        // A flat range takes its own size, or 1 at zero, so the log below stays finite and the
        // axis keeps some width.
        if (range == 0.0)
            range = (min == 0.0) ? 1.0 : Math.abs(min);

        double rawStep  = range / Math.max(nNumbers - 1, 1);
        int    exponent = (int) Math.floor(Math.log10(rawStep));
        double fraction = rawStep / Math.pow(10.0, exponent);
        int    factor;
        // fraction lies in [1, 10). For -3.2..17.5 with 5 numbers: rawStep = 20.7 / 4 = 5.175,
        // exponent 0, fraction 5.175, so factor 5 and step 5.
        if      (fraction < 1.5) factor = 1;
        else if (fraction < 3.0) factor = 2;
        else if (fraction < 7.0) factor = 5;
        else                     factor = 10;
        // A step of 2 splits into 4 minors of 0.5; steps of 1, 5 and 10 split into 5.
        int nMinors = (factor == 2) ? 4 : 5;

        // Major numbers are first/step .. last/step times the step
        double step = factor * Math.pow(10.0, exponent);
        long   first, last;
        if (bounded) {
            // The 1e-9 slack keeps a multiple of the step lost to rounding, e.g. 0.3 / 0.1 =
            // 2.9999999999999996.
            first = (long) Math.ceil(min / step - 1e-9);
            last  = (long) Math.floor(max / step + 1e-9);
        }
        else {
            first = (long) Math.floor(min / step + 1e-9);
            last  = (long) Math.ceil(max / step - 1e-9);
            if (last == first)
                last++;
        }

        for (long i = first * nMinors; i <= last * nMinors; i++) {
            // Decimal arithmetic gives 0.3 rather than 3 * 0.1. divide has no MathContext but
            // cannot fail, since division by 4 or 5 always terminates.
            double value = BigDecimal.valueOf(i * factor)
                .divide(BigDecimal.valueOf(nMinors))
                .scaleByPowerOfTen(exponent).doubleValue();
            int rank = (i % nMinors == 0) ? 0 : 1;
            numbers_.addElement(new NiceNumber(value, rank, value));
        }

        // A bounded range too narrow to hold a multiple of the step: its ends
        if (numbers_.isEmpty()) {
            numbers_.addElement(new NiceNumber(min, 0, min));
            if (max > min)
                numbers_.addElement(new NiceNumber(max, 0, max));
        }
    }


    /**
     * Return the first (lowest) number.
     */
    public double getFirstValue()
    {
        return ((NiceNumber) numbers_.firstElement()).getValue();
    }


    /**
     * Return the last (highest) number.
     */
    public double getLastValue()
    {
        return ((NiceNumber) numbers_.lastElement()).getValue();
    }


    /**
     * Iterate over the numbers, from the lowest, as NiceNumber objects.
     */
    public Iterator iterator()
    {
        return numbers_.iterator();
    }
}
