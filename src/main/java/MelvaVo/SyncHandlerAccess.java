/*
 * Empty type passed to sync handler constructors; the callers here pass null.
 */
package MelvaVo;

public final class SyncHandlerAccess
{
}
