package MelvaVo;

/**
 * Perform an action on the contents of the current selection.
 */
public interface SelectionHandler
{
  /**
   * Called with the event describing the current selection.
   */
  void handle(DataModelEvent selection);
}
