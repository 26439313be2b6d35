/*
 * Routes key events for a viewer frame. Each press, release or typed event is first matched
 * against keystrokes registered with bindKey, and on a match the listener receives it and the
 * event is consumed. Unmatched presses go through the ctrl-shift, ctrl-only and unmodified
 * handlers, in that order, and each handler skips consumed events. Their modifier tests exclude
 * one another, so at most one handler acts on a given event. The handlers create an action object
 * for the frame held in context and call it; the ctrl and plain handlers consume the event when
 * they handle a key.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ViewerEvent implements KeyBindingListener {

    public ViewerEvent(BaseViewerFrame baseviewerframe) {
        context = baseviewerframe;
        // Starts with no bindings; bindKey adds them.
        shortcuts = new HashMap();
    }

    /**
     * Reduces the event's keystroke before lookup: only modifier bits inside mask j are kept. j
     * starts at 14 and widens to 15, which adds bit value 1, for the space key or when any bit of
     * 14 is held. The rebuilt keystroke keeps the key code and release flag, so a binding matches
     * only if it was registered with the same reduced modifiers.
     */
    private KeyListener findShortcutListener(KeyEvent keyevent) {
        KeyStroke keystroke = KeyStroke.getKeyStrokeForEvent(keyevent);
        int j = 14;
        if (keystroke.getKeyCode() == KeyEvent.VK_SPACE)
            j = 15;
        int i = keystroke.getModifiers();
        if ((i & j) != 0)
            j = 15;
        keystroke = KeyStroke.getKeyStroke(keystroke.getKeyCode(), i & j, keystroke.isOnKeyRelease());
        return (KeyListener) shortcuts.get(keystroke);
    }

    /**
     * A second binding for an equal keystroke replaces the first.
     */
    public final void bindKey(KeyStroke keystroke, KeyListener keylistener) {
        shortcuts.put(keystroke, keylistener);
    }

    /**
     * Skips events another listener already consumed.
     */
    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        KeyListener keylistener = findShortcutListener(keyevent);
        if (keylistener != null) {
            keylistener.keyPressed(keyevent);
            keyevent.consume();
            return;
        }
        // A bound shortcut returns before this point, so it overrides the built-in keys.
        handleCtrlShiftKey(keyevent);
        handleCtrlKey(keyevent);
        handlePlainKey(keyevent);
    }

    public static boolean isCtrlOnly(KeyEvent keyevent) {
        // Exact comparison: any other extended modifier, including a held mouse button, makes this
        // false.
        return keyevent.getModifiersEx() == InputEvent.CTRL_DOWN_MASK;
    }

    public static boolean isCtrlShiftDown(KeyEvent keyevent) {
        // Requires both Shift and Ctrl; further modifiers are allowed.
        return (keyevent.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) == (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
    }

    /**
     * Whether the key event is for this frame: its source is a showing ImageView of this frame.
     */
    public final boolean isActive(KeyEvent keyevent) {
        Object source = keyevent.getSource();
        return source instanceof ImageView && ((ImageView) source).isShowing()
                && SwingUtilities.getWindowAncestor((ImageView) source) == context;
    }

    public final boolean isKeyTypedActive(KeyEvent keyevent) {
        return isActive(keyevent);
    }

    public static boolean hasNoModifiers(KeyEvent keyevent) {
        // Shift is not tested, so Shift+O, for example, still reaches handlePlainKey.
        return (keyevent.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK)) == 0;
    }

    /**
     * Does not consume the event after exporting.
     */
    public final void handleCtrlShiftKey(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        if (!isCtrlShiftDown(keyevent))
            return;
        if (keyevent.getKeyCode() == KeyEvent.VK_E) {
            JpegExportAction jpegexportaction = new JpegExportAction(context);
            jpegexportaction.exportJpegAs();
        }
    }

    public void handleCtrlKey(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        if (!isCtrlOnly(keyevent))
            return;
        // Ctrl+E exports directly, while Ctrl+Shift+E in handleCtrlShiftKey calls exportJpegAs.
        if (keyevent.getKeyCode() == KeyEvent.VK_U) {
            UserPreferenceDialog userpreferencedialog = new UserPreferenceDialog(context);
            userpreferencedialog.open();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            ResetImageAction resetimageaction = new ResetImageAction(context);
            resetimageaction.resetImage();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Ctrl+Escape ends the whole process through System.exit, so nothing after it runs.
            DebugLog.trace("Received ctrl-esc sequence - exiting...");
            System.exit(0);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_V) {
            FlipActionListener flipactionlistener = new FlipActionListener(context);
            flipactionlistener.flipVertical();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_H) {
            FlipActionListener flipactionlistener = new FlipActionListener(context);
            flipactionlistener.flipHorizontal();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_BACK_QUOTE) {
            // Backquote with Ctrl calls setLossless, while without modifiers handlePlainKey calls
            // applyRatio.
            CompressionRatioTool compressionratiotool = new CompressionRatioTool(context);
            compressionratiotool.setLossless();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_T) {
            context.session.getWorkspace().toggleVisibility();
        } else {
            // Any other key leaves before consume, so unhandled keys stay unconsumed for later
            // listeners.
            if (keyevent.getKeyCode() != KeyEvent.VK_E) {
                return;
            }
            JpegExportAction jpegexportaction = new JpegExportAction(context);
            jpegexportaction.exportJpeg();
        }
        keyevent.consume();
    }

    public void handlePlainKey(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        if (!hasNoModifiers(keyevent))
            return;
        // Assumes the event source is an ImageView; any other source throws ClassCastException.
        ImageView imageview = (ImageView) keyevent.getSource();
        if (keyevent.getKeyCode() == KeyEvent.VK_O) {
            TextOverlayAction textoverlayaction = new TextOverlayAction(context);
            textoverlayaction.toggleTextOverlay();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_I) {
            InvertColorsAction invertcolorsaction = new InvertColorsAction(context);
            invertcolorsaction.toggleInvert();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_E) {
            SelectAction selectaction = new SelectAction(context);
            selectaction.performWithRefresh();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_W) {
            WindowLevelAction windowlevelaction = new WindowLevelAction(context);
            windowlevelaction.performWithRefresh();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_P) {
            PanToolAction pantool = new PanToolAction(context);
            pantool.performWithRefresh();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_Z) {
            ZoomTool zoomtool = new ZoomTool(context);
            zoomtool.performWithRefresh();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_D) {
            DragAndSwapAction dragandswapaction = new DragAndSwapAction(context);
            dragandswapaction.performWithRefresh();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_COMMA) {
            RotateAction rotateaction = new RotateAction(context);
            rotateaction.rotateLeft();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_PERIOD) {
            RotateAction rotateaction = new RotateAction(context);
            rotateaction.rotateRight();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_UP) {
            ImageNavigator.previousPage(imageview.presentation);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_DOWN) {
            ImageNavigator.nextPage(imageview.presentation);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_LEFT) {
            // Left and Right act only when the frame is a ViewerWindow, yet the event is consumed
            // either way.
            if (context instanceof ViewerWindow)
                ImageNavigator.rewindOrder((ViewerWindow) context);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (context instanceof ViewerWindow)
                ImageNavigator.advanceOrder((ViewerWindow) context);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_HOME) {
            ImageNavigator.firstPage(imageview.presentation);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_END) {
            ImageNavigator.lastPage(imageview.presentation);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_H) {
            HeaderInfoActionListener headerinfoactionlistener = new HeaderInfoActionListener();
            headerinfoactionlistener.showHeaderInfo(context);
        } else if (keyevent.getKeyCode() == KeyEvent.VK_BACK_QUOTE) {
            CompressionRatioTool compressionratiotool = new CompressionRatioTool(context);
            compressionratiotool.applyRatio();
        } else if (keyevent.getKeyCode() == KeyEvent.VK_F1) {
            HelpActionHandler helpactionhandler = new HelpActionHandler(context);
            helpactionhandler.showUserGuide();
        } else {
            if (keyevent.getKeyCode() != KeyEvent.VK_ESCAPE) {
                return;
            }
            // Escape without modifiers releases through the main controller.
            context.mainController.releaseAll();
        }
        keyevent.consume();
    }

    /**
     * Releases and typed keys reach only bound shortcuts; the built-in handlers react to presses
     * alone.
     */
    public void keyReleased(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        KeyListener keylistener = findShortcutListener(keyevent);
        if (keylistener != null) {
            keylistener.keyReleased(keyevent);
            keyevent.consume();
        }
    }

    public void keyTyped(KeyEvent keyevent) {
        if (keyevent.isConsumed())
            return;
        KeyListener keylistener = findShortcutListener(keyevent);
        if (keylistener != null) {
            keylistener.keyTyped(keyevent);
            keyevent.consume();
        }
    }

    /**
     * Compared by identity with the event source's window ancestor in isActive, and passed to
     * every action.
     */
    public BaseViewerFrame context;

    /**
     * Maps reduced KeyStroke keys to KeyListener values; see findShortcutListener.
     */
    public Map shortcuts;
}
