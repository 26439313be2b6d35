/*
 * Defines the calls that pixel-file reading and writing code makes to report progress. Paired
 * Started/Finished calls bracket the I/O and image phases, add calls grow byte counters, and
 * getters return the totals and cumulative times. NULL_METRICS lets callers report unconditionally
 * when no measurement is wanted.
 */
package com.syrobex.lib.dicomtools.metrics;

public interface PixelFileMetrics {
    /**
     * Shared no-op implementation: every report is ignored and every getter returns 0, so its
     * totals never change.
     */
    static final PixelFileMetrics NULL_METRICS = new PixelFileMetrics() {
        @Override
        public void writeIOStarted() {}
        @Override
        public void writeImageStarted() {}
        @Override
        public void writeIOFinished() {}
        @Override
        public void writeImageFinished() {}
        @Override
        public void addDataWritten(int numBytes) {}
        @Override
        public long getDataWritten() {
            return 0;
        }
        @Override
        public void readImageFinished() {}
        @Override
        public void readImageStarted() {}
        @Override
        public void addDataRead(int numBytes) {}
        @Override
        public long getDataRead() {
            return 0;
        }
        @Override
        public void readIOFinished() {}
        @Override
        public void readIOStarted() {}
        @Override
        public long getCumulativeReadIOTime() {
            return 0;
        }
        @Override
        public long getCumulativeReadImageTime() {
            return 0;
        }
        @Override
        public long getCumulativeWriteIOTime() {
            return 0;
        }
        @Override
        public long getCumulativeWriteImageTime() {
            return 0;
        }
    };
    /**
     * Calls come in Started/Finished pairs per phase; the implementation in this package starts
     * and stops one watch per phase.
     */
    void writeIOStarted();
    void writeIOFinished();
    void readIOStarted();
    void readIOFinished();
    
    void writeImageStarted();
    void writeImageFinished();
    void readImageStarted();
    void readImageFinished();
    
    /**
     * Each call passes an int byte count, but the totals are returned as long so they can grow
     * past the int range.
     */
    void addDataWritten(int numBytes);
    void addDataRead(int numBytes);
    
    long getDataWritten();
    long getDataRead();
    
    long getCumulativeWriteImageTime();
    long getCumulativeWriteIOTime();
    long getCumulativeReadImageTime();
    long getCumulativeReadIOTime();
}
