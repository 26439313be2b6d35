package MelvaVo;

import SolneRix.ImageId;

import java.util.Set;

/**
 * Base class for a tool working on one image of a {@link SeriesProcessor};
 * changes are recorded in a history.
 *
 */
public abstract class ViewTool {

	public final SeriesProcessor container;
	public final int index;
	public final ViewHistory history = new ViewHistory();

	public ViewTool(SeriesProcessor container, int index) {
		this.container = container;
		this.index = index;
	}

	public abstract boolean apply(ImageLoadListener callback, Set toInvalidate, boolean allFrames);

	public void reset() {
		history.clear();	// we want to destroy the history of a reloaded layer.
		container.processImage(index);
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void onImageChanged(ImageId id) {
	}

	public final SeriesProcessor getContainer() {
		return container;
	}

	public final int getIndex() {
		return index;
	}

	public final SeriesKey getLayer() {
		return container.createLocation(index);
	}

	public final ViewHistory getHistory() {
		return history;
	}

	public final void record(Object patch) {
		history.push(patch);
	}
}
