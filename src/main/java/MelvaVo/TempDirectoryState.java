package MelvaVo;

/**
 * The possible states of a TempDirectoryManager object.
 */
public final class TempDirectoryState {
  /**
   * The default state. The temporary directory is not created until it is requested.
   */
  public static final TempDirectoryState DEFAULT = new TempDirectoryState();

  /**
   * The temp directory name has been generated, and the directory created.
   */
  public static final TempDirectoryState CREATED = new TempDirectoryState();

  /**
   * The temporary directory has been destroyed.
   */
  public static final TempDirectoryState DESTROYED = new TempDirectoryState();

  /**
   * The private constructor limits states to these three instances, so they are compared with ==.
   */
  private TempDirectoryState() {
  }
}
