/*
 * Checked exception that carries only a message string, with no cause.
 */
package MelvaVo;

public final class VersionException extends Exception
{
  public VersionException(String cause)
  {
    super(cause);
  }
}
