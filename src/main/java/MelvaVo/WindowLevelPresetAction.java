/*
 * Applies a stored window level preset. actionPerformed finds the selected view in the frame's
 * image area and passes it to applyPreset, which sets the level on the view's render context,
 * redraws the series view and posts the preset label to the status bar.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

public class WindowLevelPresetAction extends ViewerAction2 {

    private BaseViewerFrame viewerContainer;
    private WindowLevelPreset preset;

    public WindowLevelPresetAction(BaseViewerFrame viewerContainer, WindowLevelPreset preset) {
        this.viewerContainer = viewerContainer;
        this.preset = preset;
    }

    /**
     * Applies this action's preset to the currently selected image view.
     */
    public final void actionPerformed(ActionEvent evt) {
        assert (evt.getActionCommand()
                .equals("WINDOW-LEVEL-PRESETS"));
        ImageView imageView = viewerContainer.imageArea.getSelectedSeriesView()
                .getSelectedView();
        applyPreset(imageView, preset);
    }

    public static void applyPreset(ImageView imageView, WindowLevelPreset preset) {
        // A missing view, preset or preset level makes this a silent no-op: nothing is changed and
        // no status is shown.
        if (imageView == null || preset == null || preset.windowLevel == null) {
            return;
        }
        SeriesView presentation = imageView.presentation;

        BaseViewerFrame viewingFrame = presentation.parentPanel.context;

        // The level is set before refreshImages so the redraw uses it.
        imageView.getRenderContext()
                .setWindowLevel(preset.windowLevel);
        presentation.refreshImages();

        // write to the status bar to indicate success
        viewingFrame.bottomPanel
                .showStatus(new StringBuilder().append("Applied window level: ")
                                    .append(preset.label)
                                    .toString());
    }
}
