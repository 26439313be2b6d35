/*
 * Starts report data loading for a series header. createController runs a ReportDataCallable
 * through CallableUtilities with the event-thread invoker. The given listener receives the
 * outcome, wrapped so that known failures arrive as NotificationException values carrying a
 * notification type and a code.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import Notification.NotificationType;

import DrariNix.RisDataClient.IncompatibleSchemaException;
import DrariNix.RisDataClient.RisDataException;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.IOException;

public final class ReportViewerLoader implements CallTaskFactory {

	private ViewerSession context;

	public ReportViewerLoader(ViewerSession context) {
		this.context = context;
	}

	public final TaskController createController(SeriesHeader header, CallListener job) {
		CallListener reportListener = wrapReportListener(job);
		ReportDataCallable callable = new ReportDataCallable(context, header);
		return CallableUtilities.execute(callable, reportListener, Invoker.EVENT_THREAD_INVOKER);
	}

	private CallListener wrapReportListener(CallListener notificationJob) {
		return new CallListenerWrapper(notificationJob) {

			public final void handleException(Exception exception) {
				// The checks run in order and the first match wins. IOException maps to a network
				// notification coded IV_7, and the two data-client exceptions map to protocol
				// notifications coded IV_8. Any other exception goes on unchanged.
				Exception translated = exception;
				if (exception instanceof IOException)
					translated = new NotificationException("Unable to connect to report viewer server", exception, NotificationType.NETWORK, "IV_7");
				else if (exception instanceof IncompatibleSchemaException)
					translated = new NotificationException("Incompatible schema", exception, NotificationType.PROTOCOL, "IV_8");
				else if (exception instanceof RisDataException)
					translated = new NotificationException("Error getting data from report viewer server", exception, NotificationType.PROTOCOL, "IV_8");
				mListener.handleException(translated);
			}
		};
	}
}
