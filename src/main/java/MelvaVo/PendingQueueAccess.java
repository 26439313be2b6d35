/*
 * Empty class taken as an unused argument by the PendingQueue and SeriesEntry constructors.
 */
package MelvaVo;

public final class PendingQueueAccess {
}
