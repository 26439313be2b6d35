package MelvaVo;

import SoldeRo.View.LoadRequestType;

/*
 * Series loader whose target viewer window is chosen by load request type
 * through the given window access.
 */
public final class ImageLoadView extends SeriesLoader {

	/**
	 * Uses the session's layout manager to pick windows and validates the load.
	 */
	public ImageLoadView(ViewerSession vs) {
		this(vs, vs.getLayoutManager(), null, true);
	}

	private ImageLoadView(ViewerSession vs, boolean validate) {
		this(vs, vs.getLayoutManager(), null, validate);
	}

	public ImageLoadView(ViewerSession vs,
			final ViewingFrameProvider windowResolver,
			LoadRequestEvent requestEvent, boolean validate) {
		super(vs, loadRequestProvider(windowResolver), requestEvent, validate);
	}

	/**
	 * Adapts the window access into a resolver that picks the target viewer window for each load
	 * request type.
	 */
	private static RequestTypeResolver loadRequestProvider(
			final ViewingFrameProvider windowResolver) {
		return new RequestTypeResolver() {
			public final ViewerWindow resolve(LoadRequestType type) {
				return SeriesLocator.selectByLoadType(windowResolver, type);
			}
		};
	}
}
