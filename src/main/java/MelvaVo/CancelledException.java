/*
 * Unchecked exception, with no message, that ends an operation once cancellation has been
 * requested; SeriesUploadWorker throws it from its cancel checks.
 */
package MelvaVo;

public final class CancelledException extends RuntimeException
{

  public CancelledException()
  {
  }

}
