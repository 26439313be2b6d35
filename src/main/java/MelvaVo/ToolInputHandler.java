package MelvaVo;

import java.awt.Cursor;

/**
 * Handler for input applied to annotations.
 */
public interface ToolInputHandler {

  /**
   * Determine which handle of the annotation corresponds to the given point.
   * 
   * @param point
   *          point to test
   * @param tolerance
   *          the tolerance of the test in image coordinates
   * @return the handle that matches <em>point</em>
   */
  HandleType findHandle(Coordinate4D point, double tolerance);

  /**
   * Respond to a click event on the given point.
   * 
   * @param point
   *          mouse location
   */
  void clickAt(Coordinate4D point);

  /**
   * Get the cursor to use for the given handle.
   * 
   * @param index
   *          the handle to get the cursor for
   * @param point
   *          the current mouse location
   * @param mapper
   *          the view to get the cursor into
   * @return an appropriate cursor
   */
  Cursor getCursor(HandleType index, Coordinate4D point,
      ImageViewTransform mapper);
}
