/*
 * Maps key presses on image view panels to viewer commands: exit, linking mode, opening a DICOM
 * directory, cine, zoom, dataset and image paging, reference lines, selection mode and pane
 * layouts. keyPressed lets the superclass see the event first, then handles its own keys; any
 * other key goes to shiftViewportByKey and then handleKeyTyped. Each handler returns once the
 * event is consumed, so the first one to act wins. Digits become grid layouts through
 * rectangleForKey.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Handle key events for panels containing image views.
 */
public class ImageViewKeyHandler extends ViewerEvent {

    public ImageViewKeyHandler(ViewerWindow parent) {
        super(parent);
    }

    public void keyPressed(KeyEvent event) {
        super.keyPressed(event);
        if (event.isConsumed())
            return;
        if (!isActive(event))
            return;

        if (event.getKeyCode() == KeyEvent.VK_X || event.getKeyCode() == KeyEvent.VK_Q) {
            ExitAction.confirmExit();
            event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_N) {
    		((ViewerWindow)context).navigator.setLinkingMode(context.mainController.linkingMode);
            event.consume(); 
        } else if (event.getKeyCode() == KeyEvent.VK_O) {
        	new OpenDicomDirAction(context).openDicomDir();
        	event.consume();
    	} else if (event.getKeyCode() == KeyEvent.VK_I) {
    		// Assumes the main controller is a ViewerModeController; any other type makes this
    		// cast throw ClassCastException.
    		ViewerModeController modeController = (ViewerModeController)context.mainController;
    		modeController.stackTool.toggleCine();
    		event.consume();
        } else {
        	// Any other key may be a digit that splits the active pane into a grid, or one of the
        	// keys below (they test key codes, which only key presses carry).
        	shiftViewportByKey(event);
        	// Runs after shiftViewportByKey, so a digit it consumed makes handleKeyTyped return at
        	// once, and setLayoutByKey only sees digits the selected series view did not take.
        	handleKeyTyped(event);
        }
    }

    /**
     * Requires the event's source to be an ImageView, or the cast below throws ClassCastException.
     * Keys matched by none of the branches fall through to setLayoutByKey.
     */
    public final void handleKeyTyped(KeyEvent event) {
        if (event.isConsumed())
            return;
        if (!isKeyTypedActive(event))
            return;

    	ImageView imageView = (ImageView)event.getSource();
    	ViewerWindow viewerWindow = (ViewerWindow)context;
        if (event.getKeyCode() == KeyEvent.VK_ADD || event.getKeyCode()== KeyEvent.VK_EQUALS) {
        	// The two zoom factors are reciprocal: 1.25 × 0.8 = 1.0, so one zoom-in press followed
        	// by one zoom-out press restores the original scale.
        	ZoomController.zoomBy(imageView, 1.25);
        	event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_SUBTRACT || event.getKeyCode() == KeyEvent.VK_MINUS) {
        	ZoomController.zoomBy(imageView, 0.8);
        	event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
        	ImageNavigator.moveToNextDataset(imageView.presentation);
        	event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP) {
        	ImageNavigator.moveToPreviousDataset(imageView.presentation);
        	event.consume();
    	} else if (event.getKeyCode() == KeyEvent.VK_R) {
    		new ReferenceLinesAction(viewerWindow).toggleReferenceLines();
    		event.consume();
    	} else if (event.getKeyCode() == KeyEvent.VK_S) {
    		((ViewerWindow) context).modeController.toggleSelectionMode();
    		event.consume();
    	} else if (event.getKeyCode() == KeyEvent.VK_C) {
    		viewerWindow.modeController.toggleSelectionMode();
    		event.consume();
    	} else if (DebugLog.isVerbose() && event.getKeyCode() == KeyEvent.VK_CLOSE_BRACKET) {
    		ImageNavigator.nextImage(imageView.presentation);
    		event.consume();
    	} else if (DebugLog.isVerbose() && event.getKeyCode() == KeyEvent.VK_OPEN_BRACKET) {
    		ImageNavigator.previousImage(imageView.presentation);
    		event.consume();
    	} else if (event.getKeyCode() == KeyEvent.VK_L) {
    		new LayoutActionListener((ViewerWindow) context).showSeriesLayout();
			event.consume();
		} else if (DebugLog.isVerbose() && event.getKeyCode() == KeyEvent.VK_B) {
			context.imageArea.applyLayout(new ThreePlusOneLayout(), true);
			event.consume();
    	} else {
    		setLayoutByKey(event);
        }
    }

    /**
     * Turns digit keys 1–9 into a pane count that grows faster than the digit from 5 up (5→6, 6→9,
     * 7→12, 8→16, 9→18). ScreenLayoutCalculator then builds a grid for that count inside the
     * rectangle. Any other key returns null, which callers take to mean it is not a layout key.
     */
    private static GridLayoutSpec rectangleForKey(int keyCode, Rectangle rect) {
    	int numberOfPanes;
        switch (keyCode) {
        	case KeyEvent.VK_1: numberOfPanes = 1; break;
        	case KeyEvent.VK_2: numberOfPanes = 2; break;
        	case KeyEvent.VK_3: numberOfPanes = 3; break;
        	case KeyEvent.VK_4: numberOfPanes = 4; break;
        	case KeyEvent.VK_5: numberOfPanes = 6; break;
        	case KeyEvent.VK_6: numberOfPanes = 9; break;
        	case KeyEvent.VK_7: numberOfPanes = 12; break;
        	case KeyEvent.VK_8: numberOfPanes = 16; break;
        	case KeyEvent.VK_9: numberOfPanes = 18; break;
        	default      : 						return null;
        }
        return ScreenLayoutCalculator.computeGridLayout(numberOfPanes, rect);
    }

    private void shiftViewportByKey(KeyEvent event) {
        if (event.isConsumed())
            return;
        if (!isActive(event))
            return;
        // The selected series view's bounds are converted into root-window coordinates before the
        // grid is computed, so the calculator sees the view's on-screen position and size.
        SeriesView downPanel = context.imageArea.getSelectedSeriesView();
        Component root = SwingUtilities.getRoot(downPanel);
        Rectangle relative = SwingUtilities.convertRectangle(downPanel, downPanel.getBounds(), root);

        GridLayoutSpec rect = rectangleForKey(event.getKeyCode(), relative);
        if (rect != null) {
            GridLayoutSpec spec = new GridLayoutSpec(rect.getRowCount(), rect.getColumnCount());
            context.imageArea.getSelectedSeriesView().updateLayout(spec);
            event.consume();
        }
    }

    /**
     * Uses the same digit mapping as shiftViewportByKey, but sizes the grid to the whole root
     * window and applies it to the entire image area.
     */
    private void setLayoutByKey(KeyEvent event) {
        if (event.isConsumed())
            return;
        if (!isKeyTypedActive(event))
            return;
        Rectangle relative = SwingUtilities.getRoot(context).getBounds();
        GridLayoutSpec rect = rectangleForKey(event.getKeyCode(), relative);
        if (rect != null) {
            GridLayoutSpec spec = new GridLayoutSpec(rect.getRowCount(), rect.getColumnCount());
            context.imageArea.applyLayout(spec, true);
            event.consume();
        }
    }
}
