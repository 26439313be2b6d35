/*
 * Receives viewer events for one series view and forwards them to a SyncModeHandler chosen by the
 * linking mode: series stacking, cursor-3D transform alignment, or nothing. Linking-mode changes
 * are always applied. Cursor moves and update requests are forwarded only while the cursor is
 * enabled and the source view belongs to the same viewing area. Switching modes also refreshes
 * overlay flags, resets the selected image's state and replays the current position to the new
 * handler.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public final class SyncListener implements EventListener
{
  /**
   * Tolerance passed for both arguments of isWithinTolerance when comparing view states.
   */
  private static final double EPSILON = 1e-06;

  private SeriesView seriesViewer;
  private SyncModeHandler mode;

  public SyncListener(SeriesView viewer)
  {
    seriesViewer = viewer;
    FrameController settings = getSyncSettings();
    LinkingMode displayMode = settings.linkingMode;
    // a stored transform mode starts without synchronisation
    if (displayMode == LinkingMode.CURSOR_3D)
    {
      displayMode = null;
    }
    applyMode(displayMode, getSyncSettings().cursorEnabled);
  }

  public final void eventReceived(EventObject event)
  {
    // Mode changes are handled before the cursor-enabled check, so they take effect even while
    // syncing is off.
    if (event instanceof ValueChangeEvent)
    {
      onViewChanged((ValueChangeEvent)event);
      return;
    }

    if (!getSyncSettings().cursorEnabled)
    {
      return;
    }
    if (!isFromSameSeries(event))
    {
      return;
    }
    if (event instanceof Cursor3DMoveEvent)
    {
      mode.onCursorMove((Cursor3DMoveEvent)event);
      return;
    }
    if (event instanceof UpdateRequest)
    {
      mode.onUpdateRequest((UpdateRequest)event);
      return;
    }
  }

  private FrameController getSyncSettings()
  {
    return getViewController().context.mainController;
  }

  private boolean isOwnEvent(EventObject event)
  {
    // Assumes every event source is an ImageView; any other source throws a ClassCastException.
    ImageView source = (ImageView)event.getSource();
    return source.presentation == seriesViewer;
  }

  private boolean isFromSameSeries(EventObject event)
  {
    ImageView source = (ImageView)event.getSource();
    // This viewer's own events pass too, and the handlers filter them with isOwnEvent.
    return source.presentation.parentPanel == getViewController();
  }

  private void onViewChanged(ValueChangeEvent event)
  {
    applyMode(event.newValue, event.newFlag);
  }

  private void applyMode(LinkingMode displayMode, boolean isActive)
  {
    if (displayMode == LinkingMode.LINKED_STACKING)
      this.mode = new SeriesSyncHandler(this, null);
    else if (displayMode == LinkingMode.CURSOR_3D)
    {
      this.mode = new SyncModeHandler(this, null)
      {
        private ImageTransformTracker tracker() {
          return SyncListener.getController(SyncListener.this).context.mainController.transformTracker; }

        public final void onCursorMove(Cursor3DMoveEvent event)
        {
        }

        public final void onUpdateRequest(UpdateRequest event)
        {
          // Requests from this viewer are skipped. Others align this viewer's grid to the sender's
          // presentation.
          if (SyncListener.isOwnEventOf(SyncListener.this, event)) {
            return;
          }
          tracker().alignGrids(SyncListener.getViewer(SyncListener.this), event.getView().presentation);
        }

        {
          // Runs when the handler is created, so switching to cursor 3D refreshes the viewer's
          // transform at once.
          tracker().refreshTransform(SyncListener.getViewer(SyncListener.this));
        }
      };
    }
    else {
      this.mode = new NoOpSyncHandler(this, null);
    }

    // Overlay flags are updated on every mode change, even when no series view is selected.
    seriesViewer.updateOverlayFlags();

    ViewingArea controller = getViewController();

    SeriesView selectedSeries = controller.getSelectedSeriesView();
    if (selectedSeries == null)
    {
      return;
    }

    ImageView selectedImage = selectedSeries.getSelectedView();
    ViewState position = null;
    // When inactive, the selected image gets a null state instead of its current frame and center.
    if (isActive)
    {
      position = getViewPosition(selectedImage);
    }
    controller.applyImageState(selectedImage, position);

    if (!isActive)
    {
      return;
    }

    // Replays the current position to the new handler, which lets SeriesSyncHandler align
    // immediately.
    mode.onCursorMove(new Cursor3DMoveEvent(selectedImage, null, controller.getImageState()));
  }

  private ViewingArea getViewController()
  {
    return seriesViewer.parentPanel;
  }

  private static ViewState getViewPosition(ImageView view)
  {
    ViewportModel displayState = view.getDisplayState();

    ImageSlice slice = displayState.getImageBounds();
    return new ViewState(slice.getFrame(), slice.getCenter());
  }

  private static boolean isSamePosition(ViewState pos1, ViewState pos2)
  {
    // Two null states count as the same; a null paired with a non-null never does.
    if (pos1 == null)
    {
      return pos2 == null;
    }

    if ((pos1 == null) || (pos2 == null) || 
      (!pos1.controller.equals(pos2.controller)))
    {
      return false;
    }

    if (pos1.getPosition().isWithinTolerance(pos2.getPosition(), EPSILON, EPSILON))
    {
      return true;
    }

    return false;
  }

  /**
   * Static bridges that let the handler classes reach this listener's viewer, controller and
   * helpers.
   */
  public static SeriesView getViewer(SyncListener observer)
  {
    return observer.seriesViewer;
  }

  public static boolean isSamePositionOf(SyncListener observer, ViewState pos1, ViewState pos2)
  {
    return isSamePosition(pos1, pos2);
  }

  public static boolean isOwnEventOf(SyncListener observer, EventObject event)
  {
    return observer.isOwnEvent(event);
  }

  public static ViewingArea getController(SyncListener observer)
  {
    return observer.getViewController();
  }
}
