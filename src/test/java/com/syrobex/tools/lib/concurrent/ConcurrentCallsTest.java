/*
 * Exercises the call machinery through JUnit. Each test starts work with
 * CallableUtilities.execute, AsynchronousCallableExecutor.doAllFunctions or TaskControllerHelper,
 * always with Invoker.SYNCHRONOUS_INVOKER. A Recorder captures what the listener hears, and the
 * test checks both the controller's get and the exact order of events. Recorder.awaitFinally waits
 * for handleFinally before the assertions run, so the checks hold whichever thread calls the
 * listener. The later helper wraps a fixed value, or throws it when the value is an exception, as
 * an AsynchronousCallable for the bundle and chain tests.
 */
package com.syrobex.tools.lib.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The call and listener machinery that the viewer's searches, loads and exports run on. */
public class ConcurrentCallsTest {

    /** Records the outcome a CallListener hears. */
    static class Recorder extends CallAdapter {
        /**
         * Event names in the order heard; the tests compare this list with exact lists, so an
         * extra or reordered callback fails them.
         */
        final List events = new ArrayList();
        /**
         * The last success value or exception; each later callback overwrites it.
         */
        Object result;

        public synchronized void handleSuccess(Object r) { result = r; events.add("success"); }
        public synchronized void handleException(Exception e) { result = e; events.add("exception"); }
        public synchronized void handleCancel() { events.add("cancel"); }
        /**
         * notifyAll wakes awaitFinally; all handlers hold the Recorder's monitor, so events and
         * result written on another thread are seen by the waiting test.
         */
        public synchronized void handleFinally() { events.add("finally"); notifyAll(); }

        /**
         * Waits in 100 ms steps until finally is recorded or 10000 ms pass. On timeout it returns
         * without error, and the following assertions report the failure.
         */
        synchronized void awaitFinally() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains("finally") && System.currentTimeMillis() < end) wait(100);
        }
    }

    private static AsynchronousCallable later(final Object value) {
        return new AsynchronousCallable() {
            public TaskController call(CallListener listener) {
                return CallableUtilities.execute(new Callable() {
                    public Object call() throws Exception {
                        // An Exception value is thrown rather than returned, so the same helper
                        // yields a failing call, as the second bundle of the accumulation test
                        // needs.
                        if (value instanceof Exception) throw (Exception) value;
                        return value;
                    }
                }, listener, Invoker.SYNCHRONOUS_INVOKER);
            }
        };
    }

    @Test
    public void executeReportsResultOrExceptionThenFinally() throws Exception {
        Recorder ok = new Recorder();
        TaskController controller = CallableUtilities.execute(new Callable() {
            public Object call() { return "done"; }
        }, ok, Invoker.SYNCHRONOUS_INVOKER);
        assertEquals("done", controller.get());
        ok.awaitFinally();
        assertEquals(Arrays.asList("success", "finally"), ok.events);

        Recorder failed = new Recorder();
        controller = CallableUtilities.execute(new Callable() {
            public Object call() throws Exception { throw new IllegalStateException("boom"); }
        }, failed, Invoker.SYNCHRONOUS_INVOKER);
        try {
            controller.get();
            fail();
        } catch (ExecutionException e) {
            // The failure reaches get wrapped in ExecutionException, with the thrown exception as
            // its cause.
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        failed.awaitFinally();
        assertEquals(Arrays.asList("exception", "finally"), failed.events);
    }

    @Test
    public void cancelInterruptsTheCallAndReportsCancel() throws Exception {
        Recorder recorder = new Recorder();
        TaskController controller = CallableUtilities.execute(new Callable() {
            // The long sleep keeps the call busy, so the cancel below meets a call that has not
            // finished.
            public Object call() throws Exception { Thread.sleep(60000); return null; }
        }, recorder, Invoker.SYNCHRONOUS_INVOKER);
        controller.cancel();
        recorder.awaitFinally();
        assertTrue(controller.isCancelled());
        // Only cancel and finally are expected: a cancelled call reports neither success nor
        // exception.
        assertEquals(Arrays.asList("cancel", "finally"), recorder.events);
        try {
            controller.get();
            fail();
        } catch (CancellationException expected) {
        }
    }

    @Test
    public void doAllFunctionsAccumulatesResultsAndFailuresByKey() throws Exception {
        Recorder recorder = new Recorder();
        List calls = Arrays.asList(
            new AsynchronousCallableBundle(later("a"), "first"),
            new AsynchronousCallableBundle(later(new Exception("no")), "second"),
            new AsynchronousCallableBundle(later("c"), "third"));
        // Results are read only after finally, once every bundle has reported.
        AsynchronousCallableExecutor.doAllFunctions(calls, new AccumulatingCallListener(recorder), Invoker.SYNCHRONOUS_INVOKER, 1);
        recorder.awaitFinally();
        // The accumulated result is a Map keyed by each bundle's key. The failed "second" entry is
        // counted through extractExceptions, not read as a value.
        Map results = (Map) recorder.result;
        assertEquals("a", results.get("first"));
        assertEquals("c", results.get("third"));
        // extractResults keeps the successful values in bundle order, a then c, and leaves out the
        // exception.
        assertEquals(Arrays.asList("a", "c"), AccumulatingCallListener.extractResults(results));
        assertEquals(1, AccumulatingCallListener.extractExceptions(results).size());
    }

    @Test
    public void helperChainsStepsUnderOneController() throws Exception {
        Recorder recorder = new Recorder();
        final TaskControllerHelper helper = new TaskControllerHelper(recorder, Invoker.SYNCHRONOUS_INVOKER);
        // The first step's handler starts the second step with its result, so step2 builds on
        // step1 and the helper's one controller covers both steps.
        helper.startNewTask(later("step1"), new CallAdapter() {
            public void handleSuccess(Object result) {
                helper.startNewTask(later(result + "+step2"), new CallAdapter() {
                    public void handleSuccess(Object last) {
                        // setResult gives the helper's controller its value, and the outer
                        // recorder receives the same value in handleSuccess.
                        helper.setResult(last);
                    }
                });
            }
        });
        assertEquals("step1+step2", helper.getTaskController().get());
        recorder.awaitFinally();
        assertEquals("step1+step2", recorder.result);
    }
}
