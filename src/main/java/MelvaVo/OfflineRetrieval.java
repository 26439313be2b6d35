/*
 * Starts retrieval of offline data for a list of data models, one task per study per data source,
 * and joins the tasks under one composite controller. Models whose data source has no connection
 * are dropped; the rest are grouped by data source and then by study instance UID, and each group
 * becomes a task created by that source's connection. A shared set of study UIDs counts
 * outstanding tasks: each task's finally handler removes its UID and the controller is finished
 * once the set is empty. retrieveSeries picks the listener, either the status-dialog path or one
 * that passes each partial success to the session's task runner.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.GuiUtilities;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Gui.RetrievalHandler;
import SoldeRo.Gui.StudyRetrieveStatus;
import SoldeRo.View.ViewSet;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public final class OfflineRetrieval
{
	public static final Transformer SERIES_OF_MODEL =
			new Transformer()
			{
				public final Object transform(Object object)
				{
					final DataModel dm = (DataModel) object;
					return (Series) dm.getProperty(PacsSearchItemFactory.SERIES_PROPERTY);
				}
			};

	/**
	 * Used by showRetrievalStatus to set each collected series to OFFLINE before the status dialog
	 * is built from them.
	 */
	private static final Closure MARK_OFFLINE =
			new Closure()
			{
				public final void execute(Object object)
				{
					final Series series = (Series) object;
					series.setStatus(Status.OFFLINE);
				}
			};

	private static final Transformer STUDY_UID_OF =
			new Transformer()
			{
				public final Object transform(Object object)
				{
					DataModel dataModel = (DataModel) object;
					return dataModel.getProperty(DicomAttribute.StudyInstanceUID);
				}
			};

	private static final Transformer IDENTITY =
			new Transformer()
			{
				public final Object transform(Object object)
				{
					return object;
				}
			};

	public static TaskController groupAndRetrieve(List models, CompositeCallListener listener)
	{
		final List viewables = CollectionUtilities.collectIgnoreNull(models, new Transformer()
								{
									public final Object transform(Object object)
									{
										final DataModel dm = (DataModel) object;
										DataSource source = (DataSource) dm.getProperty(DataSource.DATA_SOURCE_PROPERTY);
										// models whose data source has no connection are skipped
										return source.getConnection() == null ? null : object;
									}
								}
				       );
		// Builds a map from each data source to the list of its models, keyed by the data-source
		// property with each model as its own value.
		final Map map = CollectionUtilities.groupRelated(viewables, new Transformer()
				{
					public final Object transform(Object object)
					{
						final DataModel dm = (DataModel) object;
						return dm.getProperty(DataSource.DATA_SOURCE_PROPERTY);
					}
				}, new Transformer()
				{
					public final Object transform(Object object)
					{
						return object;
					}
				}
					       );
		final List tasks = new ArrayList();
		// Cancels every task in the shared list, including those retrieveGroup adds after this
		// object is built, since the list is read only when cancel runs.
		final Cancellable canceller = new Cancellable()
		{
			public final void cancel()
			{
				Cancellable task;
				for (Iterator i = tasks.iterator(); i.hasNext(); task.cancel())
				{
					task = (Cancellable) i.next();
				}
			}
		};
		final BasicCompositeTaskController controller = new BasicCompositeTaskController(canceller, listener, Invoker.EVENT_THREAD_INVOKER);
		final Set pending = new HashSet();
		// The canceller acts as a placeholder entry that keeps the set non-empty while groups are
		// being started, so a task that completes during the loop cannot empty the set and finish
		// the controller early; with two studies where the first finishes at once, the set still
		// holds the canceller and the second UID.
		pending.add(canceller);
		Map.Entry entry;
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); retrieveGroup((DataSource) entry.getKey(), (List) entry.getValue(), tasks, controller, pending))
			entry = (Map.Entry) i.next();
		// Once the placeholder is gone, an empty set means no study task is outstanding, for
		// instance when models is empty or no source had a connection, so the controller is
		// finished here instead of by a task.
		pending.remove(canceller);
		if (pending.isEmpty())
			controller.finished();

		return controller;
	}

	public static void retrieveSeries(ViewerSession session, List models, boolean showStatusDialog)
	{
		CompositeCallListener listener = showStatusDialog ? prepareRetrieval(session, models) : createPartialResultListener(session);
		groupAndRetrieve(models, listener);
	}

	/**
	 * The set, shared by every source, tracks studies still in flight. Each task's handleFinally
	 * removes its own UID, and the controller finishes when the set becomes empty.
	 */
	private static void retrieveGroup(DataSource source, List modelList, List list, BasicCompositeTaskController controller, Set set)
	{
		// Within one data source, models are grouped by study instance UID, and each group gets
		// its own task and listener.
		final Map map = CollectionUtilities.groupRelated(modelList, STUDY_UID_OF, IDENTITY);
		List value;
		String key;
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			final Map.Entry entry = (Map.Entry) iterator.next();
			value = (List) entry.getValue();
			// The UID enters the shared set before its task is created, so the entry exists before
			// that task's handlers can run.
			set.add(key = (String) entry.getKey());
			CallListener listener = createCallListener(value, set, key, controller);
			TaskStarter dc = source.getConnection();
			TaskController task = dc.createTaskController(value, listener);
			// Kept in the shared list so the composite controller's canceller can reach it.
			list.add(task);
		}
	}

	private static CallListener createCallListener(final List value, final Set set, final String uid, final BasicCompositeTaskController controller)
	{
		return new CallAdapter()
		{
			public final void handleFinally()
			{
				set.remove(uid);
				if (set.isEmpty())
					controller.finished();
			}

			public final void handleSuccess(Object result)
			{
				// Successes and exceptions are reported together with the study's model list, so
				// the composite listener receives each result alongside the group it came from.
				controller.addPartialSuccess(result, value);
			}

			public final void handleException(Exception exception)
			{
				controller.addPartialException(exception, value);
			}
		};
	}

	private static RetrievalHandler showRetrievalStatus(ViewerSession session, List list)
	{
		List series = CollectionUtilities.collectIgnoreNull(list, SERIES_OF_MODEL);
		CollectionUtils.forAllDo(series, MARK_OFFLINE);
		ViewSet viewSet = new ViewSet(series);
		StudyRetrieveStatus p = new StudyRetrieveStatus("Retrieving offline data",
														session.searchSession,
														viewSet,
														session.retriever,
														new ImageLoadView(session));
		GuiUtilities.centerWindowOnParent(getParentComponent(), p);
		p.setVisible(true);
		p.updateRetrievalStatus();
		// The same dialog is registered as the retriever's retrieval handler and then returned.
		session.retriever.registerRetrievalHandler(p);
		return p;
	}

	private static CompositeCallListener prepareRetrieval(ViewerSession session, List models)
	{
		RetrievalHandler retrievalHandler = showRetrievalStatus(session, models);
		return new CompositeCallAdapter();
	}

	private static CompositeCallListener createPartialResultListener(final ViewerSession session)
	{
		return new CompositeCallAdapter()
		{
			public final void handlePartialSuccess(Object list, Object result)
			{
				session.taskRunner.storeSeries((List) list, 0);
			}


			public final void handlePartialException(Exception exception, Object list)
			{
				DebugLog.exception("Unexpected exception", exception);
			}
		};
	}

	private static Component getParentComponent()
	{
		// Returns null when no viewer session is registered.
		ViewerSession session = ViewerRegistry.getInstance().getMostRecentViewer();
		return session == null ? null : session.getMainWindow();
	}
}
