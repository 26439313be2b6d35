package Notification;

import DataStructures.WorkQueue;

import ObdaTra.HttpClient;
import ObdaTra.UriBuilder;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A thread that processes notifications and sends them to a remote
 * Web service.
 * 
 */
class RemoteNotificationWorker extends Thread {

	private static final String 
		SERVLET_PATH = "/Notification/Notification.NotifierServlet";
	
    private static volatile int mThreadCount = 0;  // number of RemoteNotifier threads
	
	private URL mUrl;
    
    private WorkQueue mQueue;
	
	/**
	 * Constructs a new worker that accepts work from the queue and executes it.
	 * The Web service executes at the given URL.
	 * 
     */
	public RemoteNotificationWorker(URL serviceRoot, WorkQueue queue) {
	    
		// The counter is volatile but the ++ is not atomic, so concurrently created workers may
		// share a number; it only affects thread names.
		super("RemoteNotifier-" + mThreadCount++ + ":" + serviceRoot);
		// Daemon status lets the JVM exit without closing the queue, dropping any notifications
		// still queued.
		setDaemon(true);  // dies with the JVM
		
		// only http and https are accepted
		String scheme = serviceRoot.getProtocol();
		if (!"http".equals(scheme) && !"https".equals(scheme))
			throw new IllegalArgumentException("invalid URL: must be http or https: " + serviceRoot);
		
		try { 
			// SERVLET_PATH starts with "/", so it replaces any path on serviceRoot; only the
			// scheme, host and port are kept.
			mUrl = new URL(serviceRoot, SERVLET_PATH);
		}
		catch(MalformedURLException e) {
			// Wrapped as an unchecked exception so the constructor does not have to declare
			// MalformedURLException.
			throw new IllegalStateException(e.toString());
		}
		
		mQueue = queue;
	}
	
	public void run() {
		while (true) {
		    // Blocks until work arrives; the shutdown marker from close() is the only way out of
		    // the loop.
		    Object o = mQueue.getWork();
		    if (o == WorkQueue.SHUTDOWN_CONSUMER)
		        break;
		    try {
	        	postNotificationHttp((Notification)o);
	        }
		    catch (Exception e) {
		        DebugManager.getDefault().printException("Error sending notification to " +
		                mUrl, e);
		    }
		}
	}
	
	/**
     * Sends the specified notification to the web service as POST parameters.	
     */
	private void postNotificationHttp(Notification n) {
	    UriBuilder uriBuilder = new UriBuilder();
	    uriBuilder.addParameter("description", n.getDescription());
	    uriBuilder.addParameter("subsystem", n.getSubsystem());
	    uriBuilder.addParameter("severity", n.getSeverity().getName());
	    uriBuilder.addParameter("type", n.getNotificationType().getName());
	    uriBuilder.addParameter("notificationid", n.getNotificationId());
        // "identifier" is sent the subsystem value, the same as "subsystem".
        uriBuilder.addParameter("identifier", n.getSubsystem());
        uriBuilder.addParameter("pacsversion", n.getPacsVersion());
        uriBuilder.addParameter("applicationversion", n.getAppVersion());
        postHttp(uriBuilder);
	}
	
	private void postHttp(UriBuilder uriBuilder)  {
	    
	    Debug dbg = DebugManager.getDefault();
		String postParams = uriBuilder.getQuery();  // get parameter string
        
        try {
            String response = HttpClient.sendPostRequest(mUrl, postParams);
            // The exact text "OK" counts as success; any other body is only logged, and the
            // notification is not retried.
            if (response.equals("OK"))
                dbg.printTrace("Notification successfully sent");
            else
                dbg.printWarning("Notification failed: server response = " + response);
        }
        catch (IOException e) {
            dbg.printException("Error sending remote notification to " + mUrl, e);
        }
	}
}
