package MelvaVo;

import SelvaZa.UrlConstants;

import GuiUtilities.Dialog.ProgressMeter;

import com.archimed.dicom.DicomException;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Timer;

import org.apache.commons.lang.ArrayUtils;

/**
 * Uploads DICOM instances as a zip stream to the SelvaZa servlet, 
 * which answers with the number of images it stored.
 * <p>
 * Status values are accessed by {@link #getStatus()} or {@link #hasReached(UploadStatus)}.
 * Final confirmation is by reference to <code>responseCode</code> and <code>imageCount</code>.
 * Related diagnostic data is on {@link #errorMessage} and {@link #responseMessage}. 
 */
public abstract class DicomUploader implements Cancellable {

	
	
	/**
	 * The zip write covers the first 40% of the meter, and the wait for the server's response
	 * fills the remaining 60%.
	 */
	private static double zipProgressWeight = 0.400000000000000;

	private URL url;
	private String host;
	private String path;
	private String query;
	
	// result and temporary data set by implementation
	public int responseCode;
	private String responseMessage;
	private String responseBody;
	public String errorMessage;
	
	public volatile boolean cancelled = false;
	private HttpURLConnection connection;
	
	/**
	 * Only changed through setStatusUnlessCancelled, which stops changing it once cancelled is
	 * set.
	 */
	public UploadStatus status = NOT_STARTED;
	
	public ProgressMeter progressMeter;
	
	// temporary data set by implementation
	public int imageCount;
	
	/**
	 * Upload states, in the order they are reached. 
	 */
	public static final UploadStatus NOT_STARTED = new UploadStatus("DICOM upload has not been called yet");
	public static final UploadStatus CONNECTING = new UploadStatus("Connecting");
	public static final UploadStatus UPLOADING = new UploadStatus("Uploading");
	public static final UploadStatus WAITING_FOR_RESPONSE = new UploadStatus("Waiting for response from server");
	public static final UploadStatus COMPLETED = new UploadStatus("DICOM upload has completed");
	final private static UploadStatus[] STATES = {
		NOT_STARTED,
		CONNECTING,
		UPLOADING,
		WAITING_FOR_RESPONSE,
		COMPLETED
	};
	
	
	/**
	 * Constructs a new DicomUploader.
	 * @param url base URL, combined with host, path and query when the upload starts.
	 */
	public DicomUploader(URL url, String host, String path, String query) {
		this.url = url;
		this.host = host;
		this.path = path;
		this.query = query;
		// Starts as 503, so isSuccess() is false until a 201 is actually received.
		responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
		responseMessage = "";
		responseBody = "";
		errorMessage = "";
		cancelled = false;
		progressMeter = ProgressMeter.NULL_PROGRESS_METER;
	}
	
	
	public final void setProgressMeter(ProgressMeter progressMeter) {
		this.progressMeter = progressMeter;

	}
	
	/**
	 * @return the number of DICOM objects to upload.
	 */
	public abstract int getInstanceCount();
	
	public final int getImageCount() {
		return imageCount;
	}
	
	/**
	 * Uploads the DICOM objects to the server as a zip stream. 
	 * <code>writeEntry()</code> is called once for each instance. 
	 * The conversation with the server is set up as follows:
	 * <ul>
	 * <li> <code>connection.setDoInput(true);</code>
	 * <li> <code>connection.setDoOutput(true);</code>
	 * <li> <code>connection.setRequestMethod("POST");</code>
	 * <li> <code>connection.setRequestProperty("Content-Type", "application/zip");</code>
	 * </ul>
	 * @return The count of DICOM objects reported by the server.
	 * An upload may be partial. Compare against {@link #getInstanceCount()} 
	 */
	public final int upload() {		
		// If the upload was cancelled before starting, it returns without connecting. Otherwise
		// the cancelled flag is reset here, so a cancel that arrives between these two lines is
		// lost.
		if (setStatusUnlessCancelled(CONNECTING)) { return getImageCount(); }
		cancelled = false;
		try {
			
			final URL connectionUrl = UrlConstants.buildUrl(url, host, path, query);
			DebugLog.trace("Connecting to: " + connectionUrl);
			connection = (HttpURLConnection)connectionUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/zip");
			
			if (setStatusUnlessCancelled(UPLOADING)) { return getStoredCount(); }
			final long start = System.currentTimeMillis();
			writeZip(connection.getOutputStream());
			// The write time sets the expected server wait used by the simulated progress below.
			final long elapsed = System.currentTimeMillis() - start;
			
			if (setStatusUnlessCancelled(WAITING_FOR_RESPONSE)) { return getStoredCount(); }
			// The server gives no progress while it processes the upload, so every 500 ms the
			// meter is moved along a curve that approaches 1.0 but never reaches it. For example,
			// if the write took 10 s, the estimate is 15 s; after 15 s the curve is at 0.5, so the
			// meter reads 0.4 + 0.5 × 0.6 = 0.7.
			final Timer timer = new Timer(500, new ActionListener() {
					private final long startTime = System.currentTimeMillis();
					// the server is expected to take about one and a half times the upload duration
					private final long estimatedDuration = (long) (1.5 * elapsed);
					public final void actionPerformed(final ActionEvent e) {
					    
					    final long elapsed = System.currentTimeMillis() - startTime;
					    final double geometricDecayRate = 0.500;
					    final double geometricSum = 1.0 - geometricDecayRate;
					    final double geometricCumulative = 
					        (1.0 - Math.pow(geometricDecayRate, (double)elapsed / (double)estimatedDuration)) 
					        / geometricSum;
					    // Dividing by geometricSum and then multiplying by it cancels out, leaving
					    // 1 − 0.5^(t/estimate).
					    final double geometricWeighted = geometricCumulative * geometricSum;
						final double progress = (getZipProgressWeight() + 
						        (geometricWeighted * (1.0 - getZipProgressWeight() )));
						getProgressMeter(DicomUploader.this).advanceMeter(progress);
					}
				});
			timer.start();
			try {
    			// Blocks until the server answers; the timer keeps firing meanwhile.
    			this.responseCode = connection.getResponseCode();
    			responseMessage = connection.getResponseMessage();
    		    DebugLog.debug(
    		            "HTTP response line: " + responseCode + " " + responseMessage);
    		    DebugLog.debug(
    		            "Reponse content type: " + connection.getContentType());
    		    
    			responseBody = "";
    			errorMessage = "";
    			// Only a 201 carries the stored image count. If the body is not an integer,
    			// imageCount keeps its previous value.
    			if (responseCode == HttpURLConnection.HTTP_CREATED) {
    				responseBody = readStream(connection.getInputStream());
    				DebugLog.debug(
    				        "Got success response; body = " + responseBody);
    				try {
    					imageCount = Integer.parseInt(responseBody);
    				} catch (NumberFormatException e) {	
                        DebugLog.exception("Response code is HTTP_CREATED, but number of"
                                + " images is not an integer", e);
                    }
    				progressMeter.advanceMeter(1.0);
    			} else if ("text/plain".equals(connection.getContentType())) {
    				errorMessage = readStream(connection.getErrorStream());
    				DebugLog.error(
    				        "Got error response; body = " + errorMessage);
    			} else {
    			    errorMessage = "Error uploading to PACS server";
    			    DebugLog.error("Unexpected response trying to access the SelvaZa servlet: " + responseCode + " " + responseMessage + ": \n" +  readStream(connection.getErrorStream()));
    			}
			} finally {
				// Must run even if reading the response throws, otherwise the timer keeps
				// advancing the meter.
				timer.stop(); // stop the simulated progress callbacks
			}
		} catch (UnknownHostException e) {
			errorMessage = "Could not find the SelvaZa server";
			DebugLog.exception(errorMessage, e);
		} catch (MalformedURLException e) {
			errorMessage = "Invalid SelvaZa server URL";
            DebugLog.exception(errorMessage, e);
		} catch (IOException e) {
			errorMessage = "Output error writing DICOM objects";
            DebugLog.exception(errorMessage, e);
		} catch (DicomException e) {
			errorMessage = "Error writing DICOM objects";
            DebugLog.exception(errorMessage, e);
		} finally {
			// Runs on every path, including early returns from inside the try.
			if (connection != null) { connection.disconnect(); }
		}
		// The value returned is the same whether or not the upload was cancelled at this point.
		if (setStatusUnlessCancelled(COMPLETED)) { return getStoredCount(); }
		
		return getStoredCount();
	}
	
	
	/**
	 * @return The count of DICOM objects reported by the server.
	 */
	private int getStoredCount() {
		return imageCount;
	}
	
	/**
	 * Returns true when cancelled, and in that case leaves the status unchanged.
	 */
	private synchronized boolean setStatusUnlessCancelled(final UploadStatus status) {
		if (cancelled) { return true; }
		this.status = status;
		return false;
	}
	
	public synchronized final UploadStatus getStatus() {
		return status;
	}
	public synchronized final boolean hasReached(UploadStatus status) {
		// Compares the positions of the two states in STATES; a status that is not in STATES gets
		// index −1.
		return ArrayUtils.indexOf(STATES, this.status) >= ArrayUtils.indexOf(STATES, status);
	}
	
	/**
	 * Reads the whole stream, joining its lines with a newline and a space.
	 * @param inputDataStream
	 * @return The text read, or what was read before an error.
	 */
	private static String readStream(final InputStream inputDataStream) {
		final StringBuffer message = new StringBuffer();
		if (inputDataStream == null) {
		    DebugLog.trace("No HttpURLConnection inputDataStream or errorStream");
		    return message.toString();
		}
		BufferedReader reader = null;
		InputStream errorStream = null;
		try {				
			reader = new BufferedReader( new InputStreamReader(inputDataStream));
			String line;
		    while ((line = reader.readLine()) != null) {
		        // Lines are joined by a newline and a space, with nothing added after the last
		        // line.
		        if (message.length() > 0) { message.append("\n "); }
		    	message.append(line);
		    }
		    reader.close();
		} catch (IOException e) {
		    // A read error returns the partial text collected so far.
		    DebugLog.trace("No HttpURLConnection inputDataStream or errorStream");
		}
		return message.toString();
	}
	
	/**
	 * @param index [0,getInstanceCount())
	 * @return the name of the zip entry for this instance
	 */
	public abstract String getEntryName(final int index) 
	throws DicomException, IOException;

	
	/**
	 * @param index [0,getInstanceCount())
	 * @param outputStream the zip stream being written
	 */
	public abstract void writeEntry(final OutputStream outputStream,
			final int index)
	throws DicomException, IOException;

	
	/**
	 * Writes every instance as a zip entry, stopping early when cancelled.
	 */
	private void writeZip(OutputStream outputStream) throws IOException, DicomException {
		ZipOutputStream out = new ZipOutputStream(outputStream);
        progressMeter.advanceMeter(0.0);
		final int instanceCount = getInstanceCount();
		// The cancelled flag is checked before each entry, so the zip may end up with fewer
		// entries than getInstanceCount().
		for (int i=0; i < instanceCount && ! cancelled; i++) {
			final String fileName = getEntryName(i);
			DebugLog.trace("Writing " + fileName);
			out.putNextEntry(new ZipEntry(fileName));
			writeEntry(out, i);
			out.closeEntry();
            // Uses i, not i + 1, so each step reports progress for the entries before this one;
            // the call after the loop brings the meter to the full zip weight.
            progressMeter.advanceMeter((getZipProgressWeight() * i) / instanceCount);
		}
        
        progressMeter.advanceMeter(getZipProgressWeight());
        // Closing the zip stream also closes the connection's output stream, which ends the
        // request body.
        out.close();
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public final boolean isCancelled() {
		return cancelled;
	}


	/**
	 * @return <code>true</code> if the server answered 201 and stored every instance.
	 */
	public final boolean isSuccess() {
		// A partial count still counts as failure, even with a 201 response.
		if (HttpURLConnection.HTTP_CREATED == responseCode &&  imageCount == getInstanceCount()) {
			return true;
		}
		// else unauthorized, network error, inconsistent response, or not yet sent
		return false;
	}
	
	public final int getResponseCode() {
		return responseCode;
	}
	public final String getResponseMessage() {
		return responseMessage;
	}
	/**
	 * @return The empty string is the default if there was no error. 
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}
	public final String getResponseBody() {
		return responseBody;
	}


	public static ProgressMeter getProgressMeter(DicomUploader selvaZa) {
		return selvaZa.progressMeter;
	}


	public static double getZipProgressWeight() {
		return zipProgressWeight;
	}
}
