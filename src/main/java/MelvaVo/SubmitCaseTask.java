/*
 * Background task that sends a teaching case, with its collection list and presentation states, to
 * the teaching-file service. On success the manager clears the editor and starts a new case; on
 * failure the manager logs the error and shows a send-error dialog. Cancelling does nothing.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;

import java.util.Collection;

public final class SubmitCaseTask extends TeachingFileTask {
	private final TeachingCase caseToSubmit;
	private final Collection seriesCollections;
	private final Collection presentationStates;
	private final TeachingCaseManager caseManager;

	public SubmitCaseTask(final TeachingCaseManager caseManager, final ViewerSession session, final TeachingCase caseToSubmit, final Collection seriesCollections, final Collection presentationStates) throws ServiceException {
		super(session);
		this.caseManager = caseManager;
		this.caseToSubmit = caseToSubmit;
		this.seriesCollections = seriesCollections;
		this.presentationStates = presentationStates;
	}

	@Override
	public Object execute(final TeachingFileServices teachingFileServices) throws Exception {
		return teachingFileServices.submitCase(this.caseToSubmit, this.seriesCollections, this.presentationStates);
	}

	@Override
	public void handleCancel() {
	}

	@Override
	public void handleSuccess(final Object o) {
		// resetEditor clears without asking the user, so a saved case leaves an empty editor.
		TeachingCaseManager.resetEditorOf(this.caseManager);
	}

	@Override
	public void handleException(final Exception ex) {
		// The built message reaches only the log; the dialog shows showSendError's fixed text.
		TeachingCaseManager.showSendErrorOf(this.caseManager, this.errorMessageFor(ex, "Error saving case."), ex);
	}
}
