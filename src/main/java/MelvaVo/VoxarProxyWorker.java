/*
 * Runs every Voxar task on one thread that owns the VoxarProxy. Tasks taken from the work queue
 * run against a started and connected proxy with up to ten tries; each task's outcome goes into
 * its failure field and the task is then signalled. Stopping clears running and queues a stop task
 * that gets the proxy as is; once the loop ends, shutdownProxy stops a connected proxy and
 * destroys it. setCommandLine must be called before the first connection, since starting the
 * process uses its values.
 */
package MelvaVo;

import DataStructures.WorkQueue;

import StringUtilities.SplitQuoted;
import StringUtilities.StringJoin;

import com.syrobex.integration.voxar.VoxarEvents;
import com.syrobex.integration.voxar.VoxarImporter;
import com.syrobex.integration.voxar.VoxarProxy;
import com.syrobex.integration.voxar.VoxarProxyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VoxarProxyWorker extends Thread {    
    private static final int RETRY_DELAY_MS = 100;
	
	/**
	 * Both set by setCommandLine; arguments holds the joined option string passed on start.
	 */
	private String executablePath;
	private String arguments;
	
	private final VoxarEvents events;
    private final VoxarImporter importer;
    private final WorkQueue workQueue;
    
    /**
     * Touched only from run and the methods it calls, on the worker thread.
     */
    private VoxarProxy proxy;
	
	/**
	 * Set on the worker thread when run starts and cleared by requestStop from another thread;
	 * volatile so the loop sees the change.
	 */
	private volatile boolean running;
	
	/**
	 * Compared by identity in run so the stop task skips ensureConnectedProxy.
	 */
	private volatile BlockingTask stopTask;
	
    public VoxarProxyWorker(VoxarImporter importer, VoxarEvents events, WorkQueue workQueue) {
        this.proxy = null;
        
        this.workQueue = workQueue;
        this.importer = importer;
        this.events = events;
        
        Runtime runtime = Runtime.getRuntime();
        // At JVM exit, if this thread is still running, the hook queues a stop task and blocks until this thread has handled it.
        Thread shutdownThread = new Thread() {
			public void run() {
				if (VoxarProxyWorker.this.running) {
					stopWorker(VoxarProxyWorker.this);
				}
			}        	
        };
        runtime.addShutdownHook(shutdownThread);
    }

    public final void run() {
        this.running = true;
        
        while (this.running) {
            BlockingTask task = null;
            try {
                int trys = 0;
                VoxarProxyException finalException = null;
                
                task = (BlockingTask) workQueue.getWork();
                // Each try asks for a connected proxy again, so a dropped connection is restarted
                // before the retry; after ten failures, each followed by a 100 ms sleep, the last
                // exception is kept.
                while (trys < 10) {
                    finalException = null;
                    try {
                        task.execute(task == this.stopTask ? this.proxy : ensureConnectedProxy());
                        break;
                    } catch (VoxarProxyException exception) {
                        finalException = exception;
                        DebugLog.exception(task + ".performWork() failed on try " + (trys + 1), exception);
                        Thread.sleep(RETRY_DELAY_MS);
                        trys++;
                    }
                }
                if(task != null) {
                    // Null after a successful try, so the failure field also reports success.
                    task.failure = finalException;
                }
            } catch (Throwable failure) {
                if(task != null) {
                    task.failure = failure;
                }
            } finally {
                if(task != null) {
                    task.signal();
                } else {
                    DebugLog.error("Voxar3DProxyWorker.run() received null item from work queue");
                }
            }
        }
        
        shutdownProxy();
    }
	
	private void requestStop() {
		this.running = false;
		
		BlockingTask task = new BlockingTask() {
			public final void execute(VoxarProxy proxy) throws VoxarProxyException {
				if (proxy != null && proxy.isConnected()) {
					proxy.stop();
				}
			}
		};
		this.stopTask = task;
        this.workQueue.addWork(task);
        // Blocks the caller until the worker has run the stop task and signalled it.
        task.awaitSignal();
	}

    private VoxarProxy ensureConnectedProxy() throws VoxarProxyException {
        if (this.proxy == null) {
            DebugLog.trace("Creating VoxarProxy");
            this.proxy = new VoxarProxy();
            DebugLog.trace("VoxarProxy loaded, version " + this.proxy.getVersion());
        }
        if (!this.proxy.isConnected()) {
            DebugLog.trace("Starting VoxarProxy");
            this.proxy.start(this.executablePath, " " + this.arguments);
            DebugLog.trace("Connecting to VoxarProxy");
            this.proxy.connect(this.importer, this.events, 30);
        }
        return this.proxy;
    }

    private void shutdownProxy() {
        if (this.proxy == null) {
            // If our creation of the proxy failed, no need to shutdown
            return;
        }
        if (this.proxy.isConnected()) {
            DebugLog.trace("Stopping Voxar3D");
            try {
                this.proxy.stop();
            } catch (VoxarProxyException exception) {
                DebugLog.exception("Error stopping Voxar3D process", exception);
            }
        }
        DebugLog.trace("Destroying VoxarProxy");
        this.proxy.destroy();
    }
	
    /**
     * Puts the three fixed options first and drops any user option with the same prefix; for
     * example, the input /warnings=yes /foo yields /var= /inboxonstartup=no /warnings=no /foo
     * before joining.
     */
    private static String buildArguments(List args) {
    	List result = new ArrayList(args.size() + 2);
    	
    	// Add VoxAR-specific options and overrides
    	result.add("/var=");
    	result.add("/inboxonstartup=no");
    	result.add("/warnings=no");
    	
    	// Merge with user-specified command line arguments (but strip our overrides)
    	for(Iterator i = args.iterator(); i.hasNext();) {
    		String arg = (String) i.next();
    		
    		if(arg.startsWith("/var=")) { continue; }
    		else if(arg.startsWith("/inboxonstartup=")) { continue; }
    		else if(arg.startsWith("/warnings=")) { continue; }
    		else { result.add(arg); }
    	}
    	
    	String[] resultArray = (String[]) result.toArray(new String[result.size()]);
    	
    	return StringJoin.commandLineJoin(resultArray);
    }

    public final void setCommandLine(String commandLine) {
        SplitQuoted splitter = new SplitQuoted('\"');
        List args = splitter.split(commandLine);
        // The first token is taken as the executable and must exist; the rest are options.
        this.executablePath = (String) args.remove(0);
        this.arguments = buildArguments(args);
    }
    
    /**
     * Used by the shutdown hook and by other threads; returns only after the stop task has been
     * signalled.
     */
    public static void stopWorker(VoxarProxyWorker worker) {
    	worker.requestStop();    	
    }
}
