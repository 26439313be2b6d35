/*
 * Wraps a caller-supplied short array, without copying it, as both a sample sink and a sample
 * source; puts and gets copy slices into or out of that array.
 */
package com.syrobex.lib.imaging;

/**
 * A simple SampleSource implementation backed by an array.
 */
public class ArraySampleBuffer implements SampleSink, SampleSource {

    private short[] mSamples;

    public ArraySampleBuffer(short[] samples) {
        mSamples = samples;
    }
    
    public short[] getSampleBuffer() {
        return mSamples;
    }

    public int numSamples() {
        return mSamples.length;
    }

    /**
     * Copies samples[0..length) into the buffer starting at offset; for example offset 10 and
     * length 4 fills indices 10 to 13.
     */
    public void putSamples(short[] samples, int offset, int length) {
        System.arraycopy(samples, 0, mSamples, offset, length);
    }

    public void getSamples(short[] samples, int offset, int length) {
        System.arraycopy(mSamples, offset, samples, 0, length);
    }
}
