package com.syrobex.lib.imaging;

/**
 * Something that image samples can be read from.
 */
public interface SampleSource {

    /**
     * The number of samples, counted in the same units as offset and length.
     */
    public int numSamples();

    /**
     * Copies <code>length</code> samples, starting at sample <code>offset</code> of this source,
     * into <code>samples</code> from index 0.
     */
    public void getSamples(short[] samples, int offset, int length);
}
