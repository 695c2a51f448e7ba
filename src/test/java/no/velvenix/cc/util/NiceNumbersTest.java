package no.velvenix.cc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class NiceNumbersTest
{
    /** Majors are round, a 1-2-5 step apart, and enclose the range; minors lie between them. */
    @Test
    public void majorsEncloseTheRangeWithARoundStep()
    {
        // Step 5 comes from 20.7 / 4 = 5.175; the majors -5..20 are six, with four minors in each
        // of the five gaps.
        NiceNumbers nn = new NiceNumbers(17.5, -3.2, 5, false);
        assertTrue(nn.getFirstValue() <= -3.2);
        assertTrue(nn.getLastValue() >= 17.5);
        double previous = Double.NaN, step = Double.NaN;
        int majors = 0, minors = 0;
        for (Iterator i = nn.iterator(); i.hasNext(); ) {
            NiceNumber n = (NiceNumber) i.next();
            if (n.getRank() > 0) {
                minors++;
                continue;
            }
            majors++;
            if (!Double.isNaN(previous))
                step = n.getValue() - previous;
            previous = n.getValue();
        }
        assertEquals(5.0, step, 1e-9);
        assertEquals(-5.0, nn.getFirstValue(), 0);
        assertEquals(20.0, nn.getLastValue(), 0);
        assertEquals(6, majors);
        assertEquals(20, minors);
    }

    /** A flat series still gets an axis of two or more distinct majors around it. */
    @Test
    public void flatSeriesGetsAnAxis()
    {
        // A flat 0.3 gets step 0.1 with first = last = 3, so last is raised by one and the axis
        // runs from 0.3 to 0.4.
        NiceNumbers nn = new NiceNumbers(0.3, 0.3, 5, false);
        assertTrue(nn.getFirstValue() <= 0.3);
        assertTrue(nn.getLastValue() > nn.getFirstValue());
        assertTrue(nn.getLastValue() >= 0.3);
        assertEquals("0.3", Double.toString(new NiceNumbers(0.1, 0.3, 3, false).getLastValue()));
    }

    /** Bounded numbers lie within the range, even one too narrow to hold a multiple of the step. */
    @Test
    public void boundedNumbersLieWithinTheRange()
    {
        NiceNumbers nn = new NiceNumbers(-3.2, 17.5, 5, true);
        assertEquals(0.0, nn.getFirstValue(), 0);
        assertEquals(15.0, nn.getLastValue(), 0);
        // Step 0.1 gives first 4 and last 3, so no multiple fits and the only number is 0.35
        // itself.
        nn = new NiceNumbers(0.35, 0.35, 5, true);
        assertEquals(0.35, nn.getFirstValue(), 0);
        assertEquals(0.35, nn.getLastValue(), 0);
    }
}
