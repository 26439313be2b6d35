/*
 * Starts loading a list of series for a viewer frame. Each call builds a new
 * ProcessingSeriesLoader from the session's search session, with a FrameSeriesLoadListener that
 * shows the results in that frame.
 */
package MelvaVo;

import java.util.List;

/**
 * Wrapper for common series load handling.
 */
public final class SeriesLoadHandler {

	private final ViewerFrame source;
	private final ViewerSession context;

	public SeriesLoadHandler(final ViewerFrame source) {
		this.source = source;
		// The session is read once here, so a session later assigned to the frame is not seen.
		context = source.session;
	}

	public void handleSeries(final List seriesToLoad) {
		final ProcessingSeriesLoader loader = new ProcessingSeriesLoader(context.searchSession, context, createListener(source));
		loader.load(seriesToLoad);
	}

	private static SeriesLoadListener createListener(final ViewerFrame source) {
		return new FrameSeriesLoadListener(source);
	}
}
