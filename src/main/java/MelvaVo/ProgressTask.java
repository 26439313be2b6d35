/*
 * Combines cancellation and progress display with setters for completion, unit counts and status
 * and detail text, plus access to a data model, a listener and the task's ActionRecord result.
 */
package MelvaVo;

import DataModels.ObservableDataModel;

import GuiUtilities.Dialog.ProgressMeter;

import com.syrobex.tools.lib.concurrent.Cancellable;

public interface ProgressTask extends Cancellable, ProgressMeter {
	public void setCompleted(boolean completed);
	public void setTotalUnits(long l);
	public void setDoneUnits(long l);
	public void setStatusText(String statusText);
	public void setDetailText(String detailText);
	public ObservableDataModel getDataModel();
	public void setIndeterminate(boolean b);
	public void setListener(TaskState state);
	public ActionRecord getResult();
}
