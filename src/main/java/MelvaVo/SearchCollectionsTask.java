/*
 * Background task that asks the teaching-file service which collections a given case belongs to,
 * then loads the result into the case editor. execute makes the service call on the worker; its
 * return value reaches handleSuccess, which casts it to SearchResult and passes the collections to
 * the TeachingCaseManager. Each of the three outcome handlers calls the callback's onComplete, and
 * on the success and error paths it sits in finally, so the caller hears back even if applying the
 * result or showing the error throws.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import LandeNor.DebugManager;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;

import javax.swing.JOptionPane;

public final class SearchCollectionsTask extends TeachingFileTask {
	private final TeachingCase caseToSearch;
	private final CaseCallback taskCallback;
	private final TeachingCaseManager caseManager;

	public SearchCollectionsTask(final TeachingCaseManager caseManager, final ViewerSession session, final TeachingCase caseToSearch, final CaseCallback taskCallback) throws ServiceException {
		super(session);
		this.caseManager = caseManager;
		this.caseToSearch = caseToSearch;
		this.taskCallback = taskCallback;
	}

	@Override
	public Object execute(final TeachingFileServices teachingFileServices) throws Exception {
		return teachingFileServices.searchCollectionsForCase(this.caseToSearch);
	}

	@Override
	public void handleCancel() {
		// Cancelling loads nothing, but completion is still signalled.
		this.taskCallback.onComplete();
	}

	@Override
	public void handleSuccess(final Object o) {
		try {
			final SearchResult searchResult = (SearchResult) o;
			TeachingCaseManager.applyCollectionsOf(this.caseManager, this.caseToSearch, searchResult.getCollections());
		} finally {
			this.taskCallback.onComplete();
		}
	}

	@Override
	public void handleException(final Exception ex) {
		try {
			final String errorMessageFor = this.errorMessageFor(ex, "Error searching for teaching case's associated collections.");
			DebugManager.getDefault().printException(errorMessageFor, ex);
			// The error dialog is parented on the manager's editor context.
			MultiMonitorOptionDialog.showConfirmDialog(TeachingCaseManager.getEditorModel(this.caseManager), errorMessageFor, "Error Searching Teaching Files", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} finally {
			this.taskCallback.onComplete();
		}
	}
}
