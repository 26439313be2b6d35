package com.syrobex.tools.lib;

/**
 * Limits values to a range.
 */
public class Clamp
{
    /** The value, raised to min or lowered to max when it lies outside [min, max]. */
    public static int clamp(int value, int min, int max)
    {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * A NaN value fails both tests and comes back unchanged.
     */
    public static double clamp(double value, double min, double max)
    {
        return value < min ? min : (value > max ? max : value);
    }
}
