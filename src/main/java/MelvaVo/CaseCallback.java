/*
 * Callback interface with one no-argument hook, passed to editCase.
 */
package MelvaVo;

public interface CaseCallback
{
  public abstract void onComplete();
}
