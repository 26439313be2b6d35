/*
 * Supplies random bytes read straight from /dev/urandom through one lazily created shared
 * instance, and can return them as a hex string. The stream is opened once in the constructor and
 * stays open for reuse by every later read.
 */
package com.syrobex.tools.lib;

import StringUtilities.StringConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Source of random data.
 *
 */
public class RandomSource
{
    private static final String RANDOM_SOURCE = "/dev/urandom";
    private static RandomSource mInstance = null;
    private InputStream mRandomFile;

    /**
     * Returns the shared random source, reading from /dev/urandom.
     */
    public static RandomSource getInstance()
    {
        // Created on the first call; later calls return the same instance and its already open
        // stream.
        if (mInstance == null)
            mInstance = new RandomSource(RANDOM_SOURCE);
        return mInstance;
    }

    private RandomSource(final String randomSource)
    {
        try
        {
            mRandomFile = new FileInputStream(randomSource);
        } catch (FileNotFoundException e)
        {
            // A missing device surfaces as an unchecked exception from getInstance.
            throw new RuntimeException("random source '" + randomSource + "' not found");
        }
    }

    public byte[] readBytes(int bytes)
    {
        final byte result[] = new byte[bytes];
        try
        {
            // Only one read call is made, so any shorter result, including -1 at end of stream,
            // raises IllegalStateException.
            final int amountRead = mRandomFile.read(result);
            if (amountRead != bytes)
            {
                throw new IllegalStateException("requested " + bytes + " bytes from " + RANDOM_SOURCE
                                                + ", but got " + amountRead);
            }
            return result;
        } catch (IOException e)
        {
            throw new RuntimeException("unable to read from random source " + RANDOM_SOURCE + ": " + e.toString());
        }
    }

    public String encodeBytes(int bytes)
    {
        return StringConverter.hexString(readBytes(bytes));
    }
}
