/*
 * Unchecked exception with no members of its own, so it has only the implicit no-argument
 * constructor.
 */
package MelvaVo;

public final class ViewerRuntimeException
    extends RuntimeException {

}
