package MelvaVo;

import GuiUtilities.Event.EventListener;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a listener for a {@link SeriesView} with the broadcaster of its
 * viewing area while the view is interactive.
 */
public final class ViewerEventBinder implements TaskCallback
{
  /** The viewer parenting this object. */
  private final SeriesView view;

  /** Listens to ViewingArea broadcasters. */
  private EventListener listener;

  /** True if the listeners are to be registered on refresh. */
  private boolean enabled;

  public ViewerEventBinder(SeriesView holders, boolean isInteractive)
  {
    this.view = holders;
    this.enabled = isInteractive;
  }

  /**
   * Moves from the given slot back to the first view with an available image
   * (or slot 0), then forward to the next view with an available image, and
   * returns the distance of that slot from i plus one, never less than 0.
   */
  public final int computeOffset(int i, int offset)
  {
    // A negative offset always gives 0, whatever the views hold.
    if (offset < 0)
      return 0;

    int j = offset;
    // j stops at 0 even when slot 0 has no image, then the forward scan may carry it up to the
    // component count.
    while (j > 0 && !view.getView(j).getDisplayState().isImageAvailable())
      j--;

    while (j < view.getComponentCount()
        && !view.getView(j).getDisplayState().isImageAvailable())
      j++;

    // E.g. i=2 and a first available image at slot 5 give 4; a result below 0 is clamped to 0.
    return Math.max(0, j - i + 1);
  }

  /** Disables the holders of the view. */
  public final void reset()
  {
    this.view.setHoldersEnabled(false);
  }

  /**
   * Returns the image IDs shown by the views whose holder is the given
   * prefetcher.
   */
  public final List findMatching(ImagePrefetcher ft)
  {
    int l = this.view.getViewCount();
    List images = new ArrayList(l);

    for (int i = 0; i < l; i++) {
      ImageView viewer = this.view.getView(i);
      ImageId image = viewer.getImageIdIfLoaded();
      // Views without a loaded image are skipped, and comparison is by identity with the given
      // prefetcher.
      if (image != null && this.view.getHolderOf(viewer) == ft)
        images.add(image);
    }

    return images;
  }

  /** Removes the listener and nulls it out. */
  public final void close()
  {
    removeListeners();
  }

  /** Registers the listeners if this binder is enabled. */
  public final void refresh()
  {
    if (enabled)
      addListeners();
  }

  /** Removes local listeners from the parent broadcaster. */
  private void removeListeners()
  {
    ViewingArea viewport = view.parentPanel;
    // Nothing is done when there is no parent panel or nothing registered; afterwards the listener
    // is null, so a second call does nothing.
    if (viewport == null || listener == null)
      return;
    viewport.context.removeEventListener(
        listenerTypeA == null ? (listenerTypeA = loadClass("MelvaVo.ValueChangeEvent"))
            : listenerTypeA, listener);
    viewport.context.removeEventListener(
        listenerTypeB == null ? (listenerTypeB = loadClass("MelvaVo.Cursor3DMoveEvent"))
            : listenerTypeB, listener);
    viewport.context.removeEventListener(
        listenerTypeC == null ? (listenerTypeC = loadClass("MelvaVo.UpdateRequest"))
            : listenerTypeC, listener);
    listener = null;
  }

  /** Hook up local listeners to the parent broadcaster. */
  private void addListeners()
  {
    // Removing first keeps a repeated refresh from leaving more than one listener registered.
    removeListeners();
    this.listener = new SyncListener(view);
    final ViewingArea v = view.parentPanel;
    // The three listener types are loaded lazily on first use and shared by all instances through
    // the static fields.
    v.context.addEventListener(
        listenerTypeA == null ? (listenerTypeA = loadClass("MelvaVo.ValueChangeEvent"))
            : listenerTypeA, listener);
    v.context.addEventListener(
        listenerTypeB == null ? (listenerTypeB = loadClass("MelvaVo.Cursor3DMoveEvent"))
            : listenerTypeB, listener);
    v.context.addEventListener(
        listenerTypeC == null ? (listenerTypeC = loadClass("MelvaVo.UpdateRequest"))
            : listenerTypeC, listener);
  }

  private static Class loadClass(String s)
  {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // A missing listener class is raised as an Error, keeping the ClassNotFoundException as its
      // cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  public static Class listenerTypeA;
  public static Class listenerTypeB;
  public static Class listenerTypeC;
}
