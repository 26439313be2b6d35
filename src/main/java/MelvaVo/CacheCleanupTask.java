/*
 * Declares a single no-argument cleanup() callback for implementing classes to supply.
 */
package MelvaVo;

public abstract interface CacheCleanupTask
{
  public abstract void cleanup();
}
