/*
 * Keeps this viewer's stack in step with cursor moves under linked stacking. Each move to a new
 * position is mapped to a stack position in the displayed series and remembered together with its
 * image. Moves from other viewers are applied after subtracting the current view's stack offset,
 * and the images are then refreshed.
 */
package MelvaVo;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

public final class SeriesSyncHandler extends SyncModeHandler
{
  private final SyncListener listener;
  private ViewState previousState;
  private ImageId previousImageId;

  public final void onCursorMove(Cursor3DMoveEvent event)
  {
    SeriesViewState seriesState = SyncListener.getViewer(listener).getDisplayedDataset();
    DatasetSeries series = seriesState.series;
    ViewState currentState = event.to;

    // A repeat of the last position is dropped before any loading or refresh.
    if (SyncListener.isSamePositionOf(listener, previousState, currentState))
    {
      return;
    }

    StackPosition position = series.loadImage(currentState, previousImageId, ItemFilter.ALL);

    boolean isValidPosition = seriesState.getContext().isValidPosition(position);

    previousState = currentState;
    // Passed to the next loadImage call, and null when the position is invalid.
    previousImageId = (isValidPosition ? seriesState.getContext().getImage(position) : null);

    if (!SyncListener.isOwnEventOf(listener, event))
    {
      if (isValidPosition)
      {
        // For example, position 10 with a stack offset of 2 is applied as 8.
        StackPosition adjusted = position.offsetBy(-currentView().getDisplayState().getStackOffset());

        // Applied only when it differs from the loader's current value, which avoids needless view
        // notifications.
        if (!seriesState.loader.getScale().equals(adjusted))
        {
          seriesState.visible = true;
          seriesState.loader.applyTo(adjusted);
          SyncListener.getViewer(listener).notifyViews();
        }
      }
    }
    SyncListener.getViewer(listener).refreshImages();
  }

  private ImageView currentView()
  {
    // Falls back to the first view when none is selected.
    ImageView view = SyncListener.getViewer(listener).getSelectedView();
    if (view == null)
    {
      view = SyncListener.getViewer(listener).getView(0);
    }
    return view;
  }

  public final void onUpdateRequest(UpdateRequest event)
  {
  }

  private SeriesSyncHandler(SyncListener observer) { super(observer, null);
    listener = observer;
  }

  public SeriesSyncHandler(SyncListener observer, SyncHandlerAccess access)
  {
    this(observer);
  }
}
