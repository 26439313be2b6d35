package SoldeRo.Gui;

/**
 * Notified when the retrieval status changes.
 *
 */
public interface RetrievalStatusListener {
  /**
   * Called whenever the retrieval status changes. It carries no arguments, so the listener reads
   * the current state itself.
   */
  public void updateRetrievalStatus();
}
