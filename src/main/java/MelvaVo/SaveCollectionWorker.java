/*
 * Submits a teaching collection through TeachingFileServices as a task bound to a viewer session,
 * then reports back to the dialog that started it. On success, the dialog's own collection is
 * refreshed from its panels and the dialog closes; on failure an error is shown and the dialog
 * stays open.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;

public final class SaveCollectionWorker extends TeachingFileTask
{
	private final TeachingCollection collection;
	private final TeachingCollectionDialog dialog;

	public SaveCollectionWorker(TeachingCollectionDialog dialog, ViewerSession session,
			TeachingCollection collection) throws ServiceException
	{
		super(session);
		this.dialog = dialog;
		this.collection = collection;
	}

	public final Object execute(TeachingFileServices tfs) throws Exception
	{
		return tfs.submitCollection(collection);
	}

	public final void handleSuccess(Object result)
	{
		dialog.populateCollection(dialog.collection);
		dialog.dispose();
	}
	public final void handleException(Exception e)
	{
		dialog.showSendError(errorMessageFor(e, "Error saving case."), e);
	}
	public final void handleCancel()
	{
	}
}
