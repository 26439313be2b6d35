/*
 * Runs an asynchronous call over and over, waiting a fixed delay after each successful run before
 * starting the next one. start picks the first state, and stateTransition acts on it: the delay
 * state starts a one-shot Swing Timer, and the search state invokes the callable. MyCallListener
 * moves back to the delay state when a run succeeds, and MyTimerActionListener moves to the search
 * state when the timer fires. Only a successful run schedules another cycle. cancel sets a flag
 * that stops every later transition and also cancels the run in progress.
 */
package GuiUtilities.Worker;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A task which is run periodically at a fixed delay while it is taking place
 * i.e. the delay is between the end of a task and the start of the next task.
 * 
 */
public final class PeriodicTask implements Cancellable
{
	/**
	 * The work done in each cycle; each call is given mCallListener so that its completion feeds
	 * back into the cycle.
	 */
	private final AsynchronousCallable 		mCallable;
	private final MyCallListener 			mCallListener;
	
	//only one task can be running at a time
	private Cancellable 					mCurrentTask;

	/**
	 * Milliseconds given to the Swing Timer between a successful run and the start of the next
	 * one.
	 */
	private final int mDelay;
	/**
	 * Never reset, so once cancel is called no further timer or run is started.
	 */
	private boolean mCancel;
	
	private State mState;
	private static State SEARCH_STATE = new State("DELAY_STATE");
	private static State DELAY_STATE = new State("SEARCH_STATE");

	public PeriodicTask(final AsynchronousCallable callable, CallListener callListener, int delay)
	{
		mCallable = callable;
		mCallListener = new MyCallListener(callListener);
		mDelay = delay;
	}
	
	/**
	 * Wraps the cancellable callable so it runs through CallableUtilities.execute with the
	 * event-thread invoker.
	 */
	public PeriodicTask(final CancellableCallable cancellableCallable, CallListener callListener, int delay)
	{
		mCallListener = new MyCallListener(callListener);
		mDelay = delay;
		mCallable = new AsynchronousCallable()
		{
			@Override public TaskController call(CallListener callListener)
			{
				return CallableUtilities.execute(cancellableCallable, callListener, Invoker.EVENT_THREAD_INVOKER);
			}
		};
	}
	
	public int getDelay()
	{
		return mDelay;
	}
	
	/**
	 * @param invokeRightAway Invoke the task right away if true, otherwise wait the delay first
	 */
	public void start(boolean invokeRightAway)
	{
		// mCurrentTask is assigned only when a run actually starts, so with invokeRightAway false
		// it stays null until the first delay has elapsed.
		if(mCurrentTask != null)
		{
			throw new IllegalStateException("Periodic Searcher is already started");
		}
		stateTransition(invokeRightAway ? SEARCH_STATE : DELAY_STATE);
	}
	
	public void cancel()
	{
		// Set before cancelling because both a pending timer and a success callback go through
		// stateTransition, which checks this flag.
		mCancel = true;
		if(mCurrentTask != null)
		{
			mCurrentTask.cancel();
		}
	}
	
	private void stateTransition(State newState)
	{
		mState = newState;
		if(mCancel)
		{
			return;
		}
		
		if(mState == DELAY_STATE)
		{
			// A new timer is made for each cycle, and the Swing Timer fires its action on the
			// event dispatch thread.
			Timer timer = new Timer(mDelay, new MyTimerActionListener());
			timer.setRepeats(false);
			timer.start();
		}
		else if(mState == SEARCH_STATE)
		{
			startSearch();
		}
	}
	
	
	private void startSearch()
	{
		// Replaced on every run, so cancel reaches only the latest one.
		mCurrentTask = mCallable.call(mCallListener);
	}

	private class MyCallListener extends CallListenerWrapper
	{
		public MyCallListener(CallListener callListener)
		{
			super(callListener);
		}
		
		@Override public void handleSuccess(Object result)
		{
			// Forwarding first lets the wrapped listener see the result before the next delay is
			// scheduled; exception and cancel callbacks are not overridden, so they pass through
			// without continuing the cycle.
			super.handleSuccess(result);

			stateTransition(DELAY_STATE);
		}
	}
	
	private class MyTimerActionListener implements ActionListener
	{
		@Override public void actionPerformed(ActionEvent e)
		{
			stateTransition(SEARCH_STATE);
		}
	}
	
	/**
	 * Compared by identity only; the message is used only by toString.
	 */
	private static class State
	{
		private String mMessage;

		public State(String message)
		{
			mMessage = message;
		}
		
		@Override public String toString()
		{
			return mMessage;
		}
	}
	
}
