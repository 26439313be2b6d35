/*
 * A command-line timing test for progressive wavelet loading of one series. main builds connection
 * parameters from the series UID argument. runTest creates the loaders, registers this object as
 * the image listener, and blocks in wait until onProgress sees a complete series and calls notify.
 * onProgress is driven by each loaded image. Along the way the test logs time and quality for the
 * first image, the tenth image's quality once five seconds have passed since the first appeared,
 * and the total read time.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SolneRixException;

import LandeNor.Debug;
import LandeNor.DebugManager;

import CaltaLor.WaveletConnectionParameters;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Set;

public class OptimizationTester implements ImageLoadListener {

	private static final String USAGE = "usage: OptimizationTester seriesUID\n";

	// fields
	private Debug debug;
	private AbstractImageStack reader;
	/**
	 * Taken just before the loader is created; every reported duration is measured from it.
	 */
	private long startTime;
	/**
	 * Stays -1 until the first image arrives; the tenth-image check in onProgress also waits on
	 * it.
	 */
	private long firstImageTime = -1;
	private double firstImageQuality = -1;
	/**
	 * Stays -1 until sampled, so it is read at most once.
	 */
	private double tenthImageQuality = -1;
	private long totalReadTime = -1;
	private NumberFormat formatter;

	private void runTest(final WaveletConnectionParameters connectionParameters, final ServerRequest request) throws SolneRixException,
			InterruptedException {
		formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(1);
		debug = new Debug("OptimizationTester", "OptimizationTester.log", "TRACE|PROF");
		DebugManager.setDefault(debug);
		debug.moveExistingFile();

		// create reader for the progressive compression:
		debug.printTrace("creating WaveletSeriesReader (12:1 compression)");

		startTime = System.currentTimeMillis();
		final WaveletSeriesLoader progressiveReader = new WaveletSeriesLoader(connectionParameters, request.getSeriesUid());
		progressiveReader.setOffset(1.0 / 12.0);

		debug.printTrace("creating DatasetReader and Dataset");

		final AbstractSeriesImage dataset = progressiveReader.getSlot(0);
		reader = new DicomSeriesLoader(null, dataset);
		Set indices = Collections.singleton(reader.getImageIds().get(0));
		reader.imageEvents.addListener(this);

		dataset.apply(this, indices, false);

		debug.printTrace("enabling DatasetReader");
		dataset.onEnter();

		// wait until onProgress reports that the whole series has been read
		synchronized (this) {
			// Once woken, the reader is cancelled and main returns.
			wait();
		}
		reader.cancel();
	}

	public final void onImageLoaded(ImageId imageIndex) {
		// image loaded
		if (imageIndex == null)
			return;

		debug.printTrace("received imageIndex = " + imageIndex + ", quality = " + reader.getImageQuality(imageIndex));

		// Only the first arrival of the series' first image is timed, because firstImageTime stops
		// being -1 after it.
		if (imageIndex.equals(reader.getImageIds().get(0)) && firstImageTime == -1) {
			// Bingo! we loaded the first image
			firstImageTime = System.currentTimeMillis() - startTime;
			debug.print("PROF", "time to display of first image = " + firstImageTime + " ms");
			firstImageQuality = reader.getImageQuality(imageIndex);
			debug.print("PROF", "quality of first image at initial render = " + firstImageQuality);
		}

		onProgress(reader.computeOverallFraction());
	}

	public final void onLoadFailed(final Throwable t) {
		// image failed to load
		debug.printException("error from dataset reader", t);
	}

	public final void onLoadComplete() {
		// image finished loading
	}

	private void onProgress(double progress) {
		debug.printTrace("fraction done = " + formatter.format(100 * progress) + "%");
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - startTime;
		// Exact comparison: only a fraction of exactly 1.0 ends the wait; any smaller value takes
		// the sampling branch.
		if (progress == 1) {
			// reading of series done
			totalReadTime = elapsedTime;
			debug.print("PROF", "time to read entire series = " + totalReadTime + " ms");
			synchronized (this) {
				notify(); // allow the main thread to finish
			}
		} else {
			if ((tenthImageQuality == -1) && (firstImageTime > -1)) {
				// For example, with the first image at 800 ms, the first progress event at or
				// after 5800 ms samples index 9, the tenth image.
				if (elapsedTime >= (firstImageTime + 5000)) {
					tenthImageQuality = reader.getImageQuality((ImageId) reader.getImageIds().get(9));
					debug.print("PROF", "quality of 10th image after 5 sec = " + tenthImageQuality);
				}
			}
		}
	}

	private static void exitWithUsage(final String msg) {
		System.err.println(USAGE + "\n" + msg);
		System.exit(1);
	}

	public static void main(String[] argv) throws Exception {
		// With no argument or more than one, the usage text is printed and the process exits with
		// status 1.
		if (argv.length != 1) {
			exitWithUsage("wrong number of arguments");
		}

		final String host = "testserver.example";
		final String seriesUid = argv[0];

		final OptimizationTester otest = new OptimizationTester();

		final String clientId = OptimizationTester.class.getName() + " ver "
				+ "$Id: OptimizationTester.java,v 1.26.20.1 2007/10/12 21:45:11 developer Exp $";
		final ServerRequest request = new ServerRequest(seriesUid, host, 5020);

		final WaveletConnectionParameters connectionParameters = new WaveletConnectionParameters(clientId, false, "testserver.example", 5022, false,
				"", "");
		connectionParameters.setDestinationHost(request.getHost());
		connectionParameters.setDestinationPort(request.port);

		otest.runTest(connectionParameters, request);
	}
}
