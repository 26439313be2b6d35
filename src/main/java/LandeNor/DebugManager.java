package LandeNor;

public class DebugManager 
{
    /**
     * This is created at class load and prints every key to stdout until replaced.
     */
    private static Debug mGlobalDefault = new Debug("UNKNOWN", "stdout", "ALL");  // fatal errors should go to stdout, by default
    /**
     * The per-thread value takes priority over the global one in getDefault.
     */
    private static ThreadLocal mThreadDefault = new ThreadLocal();
    private DebugManager() {}

    /** 
     *	Sets the global default debugger which will be used in case 
     *	there is no per thread default
     */
    public static void setGlobalDefault(Debug deb) 
    { mGlobalDefault = deb; }

    /**
     *	Gets the global default debugger. It will be null
     *	if there isn't one
     */
    public static Debug getGlobalDefault() 
    { return mGlobalDefault; }

    /**
       Closes the global (not per thread) Debug object.
       You probably shouldn't use this method unless you want to do a main.
       In otherwise, there are no guarantees the GC
       will invoke a finalize on this object, as it is typically a static member
       and will remain referenced always.
       That would mean you might lose stuff if you don't call
       this explicitly.
    */
    public static void closeGlobalDefault()
    {
	// Throws NullPointerException if called twice, because the field is set to null after the
	// first call.
	mGlobalDefault.close();
	// After this, getDefault returns null unless a thread default or a second default exists.
	mGlobalDefault= null;
    }
    
    /** 
     *	Sets the per thread default to the given value
     */
    public static void setDefault(Debug deb) 
    { mThreadDefault.set(deb); }

    /**
       Closes the per thread Debug object.
       This should be called at the end of your
       thread run() method, since the GC
       will not invoke a finalize on this object on a
       suspended thread.
       Read no further if you have not previously
       called setDefault(Debug).

       This is quite lightweight; it doesn't call System.gc()
       or anything like that, 
       so calling this once when you need it should be all right.

       However, you do not need to call this
       if DebugManager.setDefault wasn't used for the given thread.
       The thread-local variable will go away once the thread's run()
       method has gone away, and a finalize will be called on the
       Debug object.

    */
    public static void closeDefault() 
    {
	Debug debug= (Debug)mThreadDefault.get();
	if (debug!=null) {
	    debug.close();
	    // The slot is cleared so that getDefault falls back to the global default and does not
	    // return a closed object.
	    mThreadDefault.set(null);
	}
    }
    
    /**
     *	Returns the default debugger. First checking 
     *	the per thread default and then the global one. 
     */
    public static Debug getDefault() 
    { return getDefault(null); }

    /**
     *	Returns the default debugger. First per thread default then
     *	the supplied default and then the global default. This can be null.
     */
    public static Debug getDefault(Debug secondDefault) 
    { 
	// This can be null
	Debug threadDefault = (Debug)mThreadDefault.get();
	if (threadDefault != null)
	    return threadDefault;
	
	if (secondDefault != null)
	    return secondDefault;
	
	// This can be null after closeGlobalDefault or setGlobalDefault(null).
	return mGlobalDefault;
	
    }

    /** 
     *	This is only for optimization so that Debug objects are not created
     *	unless some debugger is set
     */
    public static boolean isDefaultSet()
    {
	// Only the per-thread value is checked. The global default is not considered here.
	if (mThreadDefault.get() != null)
	    return true;
	return false;
    }
}
