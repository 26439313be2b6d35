/*
 * Receives a Bookmark result through a single callback method.
 */
package MelvaVo;

public abstract interface ResultCallback
{
  public abstract void onResult(Bookmark bookmark);
}
