/*
 * Invoked by PacsSendWorker.send when a send finishes. The implementation has to check for itself
 * whether the upload succeeded.
 */
package MelvaVo;

public interface SeriesSendFinishedCallback {
    void onFinished();
}
