/*
 * Keeps a private Counter that acquire copies from the shared owner; isLocked reports whether the
 * two now differ.
 */
package MelvaVo;

public final class LockHolder
{
  private final Counter owner;
  private Counter lock;

  public LockHolder( Counter counter )
  {
    this.owner = counter;
    this.lock = new Counter( true );
  }

  public final void acquire()
  {
    this.lock.copyFrom( this.owner );
  }

  public final boolean isLocked()
  {
    return this.lock.differsFrom( this.owner );
  }
}
