/*
 * Maps function keys on an image view to window/level actions. Ctrl+F2 steps through the current
 * image's presets, F2 alone clears the zoom store and render state, and F3 through F12 apply the
 * preset stored for that key, taken from the series settings first and then from the modality
 * defaults. The cycle position lives in this handler, so it carries over from one press to the
 * next for the one view it was built for.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class FunctionKeyHandler extends KeyAdapter {

    private Modality modality;
    private ImageView view;
    private int cycleIndex = 0;

    public FunctionKeyHandler(Modality modality, ImageView toolGroup) {
        this.modality = modality;
        this.view = toolGroup;
    }

    /**
     * Advances the cycle position before reading, wrapping to 0, and skips null slots; with three
     * presets and the position at 0, the next call returns presets[1]. Returns null after at most
     * one full pass when the array is empty or every slot is null.
     */
    private WindowLevelPreset nextTool() {
        ViewportModel displayState = view.getDisplayState();
        WindowLevelPreset presets[] = displayState.getSeries().getWindowLevelPresets(displayState.getImageId());

        for (int i = 0; i < presets.length; i++) {
            WindowLevelPreset tool;
            cycleIndex++;

            if (cycleIndex >= presets.length) {
                cycleIndex = 0;
            }

            tool = presets[cycleIndex];
            if (tool == null) {
                continue;
            }

            return tool;
        }
        return null;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // Key codes follow the AWT virtual key constants, where 112 to 123 are F1 to F12.
        int keyCode = event.getKeyCode();
        SessionFrame frame = EventUtil.findFrame(event);
        if (event.isControlDown() && keyCode == 113) { // Ctrl+F2 cycles the presets
            WindowLevelPreset preset = nextTool();
            WindowLevelPresetAction.applyPreset(this.view, preset);
        } else if (keyCode == 113) {
            view.getZoomState().clearStore();
            view.presentation.clearRenderState();
            DebugLog.warn("Window level reset.");
        } else if (keyCode < 114 || keyCode > 123) {
            return;
        } else {
            applyFunctionKey(keyCode, frame.session.preferenceStore);
        }
        event.consume();
    }

    private void applyFunctionKey(int i, ModalityToolConfig modalityToolConfig) {
        SeriesViewDescription seriesViewDescription = this.view.presentation.getSeriesSettings();
        WindowLevelPreset windowLevelAt = seriesViewDescription.getWindowLevelAt(i);
        // No series-level preset for this key, so fall back to the presets configured for the
        // modality.
        if (windowLevelAt == null) {
            SeriesViewDescription forModality = modalityToolConfig.forModality(this.modality).getWindowLevel();
            windowLevelAt = forModality.getWindowLevelAt(i);
        }

        WindowLevelPresetAction.applyPreset(this.view, windowLevelAt);
    }

    /**
     * Finds the key code among F1 to F12 whose AWT key text matches the name ignoring case, or
     * returns -1 when none does; a null name throws.
     */
    public static int parseFunctionKey(String keyName) {
        for (int keyCode = 112; keyCode <= 123; keyCode++) {
            String name = KeyEvent.getKeyText(keyCode);
            if (keyName.equalsIgnoreCase(name)) {
                return keyCode;
            }
        }
        return -1;
    }
}
