/*
 * Declares a start and stop pair for components with a run lifecycle.
 */
package MelvaVo;

public interface Startable2
{
  public abstract void start();
  public abstract void stop();
}
