/*
 * Cancellable load job that reports its state, progress, bytes read and total, status, label,
 * request, result and data model.
 */
package MelvaVo;

import DataModels.ObservableDataModel;

import com.syrobex.tools.lib.concurrent.Cancellable;

public interface LoadTask extends Cancellable {
   boolean isRunning();

   double getProgress();

   String getStatus();

   String getLabel();

   ObservableDataModel getDataModel();

   long getBytesRead();

   long getTotalBytes();

   RequestKind getRequest();

   TaskState getResult();

   boolean isPaused();

   boolean isDone();

   boolean isFailed();
}
