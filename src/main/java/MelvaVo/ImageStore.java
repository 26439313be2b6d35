/*
 * Adapts one ViewStatePair to the ImageDataCache interface, so every image id shares a single
 * working state. copy wraps a copy-constructed pair, and clear and release pass through to
 * restoreSaved and syncWindowLevel.
 */
package MelvaVo;

import SolneRix.ImageId;

public final class ImageStore implements ImageDataCache
{
  private final ViewStatePair delegate;

  public ImageStore(ImageViewState initial)
  {
    this.delegate = new ViewStatePair(initial);
  }

  private ImageStore(ImageStore original)
  {
    this.delegate = new ViewStatePair(original.delegate);
  }

  public final ImageDataCache copy() {
    return new ImageStore(this);
  }

  /**
   * The id is ignored: every lookup returns the pair's working state.
   */
  public final ImageViewState getEntry(ImageId id) {
    return this.delegate.working;
  }

  public final void putEntry(ImageId id, ImageViewState settings) {
    this.delegate.setAll(settings);
  }

  public final void clear()
  {
    this.delegate.restoreSaved();
  }

  public final void release()
  {
    this.delegate.syncWindowLevel();
  }
}
