/*
 * Callback that receives an action record together with its task property.
 */
package MelvaVo;

public interface ResultHandler
{
  public void handle(ActionRecord action, TaskProperty taskProperty);
}
