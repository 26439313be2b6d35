/*
 * Wraps a native library that launches, connects to and drives an external 3D viewer program, with
 * each public method forwarding to one or more native methods. The constructor loads the library
 * and builds native state, and destroy or finalization releases that state through VoxarDestroy,
 * guarded by the destroyed flag. connect opens the link and then registers the importer and events
 * callbacks. Overloads supply a default path, arguments, timeout, duplicate setting and broadcast
 * setting.
 */
package com.syrobex.integration.voxar;

/*
Proxy class to allow thick client to load and manage the voxar 3D application.
*/
public class VoxarProxy
{
    /**
     * Used by the two-argument connect as the timeout handed to VoxarConnect.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Becomes true just before VoxarDestroy runs, so native state is released at most once.
     */
    private boolean destroyed = false;

    public VoxarProxy()
    {
	//load the library.
	//This will only work if it exists within one of the directories that Java
	//looks for libraries in (typically the path.)
	System.loadLibrary("VoxarLib");
	// Must come after loadLibrary, because native methods cannot be linked until the library is
	// loaded.
	VoxarConstruct();
    }

    protected void finalize()
    {
	// Releases the native state; destroy() calls this directly, and the native state is
	// released only on the first call.
	if (!destroyed)
	{
	    destroyed = true;
	    VoxarDestroy();
	}
    }

    public void destroy()
    {
	// Going through finalize means a later garbage-collection finalize finds destroyed set and
	// does not release again.
	finalize();
    }

    native void VoxarConstruct();
    native void VoxarStart(String appPath, String args) throws VoxarProxyException;
    native void VoxarConnect(int first_chance_timeout) throws VoxarProxyException;
    native void VoxarDisconnect() throws VoxarProxyException;

    native void VoxarAdvise(VoxarImporter importer, VoxarEvents events) throws VoxarProxyException;
    native void VoxarUnAdvise();

    native void VoxarLoadImages(String[] images, boolean allowDuplicates) throws
	VoxarProxyException;
    native void VoxarClearContent(boolean broadcastOneEvent) throws VoxarProxyException;
    native void VoxarStop() throws VoxarProxyException;
    native void VoxarKill() throws VoxarProxyException;

    native boolean VoxarIsConnected();

    native String VoxarDLLVersion();
    native void VoxarDestroy();

    private static final String DEFAULT_APP_PATH = new String("Voxar3D.exe");
    private static final String DEFAULT_ARGS = new String(" /var=  /inboxonstartup=no");

    public void start(String path, String args) throws VoxarProxyException
    {
	VoxarStart(path, args);
    }

    public void start(String path) throws VoxarProxyException
    {
	start(path, DEFAULT_ARGS);
    }

    public void start() throws VoxarProxyException
    {
	start(DEFAULT_APP_PATH, DEFAULT_ARGS);
    }

    public void connect(VoxarImporter importer, VoxarEvents events, int timeout) throws
	VoxarProxyException
    {
	// When already connected, both connecting and callback registration are skipped, so a second
	// call with different importer or events does not register them.
	if (!VoxarIsConnected())
	{
	    VoxarConnect(timeout);
	    // Callbacks are registered only after VoxarConnect returns without throwing.
	    VoxarAdvise(importer, events);
	}
    }

    public void connect(VoxarImporter importer, VoxarEvents events) throws VoxarProxyException
    {
	connect(importer, events, DEFAULT_TIMEOUT);
    }

    public void loadImages(String[] images, boolean allowDuplicates) throws VoxarProxyException
    {
	VoxarLoadImages(images, allowDuplicates);
    }

    public void loadImages(String[] images) throws VoxarProxyException
    {
	// Duplicates are disallowed by default.
	loadImages(images, false);
    }

    public void clearContent(boolean broadcastOneEvent) throws VoxarProxyException
    {
	VoxarClearContent(broadcastOneEvent);
    }

    public void clearContent() throws VoxarProxyException
    {
	// By default broadcastOneEvent is false.
	clearContent(false);
    }

    public void stop() throws VoxarProxyException
    {
	VoxarStop();
    }

    public void kill() throws VoxarProxyException
    {
	VoxarKill();
    }

    public boolean isConnected()
    {
	return VoxarIsConnected();
    }

    public String getVersion()
    {
	return VoxarDLLVersion();
    }
}
