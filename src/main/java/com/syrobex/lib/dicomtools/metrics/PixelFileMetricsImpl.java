/*
 * Records pixel-file metrics in two running byte totals and four stopwatches, one each for write
 * I/O, read I/O, write image and read image. Each Started or Finished call touches only its own
 * watch, so phases can overlap. Each cumulative getter returns whatever its matching watch
 * reports. Byte totals grow by the amount each add call passes and are never reset here.
 */
package com.syrobex.lib.dicomtools.metrics;

import TimeUtilities.StopWatch;

class PixelFileMetricsImpl implements PixelFileMetrics {
    /**
     * Kept as long so that many int-sized additions can add up past the int range.
     */
    private volatile long mDataWritten = 0;
    private volatile long mDataRead = 0;
    private StopWatch mWriteIOWatch;
    private StopWatch mReadIOWatch;
    private StopWatch mWriteImageWatch;
    private StopWatch mReadImageWatch;
    
    /**
     * Falls back to the library's default stopwatch factory.
     */
    public PixelFileMetricsImpl() {
        this(StopWatch.DEFAULT_STOP_WATCH_FACTORY);
    }
    
    /**
     * The factory is called four times, so each phase gets its own watch and timing one phase
     * never affects another.
     */
    public PixelFileMetricsImpl(StopWatch.StopWatchFactory stopWatchFactory) {
        mWriteImageWatch = stopWatchFactory.createStopWatch();
        mWriteIOWatch = stopWatchFactory.createStopWatch();
        mReadIOWatch = stopWatchFactory.createStopWatch();
        mReadImageWatch = stopWatchFactory.createStopWatch();
    }
    
    @Override
    public void addDataWritten(int numBytes) {
        // Negative or zero counts are added as given; there is no range check.
        mDataWritten += numBytes;
    }
    
    @Override
    public void addDataRead(int numBytes) {
        mDataRead += numBytes;
    }
    
    @Override
    public void writeIOStarted() {
        mWriteIOWatch.start();
    }

    @Override
    public void writeIOFinished() {
        mWriteIOWatch.stop();
    }
    
    @Override
    public void readIOFinished() {
        mReadIOWatch.stop();
    }

    @Override
    public void readIOStarted() {
        mReadIOWatch.start();
    }

    @Override
    public void writeImageStarted() {
        mWriteImageWatch.start();
    }

    @Override
    public void writeImageFinished() {
        mWriteImageWatch.stop();
    }

    @Override
    public void readImageFinished() {
        mReadImageWatch.stop();
    }

    @Override
    public void readImageStarted() {
        mReadImageWatch.start();
    }
    
    @Override
    public long getDataRead() {
        return mDataRead;
    }
    
    @Override
    public long getDataWritten() {
        return mDataWritten;
    }

    @Override
    public long getCumulativeReadIOTime() {
        // Read I/O time only counts the spans between readIOStarted and readIOFinished, separately
        // from image time.
        return mReadIOWatch.getCumulativeTime();
    }

    @Override
    public long getCumulativeReadImageTime() {
        return mReadImageWatch.getCumulativeTime();
    }

    @Override
    public long getCumulativeWriteIOTime() {
        return mWriteIOWatch.getCumulativeTime();
    }

    @Override
    public long getCumulativeWriteImageTime() {
        return mWriteImageWatch.getCumulativeTime();
    }

}
