package MelvaVo;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetricsUtilities;

import java.text.DecimalFormat;

/**
 * In order to display transfer speeds and percentage in display we need to find total time spent on read time and time spent on write 
 * And from that total bytes/time we can get percentage and total MB/time to get speed. Here we have all the helper methods
 * to gather information about the disk reads and disk writes.
 */
public final class TransferStatistics {
	
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###");
	
	private TransferStatistics(){
		
	}
	
	/**
	 * Returns an empty string when nothing was read or written; a comma joins the two parts only
	 * when both are present.
	 */
	public static String describe(MetricsSource queue) {
		String description = "";
        long bytesWritten = queue.getMetrics().getDataWritten();
        long bytesRead = queue.getMetrics().getDataRead();

        if (bytesWritten != 0) {
            description += writeSummary(queue);
        }
        
        if (bytesRead != 0) {
            if (bytesWritten != 0) {
                description += ", ";
            }
            description += readSummary(queue);
        }
        return description;
    }

    // Write Summary
    private static String writeSummary(MetricsSource queue){
        StringBuffer message = new StringBuffer();
        long totalDataWritten = queue.getMetrics().getDataWritten();
        
        String timePct = formatNumber(PixelFileMetricsUtilities.getPercentage(queue.getBytesTotal(), queue.getMetrics().getCumulativeWriteIOTime()));
        // Bytes become MB as powers of 1024, so 3,145,728 bytes gives "3".
        String mb = formatNumber(totalDataWritten / (1024.0*1024.0));
        String throughput = formatNumber(writeThroughput(queue));
        
        message.append("Wrote ").append(mb).append(" MB to disk, ")
        			.append("Percent time writing to disk: ").append(timePct).append("%, ")
        			.append("DicomCacheFile ").append("writeImage() throughput : ").append(throughput).append(" MB/s ");

        return message.toString();

    }


    // Write Throughput
    private static double writeThroughput(MetricsSource queue){
        return PixelFileMetricsUtilities.getThroughput(queue.getBytesTotal(), queue.getMetrics().getDataWritten());
    }

    // Read Summary
    private static String readSummary(MetricsSource queue){
        StringBuffer readReport = new StringBuffer();

        long totalDataRead = queue.getMetrics().getDataRead();
    
        String timePct = formatNumber(PixelFileMetricsUtilities.getPercentage(queue.getBytesRead(), queue.getMetrics().getCumulativeReadIOTime()));
        String mb = formatNumber(totalDataRead / (1024.0*1024.0));
        String throughput = formatNumber(readThroughput(queue));

        readReport.append("Read ").append(mb).append(" MB from disk, ")
        				.append("Percent time reading from disk: ").append(timePct).append("%, ")
        				.append("DicomCacheFile ").append("readImage() throughput : ").append(throughput).append(" MB/s ");
        return readReport.toString();
    }


    // Read Throughput
    private static double readThroughput(MetricsSource queue){
        return PixelFileMetricsUtilities.getThroughput(queue.getBytesRead(), queue.getMetrics().getDataRead());
    }
	
	/**
	 * DecimalFormat "#.###" keeps up to three decimals and drops trailing zeros, so 2.5 gives
	 * "2.5"; the plain string form is used if formatting throws.
	 */
	private static String formatNumber(double d) {
        try {
            return DECIMAL_FORMAT.format(d);
        } catch (Exception e) {
            return "" + d;
        }
    }
}
