/*
 * Holds a working view state and a separate saved copy. Edits to the working state can be undone
 * with restoreSaved, or applied to both states with setAll.
 */
package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

public final class ViewStatePair {
	public final ImageViewState working;
	private final ImageViewState saved;

	public ViewStatePair(final ImageViewState state) {
		working = new ImageViewState(state); // copy
		saved = new ImageViewState(state); // copy
	}

	public ViewStatePair(final ViewStatePair state) {
		working = new ImageViewState(state.working);
		saved = new ImageViewState(state.saved);
	}

	public final ImageViewState getWorking() {
		return working;
	}

	public final void setAll(ImageViewState state) {
		saved.copyFrom(state);
		working.copyFrom(state);
	}

	public final void restoreSaved() {
		working.copyFrom(saved);
	}

	public final void syncWindowLevel() {
		// Copies back only the window level from the saved state; other working settings stay as
		// they are.
		final WindowLevel wl = saved.windowState.windowLevel;
		working.windowState.setWindowLevel(wl);
	}

}
