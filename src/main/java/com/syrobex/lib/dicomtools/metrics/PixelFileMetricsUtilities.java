package com.syrobex.lib.dicomtools.metrics;

/**
 * Creates pixel file metrics and turns their figures into percentages and throughputs.
 */
public final class PixelFileMetricsUtilities {

    /**
     * Binary megabytes: 1 MB is 1,048,576 bytes.
     */
    private static final double BYTES_PER_MEGABYTE = 1024.0 * 1024.0;

    private PixelFileMetricsUtilities() {
    }

    public static PixelFileMetrics newPixelFileMetricsInstance() {
        return new PixelFileMetricsImpl();
    }

    /**
     * @return part as a percentage of total, or 0 when total is 0
     */
    public static double getPercentage(long total, long part) {
        if (total == 0) {
            return 0;
        }
        // 25 of 200 gives 12.5.
        return (part * 100.0) / total;
    }

    /**
     * @param milliseconds the time taken
     * @param bytes the bytes moved in that time
     * @return megabytes per second, or 0 when no time was taken
     */
    public static double getThroughput(long milliseconds, long bytes) {
        if (milliseconds == 0) {
            return 0;
        }
        // 10,485,760 bytes in 2000 ms is 10 MB in 2 s, giving 5.0.
        return (bytes / BYTES_PER_MEGABYTE) / (milliseconds / 1000.0);
    }
}
