/*
 * Interface for a component that is handed series UIDs and referred SOP instances with a listener
 * and returns a TaskController.
 */
package DataModels.SearchFramework;

import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

public interface ReferencedImageLocator
{
	public TaskController findSeries( List seriesUids, List referredToSopInstanceList, CompositeCallListener compositeCallListener );
}
