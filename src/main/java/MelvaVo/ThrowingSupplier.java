/*
 * Supplies a SeriesProcessor through a get method that may throw any exception.
 */
package MelvaVo;

public interface ThrowingSupplier {

    public SeriesProcessor get() throws Exception;
}
