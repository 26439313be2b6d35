/*
 * Mirrors outgoing series rows from the local store into send tasks in a request registry, with
 * one task per creation date. start() fires refresh() at once and then every 10 seconds on a Swing
 * timer. Each refresh cancels the previous one, reads all outgoing series through the executor and
 * hands the list to updateEntries on the event thread. updateEntries groups series by creation
 * date, reuses or registers a task per date, and derives its status from the group's states.
 * Removing or cancelling a send task in the registry deletes or cancels the matching store rows
 * through the same executor.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public final class SeriesMonitor {

	public static final boolean ENABLED = true;

	private static final int REFRESH_INTERVAL_MS = 10 * 1000;

	private static final RequestKind SEND_ACTION = new RequestKind("Send to", "Send");
	private static final DecimalFormat COUNT_FORMAT = new DecimalFormat("0");

	static {
		COUNT_FORMAT.setDecimalSeparatorAlwaysShown(false);
	}

	private final RequestRegistry model;
	private TaskController refreshTask;
	private Timer refreshTimer;
	private Map seriesByDate = new HashMap();
	private final Executor executor;

	public SeriesMonitor(final RequestRegistry model) {
		this.model = model;

		// Every store read and write in this class goes through this one executor, which is built
		// with a bound of 1.
		executor = new BoundedExecutor(1, CallableUtilities.getDefaultThreadCache());

		this.model.addListener(new DataCallback() {
			public final void onItem(final TaskProperty property) {
			}

			public final void onBatch(final List properties) {
			}

			// Only removals are acted on; added tasks and single-item or batch notifications are
			// ignored.
			public final void onPair(final List added, final List removed) {
				removeSeries(removed);
			}
		});
	}

	public final void start() {
		// Stopping first keeps a repeated start() from leaving a second timer running.
		stop();
		refreshTimer = new Timer(REFRESH_INTERVAL_MS, new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				refresh();
			}
		});

		// Coalescing folds missed ticks into one, and the zero initial delay makes the first
		// refresh run immediately.
		refreshTimer.setCoalesce(true);
		refreshTimer.setRepeats(true);
		refreshTimer.setInitialDelay(0);
		refreshTimer.start();
	}

	public final void stop() {
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		cancelRefresh();
	}

	public final void refresh() {
		cancelRefresh();
		final RefreshCallback callback = new RefreshCallback("Unexpected exception while updating the task list") {
			public final void handleSuccess(final Object result) {
				final List entries = (List) result;
				updateEntries(entries);
			}
		};
		refreshTask = CallableUtilities.execute(
				new CancellableCallable() {

					public volatile boolean cancelled = false;

					public final Object call() throws Exception {
						// The flag is checked only before the store is read, so a cancel stops a
						// refresh that has not started yet but not a read in progress.
						if (cancelled) {
							throw new CancellationException();
						}
						final OutgoingSeriesStore ostore = new OutgoingSeriesStore();
						return ostore.getAllSeries();
					}
					
					public final void cancel() {
						cancelled = true;
					}
					
				}, 
				callback, 
				Invoker.EVENT_THREAD_INVOKER, 
				executor);
	}

	private void removeSeries(final List added) {
		// ACTION_FILTER maps non-send records to null, so only SEND_ACTION tasks are untracked and
		// deleted.
		final List removed = CollectionUtilities.collectIgnoreNull(added, ACTION_FILTER);
		for (final Iterator iter = removed.iterator(); iter.hasNext();) {
			final LoadTask p = (LoadTask) iter.next();
			// The key is rebuilt from getBytesRead; Date equality compares milliseconds, so it
			// must match the creation date used as the map key.
			seriesByDate.remove(new Date(p.getBytesRead()));
		}

		deleteSeries(removed);
	}

	private void deleteSeries(final List entries) {
		runDatabaseTask(
				new Callable() {
					public final Object call() throws Exception {
						final OutgoingSeriesStore ostore = new OutgoingSeriesStore();
						for (final Iterator iter = entries.iterator(); iter.hasNext();) {
							final LoadTask p = (LoadTask) iter.next();
							try {
								ostore.deleteSeriesBefore(new Date(p.getBytesRead()));
							} catch (LocalDatabaseException e) {
								DebugLog.error("Error communicating with database while trying to delete a series by date.");
							}
						}
						return null;
					}
				}, 
				"Error deleting outgoing series entry");
		// Cancels the current refresh after queuing the delete; the timer's next tick starts a new
		// read.
		cancelRefresh();
	}

	private void updateEntries(final List series) {

		// Keys are creation dates and each value is the list of series created at that date, since
		// the value transformer returns the series unchanged.
		final Map grouped = CollectionUtilities.groupRelated(
				series, 
				new Transformer() {
					public final Object transform(final Object object) {
						return ((OutgoingSeries) object).getCreatedOn();
					}
				}, 
				new Transformer() {
					public final Object transform(final Object object) {
						return object;
					}
				});

		// A fresh map replaces seriesByDate at the end, so dates missing from this read stop being
		// tracked here, although their tasks stay registered.
		final Map updated = new HashMap();
		final Closure closure = new Closure() {
			public final void execute(final Object object) {
				final Date date = (Date) object;
				// Reuses the task already tracked for this date; only a date not seen before
				// registers a new task.
				ProgressTask task = (ProgressTask) updated.get(date);
				if (task == null) {
					task = (ProgressTask) seriesByDate.get(date);
				}
				if (task == null) {
					task = getOrCreateEntry(date);
				}
				updateEntry((List) grouped.get(object), task);
				updated.put(date, task);
			}
		};
		CollectionUtils.forAllDo(grouped.keySet(), closure);
		seriesByDate = updated;
	}

	private void updateEntry(final List series, final ProgressTask task) {
		// A cancelled task is left as it is, so later reads do not revive it.
		if (task.getResult().isCancelled()) {
			return;
		}

		final int countCompleted = countCompleted(series);
		final long lastUpdated = latestUpdate(series, task);
		// The group is never empty, because each date key came from at least one series.
		final String name = ((OutgoingSeries) series.get(0)).getAeInfo().getAeTitle();

		// Done units hold the latest update time in milliseconds, not a count.
		task.setDoneUnits(lastUpdated);
		task.setDetailText(series.size() + " series");
		task.setIndeterminate(false);
		task.getDataModel().setProperty(QueueManagerFrame.AE_TITLE.modelProperty, name);
		updateDisplay(task, summarizeState(series), countCompleted, series);
	}

	/**
	 * Takes the maximum of the task's stored last-updated time and every series' time. Example:
	 * task 1000 and series 900 and 1500 give 1500.
	 */
	private static long latestUpdate(final List series, final ProgressTask task) {
		long lastUpdated = task.getResult().getLastUpdated();
		for (final Iterator iter = series.iterator(); iter.hasNext();) {
			final OutgoingSeries entry = (OutgoingSeries) iter.next();
			lastUpdated = Math.max(lastUpdated, entry.getLastUpdated().getTime());
		}
		return lastUpdated;
	}

	/**
	 * FAILED and SENT both count as completed. Example: SENT, FAILED and PENDING give 2.
	 */
	private static int countCompleted(final List series) {
		int countCompleted = 0;
		for (final Iterator iter = series.iterator(); iter.hasNext();) {
			final OutgoingSeries entry = (OutgoingSeries) iter.next();
			if (entry.getState() == OutgoingSeries.FAILED || entry.getState() == OutgoingSeries.SENT) {
				++countCompleted;
			}
		}
		return countCompleted;
	}

	/**
	 * The first CANCELED, SENDING or IMPORTING series in list order wins outright. Otherwise,
	 * pending mixed with failed or sent gives SENDING, pending alone gives PENDING, and any
	 * failure beats sent. Examples: [SENT, PENDING] gives SENDING and [SENT, FAILED] gives FAILED.
	 * A list with none of these states gives IMPORTING.
	 */
	private static SendState summarizeState(final List series) {
		boolean pending = false;
		boolean failed = false;
		boolean sent = false;
		for (final Iterator iter = series.iterator(); iter.hasNext();) {
			final OutgoingSeries entry = (OutgoingSeries) iter.next();

			if (entry.getState() == OutgoingSeries.CANCELED) {
				return OutgoingSeries.CANCELED;
			}
			if (entry.getState() == OutgoingSeries.SENDING) {
				return OutgoingSeries.SENDING;
			}
			if (entry.getState() == OutgoingSeries.IMPORTING) {
				return OutgoingSeries.IMPORTING;
			}
			if (entry.getState() == OutgoingSeries.PENDING) {
				pending = true;
			}
			if (entry.getState() == OutgoingSeries.FAILED) {
				failed = true;
			}
			if (entry.getState() == OutgoingSeries.SENT) {
				sent = true;
			}
		}

		if (pending && (failed || sent)) {
			return OutgoingSeries.SENDING;
		}
		if (pending) {
			return OutgoingSeries.PENDING;
		}
		if (failed) {
			return OutgoingSeries.FAILED;
		}
		if (sent) {
			return OutgoingSeries.SENT;
		}
		return OutgoingSeries.IMPORTING;
	}

	private void updateDisplay(
			final ProgressTask task, 
			final SendState summaryState, 
			final int countCompleted, 
			final List series) {

		final int countTotal = series.size();
		if (summaryState == OutgoingSeries.PENDING) {
			task.setStatusText("Pending");
			task.setListener(TaskState.PENDING);
		} else if (summaryState == OutgoingSeries.SENT) {
			task.setStatusText(countCompleted + "/" + countTotal + " Series");
			// Example: 3 of 4 completed advances the meter to 0.75; countTotal is non-zero because
			// the group is non-empty.
			task.advanceMeter(countCompleted / (double) countTotal);
			task.setIndeterminate(true);
			task.setDetailText(countTotal + " series sent successfully");
			task.setCompleted(true);
			task.setListener(TaskState.DONE);
		} else if (summaryState == OutgoingSeries.FAILED) {
			final Predicate predicate = new Predicate() {
				public final boolean evaluate(final Object object) {
					final OutgoingSeries entry = (OutgoingSeries) object;
					return entry.getState() == OutgoingSeries.FAILED;
				}
			};
			// Filtering a copy leaves the series list unchanged, since CollectionUtils.filter
			// removes elements from the collection it is given.
			final Collection entries = new HashSet(series);
			CollectionUtils.filter(entries, predicate);

			final int countFailed = entries.size();

			task.setStatusText("Errors");
			task.setDetailText(countFailed + " series had errors, " + (countTotal - countFailed)
					+ " completed successfully");
			task.setCompleted(true);
			task.setListener(TaskState.DONE);
		} else if (summaryState == OutgoingSeries.SENDING) {
			task.setStatusText(countCompleted + "/" + countTotal + " Series");
			task.advanceMeter(countCompleted / (double) countTotal);
			task.setIndeterminate(true);
			task.setListener(TaskState.ACTIVE);
		} else if (summaryState == OutgoingSeries.CANCELED) {
			task.cancel();
			markCancelled(task);
		} else if (summaryState == OutgoingSeries.IMPORTING) {
			task.setListener(TaskState.ACTIVE);
			task.setStatusText("Importing");
			task.setIndeterminate(false);
		} else {
			task.setStatusText(summaryState.getName());
			task.setIndeterminate(false);
			DebugLog.trace("Unknown state: " + summaryState.getName());
		}
	}

	private static void markCancelled(final ProgressTask task) {
		task.setCompleted(true);
		task.setListener(TaskState.CANCELLED);
	}

	private ProgressTask getOrCreateEntry(final Date date) {
		final Cancellable cancellable = new Cancellable() {
			// The captured date is the key for both the store cancel call and the task lookup.
			private final Date dateKey = date;

			public final void cancel() {

				final Callable callable = new Callable() {
					public final Object call() throws Exception {
						final OutgoingSeriesStore ostore = new OutgoingSeriesStore();
						ostore.cancelPendingSeries(dateKey);
						return null;
					}
				};

				// Looks up the current map when the cancel happens, because each refresh replaces
				// seriesByDate.
				final ProgressTask task = (ProgressTask) seriesByDate.get(dateKey);
				if (task != null) {
					markCancelled(task);
				}
				runDatabaseTask(callable, "Error cancelling outgoing series entry");
				cancelRefresh();
			}
		};
		final ProgressTask entry = model.register(SEND_ACTION, cancellable);
		// Total units carry the creation date in milliseconds.
		entry.setTotalUnits(date.getTime());
		return entry;
	}

	private void runDatabaseTask(final Callable callable, final String errorMessage) {
		CallableUtilities.execute(
				callable, 
				new CallAdapter() {

					private final String message = errorMessage;

					// Store task failures are only logged with the given message.
					public void handleException(final Exception e) {
						DebugLog.exception(message, e);
					}
				}, 
				Invoker.EVENT_THREAD_INVOKER, 
				executor);
	}

	private void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
	}

	/**
	 * Passes through records whose action equals SEND_ACTION and returns null for all others.
	 */
	private static final Transformer ACTION_FILTER = new Transformer() {
		public final Object transform(final Object object) {
			final ActionRecord record = (ActionRecord) object;
			if (record.getAction().equals(SEND_ACTION)) {
				return object;
			}
			return null;
		}
	};
	
}
