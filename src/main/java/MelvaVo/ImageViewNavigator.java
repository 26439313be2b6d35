/*
 * Switches a view between its current layouts and the ones ScreenLayoutCalculator computes, and
 * switches back on a later change. When onViewChanged finds the panel or the series away from the
 * computed layout, applyRestore saves the current panel layout, scroll index, series layout and
 * frame in a one-shot callback, then applies the computed layouts. A later onViewChanged that
 * finds both layouts matching runs that callback once and clears it. reset drops the callback
 * without running it.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public final class ImageViewNavigator {

    /**
     * Holds at most one saved restore. A new applyRestore replaces one that has not yet run.
     */
    private RestoreCallback pendingTask;

    public ImageViewNavigator() {
        pendingTask = null;
    }

    public final void onViewChanged(final ImageView view) {
        // Example: the first change applies the computed layouts, because shouldRestore is true.
        // The next change finds them matching, so the saved callback runs and the earlier layout
        // returns.
        if (shouldRestore(view)) {
            applyRestore(view);
        } else if (pendingTask != null) {
            pendingTask.onViewChanged(view);
            pendingTask = null;
        }
    }

    public final void reset() {
        pendingTask = null;
    }

    private void applyRestore(final ImageView view) {
        final ViewingArea parentPanel = view.presentation.parentPanel;
        final SeriesView targetView = view.presentation;
        // The callback's instance initializer runs when the callback is created, before the layout
        // changes below. It therefore records the layout that was shown before the switch.
        pendingTask = new RestoreCallback() {

            private ViewLayout originalLayout;
            private ViewLayout originalLayoutSettings;
            private SeriesView seriesView;
            private int firstIndex;
            private int frameIndex;

            public final void onViewChanged(ImageView _view) {
                SeriesView seriesView = _view.presentation;
                ViewingArea _parentPanel = seriesView.parentPanel;
                // The stack position is read before the panel layout is replaced, so the same
                // position can be reapplied afterwards.
                StackPosition position = _view.getDisplayState().getStackPosition();
                _parentPanel.applyLayoutAtOffset(originalLayout, true);
                _parentPanel.scrollTo(firstIndex);
                // If the view now belongs to a different series, only the panel layout and scroll
                // index are restored.
                if (seriesView == this.seriesView) {
                    this.seriesView.updateLayout(originalLayoutSettings);
                    _parentPanel.selectCell(seriesView.selectedIndexHint, frameIndex);
                    ImageNavigator.scrollToPosition(seriesView.getView(frameIndex), position);
                }
            }

            {
                ViewingArea parentPanel = view.presentation.parentPanel;
                seriesView = view.presentation;
                originalLayout = parentPanel.getLayoutInfo();
                originalLayoutSettings = seriesView.getLayoutSettings();
                firstIndex = parentPanel.getFirstIndex();
                frameIndex = view.getFrameIndex();
            }
        };
        ViewLayout oldLayout = ScreenLayoutCalculator.getLayoutSize(parentPanel);
        // The panel layout changes only when isBefore holds. The offset is computed first, from
        // the layout that is still shown.
        if (isBefore(parentPanel)) {
            int offset = computeOffset(targetView);
            parentPanel.setLayoutAndRefresh(oldLayout, true, this);
            parentPanel.scrollTo(offset);
        }
        // The screen index and the old stack position are captured before applyLayout, then used
        // to reselect the image and keep its position after the change.
        int index = ScreenLayoutCalculator.computeScreenIndex(view);
        StackPosition oldPosition = targetView.getSelectedView().getStackPosition();
        ViewLayout newLayout = ScreenLayoutCalculator.getLayoutSizeFor(targetView);
        targetView.applyLayout(newLayout, true, this);
        targetView.selectImage(true, index);
        ImageNavigator.scrollToPosition(targetView.getSelectedView(), oldPosition);
    }

    private boolean shouldRestore(ImageView view) {
        ViewingArea parent = view.presentation.parentPanel;
        SeriesView series = view.presentation;
        return isBefore(parent) || !ScreenLayoutCalculator.getLayoutSizeFor(series).equals(series.getLayoutSettings());
    }

    /**
     * True when the computed panel layout has padding no larger than the shown layout's and
     * differs from it. Example: computed padding 2 and shown padding 4 gives true; identical
     * layouts give false.
     */
    private static boolean isBefore(ViewingArea parent) {
        ViewLayout currentLayout = ScreenLayoutCalculator.getLayoutSize(parent);
        ViewLayout viewedLayout = parent.getLayoutInfo();
        return currentLayout.getPadding() <= viewedLayout.getPadding() && !currentLayout.equals(viewedLayout);
    }

    private static int computeOffset(SeriesView view) {
        int index = ScreenLayoutCalculator.computeScreenIndex(view);
        // Example: selectedIndexHint 7 and screen index 3 give a scroll offset of 4.
        return view.selectedIndexHint - index;
    }
}
