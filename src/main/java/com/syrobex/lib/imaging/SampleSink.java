package com.syrobex.lib.imaging;

/**
 * Something that image samples can be written to.
 */
public interface SampleSink {

    /**
     * The number of samples, counted in the same units as offset and length.
     */
    public int numSamples();

    /**
     * Stores <code>length</code> samples, taken from index 0 of <code>samples</code>, from sample
     * <code>offset</code> of this sink on.
     */
    public void putSamples(short[] samples, int offset, int length);
}
