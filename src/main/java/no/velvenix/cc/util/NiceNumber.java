package no.velvenix.cc.util;

/**
 * An object of this class represents a "nice" number for display
 * purposes. That is a number turned into a round value by some
 * operation and associated with a rank to indicate the level of
 * significance of the number.
 */
public class NiceNumber
{
    double value_;
    double position_;
    int    rank_;


    NiceNumber(double value, int rank, double position)
    {
        value_    = value;
        rank_     = rank;
        position_ = position;
    }


    /**
     * Return the value of this number.
     */
    public double getValue()
    {
        return value_;
    }


    /**
     * The rank of this number.
     */
    public int getRank()
    {
        return rank_;
    }


    /**
     * The position of this number in the user coordinate system.
     */
    public double getPosition()
    {
        return position_;
    }


    /**
     * Textual representation of this number.
     */
    @Override
    public String toString()
    {
        switch (rank_) {
        case 0:
            return ("====" + " " + Double.toString(value_));
        case 1:
            return ("--" + "   " + Double.toString(value_));
        default: // fallthrough
        }
        return ("-" + "    " + Double.toString(value_));
    }
}
