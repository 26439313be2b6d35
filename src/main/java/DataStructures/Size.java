/*
 * Holds an immutable width and height stored in millimetres, which the static factories convert
 * centimetre or inch inputs into before calling the private constructor, and toString labels the
 * result in mm.
 */
package DataStructures;

/**
 * A holder for dimensional sizes
 */
public class Size {

    public static final double MM_PER_INCH = 25.4;
    
    private final double mWidth;
    private final double mHeigh;

    private Size (double width, double height)
    {
        mWidth = width;
        mHeigh = height;
    }

    public double getWidth()
    {
        return mWidth;
    }

    public double getHeight()
    {
        return mHeigh;
    }
    
    public String toString()
    {
        return new StringBuffer().append("").append(mWidth).append("x").append(mHeigh).append(" [mm]").toString();
    }

    public static Size inMM(double w, double h)
    {
        return new Size(w, h);
    }

    public static Size inCM(double w, double h)
    {
        return new Size(w*10, h*10);
    }

    public static Size inIN(double w, double h)
    {
        // Example: inIN(2, 1) yields 50.8x25.4 in millimetres.
        return new Size(w*MM_PER_INCH, h*MM_PER_INCH);
    }
}
