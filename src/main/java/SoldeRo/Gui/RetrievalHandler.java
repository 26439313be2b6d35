package SoldeRo.Gui;

/**
 * Handles data retrieval status updates.
 *
 */
public interface RetrievalHandler extends RetrievalStatusListener {

  /** @return true if the user may cancel the retrieval
   */
  public boolean isUserCancellable();
}
