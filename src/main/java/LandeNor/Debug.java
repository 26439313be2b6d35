package LandeNor;

import DataStructures.Pair;

import FileUtilities.FileNaming;
import FileUtilities.FileOperations;

import StringUtilities.PrintfFormat;
import StringUtilities.StringSplit;
import StringUtilities.ToString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gnu.posix.PFile;
import org.gnu.posix.StatInfo;

/**
   A debugging class which allows printing arbitrary text for a particular
   debug key into multiple files or "stdout".  Your programs will have
   debugging statements which print arbitrary strings with a given debugging
   key, for example:

   <pre>
     ...
     println("This is interesting stuff");
     println("And more");
     ...
   </pre>

   <p>These strings will be printed based on whether the key used when printing
   coincides with the one(s) used when the Debug object was initialized.  This
   allows you to turn debugging info on and off without having to delete the
   code.  It is also possible to exclude keys instead of usng them only.
   By making the strings very descriptive, it becomes easy to have several
   different debugging levels in your program, as explained below.</p>

   <p>For example, suppose you want to use some debugging scheme that prints
   convey different amounts of information.  One option is to use levels like
   ERROR < WARNING < INFO < DETAILED.  To achieve this filtering of messages,
   you use one or more debugging objects (maybe in different files), and
   choose whichz keys to accept.</p>

   <p>You use code like the following in the initialization code...</p>

   <pre>
     DebugManager.setGlobalDefault(new Debug("microbenchAgg",...path...));
     DebugManager.getGlobalDefault().resetKeys("ERROR|WARNING");
  </pre>

  <p>... and then anywhere in you code you use</p>

  <pre>
     Debug deb=DebugManager.getDefault();
     deb.print("ERROR", getSomeErrorMessage());
  </pre>

  <p>if you need a more error (an error that should always be printed).</p>

  <p> If you write a routine issues lots of debug statements for a rarely used
  key (e.g., DETAILED) and it won't help as much with other ones (e.g.,
  ERROR), you should get a profiler to check the cost of the print calls and
  check if it's best to move them to the thinner key, or put a "guard" call:
  e.g. <code>if (deb.isKeyAccepted("DETAILED")) { ... }</code> like in:</p>

  <pre>
     Debug deb=DebugManager.getDefault(); // dont' just use DebugManager (it's slow)
     if (!deb.isKeyAccepted("DETAILED")) return null;
               .... heavy processing here...
     deb.print("DETAILED", heavy computation here);
  </pre>
*/

public class Debug 
{
    private static final SimpleDateFormat mDateFormatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Accepted keys. The entry "ALL" accepts every key except those listed in mExceptions.
     */
    private Set mDebugHash = new HashSet();
    /**
     * Keys given with a leading '-' are stored here without the dash. They suppress a key even
     * under "ALL" or "ALWAYS".
     */
    private Set mExceptions = new HashSet();  // exceptions to some keys
    private String mHostName;
    private String mComponentName;
    private String mFilename = "";
    private PrintWriter mPrintWriter;
    /**
     * Only regular files are stat'ed, size-checked and closed. The stdout writer is never closed.
     */
    private boolean mIsRegularFile; // true=regular file, false="stdout"
    private long mCriticalSizeInBytes;
    private boolean mMoveCurrentExistingFile = true;
    private Map mTimers = new HashMap();
    private Date mProfileTimestamp = null;
    /**
     * Holds the stat from the last open or check. It is null for stdout and when the native stat
     * library is unavailable, and in that case the file is never reopened after a rename.
     */
    private StatInfo mOldStat; // by stat ATTENTION could be null

    /**
     * Used as the default limit. Once a regular file grows past this many bytes, printMessage
     * returns false and writes nothing.
     */
    private static final long mCRITICAL_SIZE=1596700000L; ///~1.6GB
    private static final String mErrorSeparator = "*************************";
    private static final PrintfFormat mSecondsTrimmedFormat=
	new PrintfFormat("%.3f");

    /**
     * Cleared for the whole process the first time PFile cannot be loaded, so later stat calls
     * skip straight to returning null.
     */
    private static boolean mHaveJPosix=true;

    public Debug()
    {
	mCriticalSizeInBytes= mCRITICAL_SIZE;

	try {
	    mHostName = InetAddress.getLocalHost ().getHostName();
	} catch(UnknownHostException uhe) {
	    mHostName= "N/A";
	}
    }

    public Debug(String componentName,String filename, String keys)
    {
	this();
	// The rename happens in initialize, so this flag must be set before initialize is called.
	mMoveCurrentExistingFile = false; // don't want a debug
                                        // file named after every
                                        // time the program ran...
	initialize(componentName,filename,keys);
    }

    /**
       Makes a copy of all the relevant variables of the incoming Debug,
       but not it's actual writer.
    */
    private Debug(Debug other)
    {
	// The key sets are copied, so later resetKeys on either object does not affect the other. The
	// writer, filename and stat are not copied, so the new object cannot print until setFilename
	// runs.
	mDebugHash= new HashSet(other.mDebugHash);
	mExceptions= new HashSet(other.mExceptions); 
	mHostName= other.mHostName;
	mComponentName= other.mComponentName;
	mCriticalSizeInBytes= other.mCriticalSizeInBytes;
	mMoveCurrentExistingFile= other.mMoveCurrentExistingFile;
    }

    /**
       Returns a new Debug object with a similar filename and attributes
       as "this", but with the ability to write oit into a file based
       on an identifier.
    */
    public Debug getIdentifiedDebug(String identifier)
    {
	Debug newDebug= new Debug(this); 
	newDebug.setComponentName(mComponentName+":"+identifier);

	// Identified copies need a real path to derive their own file name from.
	if ("stdout".equals(mFilename)) {
	    throw new IllegalStateException("cannot create identified Debug "+
					    "object for stdout");
	}

	// Verify that the identifier doesn't have any path characters
	if (identifier.matches(".*?[\\/\\\\:].*")) {
	    throw new IllegalArgumentException("bad identifier (contains "+
					       "path characters): "+identifier);
	}

	File originalFile= new File(mFilename);
	Pair name= FileNaming.splitExtension(originalFile);
	// For example, "logs/app.log" with identifier "t1" becomes "logs/app_t1.log", assuming
	// splitExtension keeps the dot in the second part.
	String newName= name.getFirst()+"_"+identifier+name.getSecond();
	File newFile= new File(originalFile.getParent(), newName);
	// This opens (appends to) the new file right away. If the open fails, the copy falls back to
	// stdout.
	newDebug.setFilename(newFile.getPath());

	return newDebug;
    }

    public String toString()
    {
	return (super.toString()+": "+
		(mIsRegularFile? mFilename : "(stdout)"));
    }

    /**
       Closes the current debug file so another one can be opened by rename...
    */
    public synchronized void close()
    {
	// The stdout writer is left open so that System.out stays usable.
	if (mIsRegularFile && mPrintWriter!=null) {
	    mPrintWriter.close();
	} 
    }

    protected void finalize()
    {
	close();
    }

    /**<p>If you really want to get down to the file (e.g., to do a flush,
       or when a file handle is all that's needed) use this. However, it's
       best if you encapsulate what goes into the file in the print methods
       so you don't have problems switching from stdout to a regular
       file and viceversa.</p>
       <p><b>WARNING</b>
       if you see stuff going to stdout when you've specified
       a filename, this probably means this function
       or something like might have returned null.
       </p>
    */
    public PrintWriter getFile()
    {
        return mPrintWriter;
    }

    public String getFilename()
    {
        return mFilename;
    }

   /**
      Starts a timer with the given name and prints a start message
      under the PROFILE key. You will be requested later to display the
      elapsed time.
      A component that displays timers is responsible for having
      them uniquely named.
   */
    public void startTimer(String timerName, String message)
    {
	mTimers.put(timerName, new Date());
	String message2;
	if (message==null) { 
	    message2= "--> Start (timer "+timerName+")";
	} else {
	    message2= "--> Start: "+message+" (timer "+timerName+")";
	}
	print("PROFILE", message2);
    }

   /**
      Starts a timer with the given name and prints a start message
      under the PROFILE key. You will be requested later to display the
      elapsed time.
      A component that displays timers is responsible for having
      them uniquely named.
   */
    public void startTimer(String timerName)
    { startTimer(timerName, null); }

    /**
       Computes the elapsed time for the given timer
       (should have been started before with startTimer) and prints it.
       This is done in a separate method to decouple printing (file, key etc.)

       @return false if there was an error printing (see print docs).
    */
    public boolean printElapsedTime(String timerName,String message)
    {
	// This returns early so a missing timer is not looked up when profiling is off. It returns
	// true because nothing was printed and so nothing failed.
	if (!isKeyAccepted("PROFILE")) return true;

	long time= getElapsedTime(timerName);
	return print("PROFILE", "<-- Elapsed: "+(time/1000.0)+" sec: "+
		     message+" (timer "+timerName+")");
    }

    /** 
	Returns the elapsed time in millis for the given timer.
    */
    public long getElapsedTime(String timerName)
    {
	// Throws NullPointerException if startTimer was never called with this name.
	return System.currentTimeMillis()-
	    ((Date)mTimers.get(timerName)).getTime();
    }

    /**
       Set a starting time for a given profile. A profile is like
       a timer, except that there is a single timer to be accessed.
    */
    public void setProfile(String message) 
    {
	// The timestamp is only set when PROFILE is accepted. printProfile is guarded by the same
	// check, so it never sees a null timestamp unless the keys change in between.
	if (!isKeyAccepted("PROFILE")) return;

	mProfileTimestamp = new Date();
	print("PROFILE","Setting profile: "+message);
    }

    /**
       Prints the profile using time elapsed from setProfile.
     */
    public void printProfile(String message)
    {
	if (!isKeyAccepted("PROFILE")) return;

	// Throws NullPointerException if setProfile did not run or was skipped while PROFILE was off.
	double diff = (System.currentTimeMillis() - 
		       mProfileTimestamp.getTime()) / 1000.0;
	String diffDouble = mSecondsTrimmedFormat.sprintf(diff);
	print("PROFILE", 
              "Elapsed time [" + diffDouble + "] seconds: " + message);
    }

    /**
       Appending to the file is the opposite of moving the current existing
       file to name.yyyyMMdd_HHmmss.log on initialization.
    */
    public void setAppendToFile(boolean disabled)
    { setMoveCurrentExistingFile(!disabled); }

    /**
       Same as specifying a set of keys alone; the critical file size
       argument is not used.
    */
    public boolean initialize(String componentName, String filename, 
			      String[] keys,
			      long criticalFileSizeInBytes)
    {
	mComponentName = componentName;
	// The rename must happen before setFilename opens the file in append mode. Otherwise the old
	// contents would be continued instead of set aside.
	if (mMoveCurrentExistingFile) moveCurrentExistingFile(filename);
	// Keys are added to the existing sets, not replacing them. Call resetKeys to replace.
	setAllKeys(keys);
	return setFilename(filename);
    }

    public boolean initialize(String componentName, String filename, 
			      String keys)
    {
	return initialize(componentName, filename, splitKeys(keys));
    }

    public boolean initialize(String componentName, String filename, 
			      String[] keys)
    {
	return initialize(componentName, filename, keys, 0);
    }

    /** 
	Same as initializing without any keys.
    */
    public boolean initialize(String componentName, String filename)
    {
	return initialize(componentName, filename, new String[0],0);
    }
    /**
       Should the current open file be appended to or renamed?
    */
    public void setMoveCurrentExistingFile(boolean move)
    {  mMoveCurrentExistingFile= move; }
    /** 
	Sets the file size above which messages are no longer printed
	to a regular file.
    */
    public void setCriticalFileSizeInBytes(long critical) 
    { mCriticalSizeInBytes=critical;}
    /**
       Access this string as you wish. 
       This is <b>not</b> set by default.
    */
    public synchronized void setComponentName(String componentName)
    { mComponentName=componentName; }
    /**
       Even if you never set it, it will return a non-null string.
       It would be the empty string.
    */
    public synchronized String getComponentName()
    {
	// An object built with the no-argument constructor has a null name until it is set.
	if (mComponentName!=null) return mComponentName;
        else return "";
    }

    /**
       Prints the accepted keys.
    */
    public synchronized void printMap() 
    {
	Iterator it=mDebugHash.iterator();
	while (it.hasNext()) 
	    println("Got key: "+it.next());
    }

    /**
       Forgets all accepted keys, so only ALWAYS messages are still
       printed. This is
       useful when you want to have some debug on, and then halt it
       without destroying the Debug object. 
       To re-enable all keys use resetKeys("ALL").
    */
    public synchronized void turnOff() 
    { 
	// Exceptions are kept, so a later resetKeys("ALL") still honours earlier "-KEY" entries.
	mDebugHash.clear();
    }

    /**
       Use for example resetKeys("ALL"), resetKeys("ERROR"), etc.
       Any key not included is implicitly excluded, and further
       calls to this function override previous one (i.e.,
       old keys are forgotten).
       */
    public void resetKeys(String commaSeparatedKeys)
    { resetKeys(splitKeys(commaSeparatedKeys)); }

    synchronized void resetKeys(String[] keys)
    {
	// Only accepted keys are cleared. Exceptions from earlier calls accumulate.
	mDebugHash.clear();
	setAllKeys(keys);
    }

   /**
      @return is this key used in this component/component:object/...?
   */
    public synchronized boolean isKeyAccepted(String reqKey)
    {
	// ALWAYS is always printed (except if turned off) so, to speed up,
	// we won't go into the hash in these cases
	// Avoid recursive calls in the rare chance that ALWAYS is
	// an exception to some key (won't work)
	boolean accepted=true;
	// "ALWAYS" and "ALL" bypass the key lookup. They can only be blocked by an exception entry.
	if (!reqKey.equals("ALWAYS") && !mDebugHash.contains("ALL")) {
	    accepted=mDebugHash.contains(reqKey);
	} else { // quick return
	    if (mExceptions.isEmpty()) return true;
	    // For example, with keys "ALL|-TRACE", "TRACE" is rejected and "YES" is accepted.
	    return !mExceptions.contains(reqKey);
	}
	return accepted;
    }

    /**
       Use to "export" keys to a secondary Debug object.
       This might include exceptions, so the following call
       tempObject.resetKeys(debug.getAcceptedKeys());
       should result in tempObject printing the same keys as debug does.
    */
    public synchronized String getAcceptedKeys()
    {
	StringBuffer keys= new StringBuffer();
	Iterator keyIt= mDebugHash.iterator();
	while (keyIt.hasNext()) {
	    // The output uses the same '|' and '-' syntax that splitKeys and setAllKeys parse, so it
	    // round-trips through resetKeys.
	    keys.append((String)keyIt.next());
	    if (keyIt.hasNext()) keys.append("|");
	}
	
	keyIt= mExceptions.iterator();
	while (keyIt.hasNext()) {
	    // A "|" is prepended to every exception, so an empty accepted set yields a leading "|".
	    // splitKeys is expected to drop the empty token.
	    keys.append("|-").append((String)keyIt.next());
	    if (keyIt.hasNext()) keys.append("|");
	}

	return keys.toString();
    }

   /**
      @return true if everything went ok, or false if there was a print error.
   */
    public boolean print(String reqKey,String message) 
    { 
	if (isKeyAccepted(reqKey)) return printMessage(reqKey, message, false);
        return true; // didn't really print but no error
    }

    /** 
	Like print(ALWAYS, message), but more efficient 
     */
    public boolean printAlways(String msg) 
    { return printMessage("ALWAYS", msg, false); }

    /** 
	Like print(ALWAYS, message), but the message is surrounded
	by separator lines and prefixed with "ERROR: ".
    */
    public boolean printError(String message)
    {
	// Note that this doesn't include the rest (ALWAYS header
	// is added and we don't care about changing a potentially long
	// message...)
        StringBuffer formattedMsg= new StringBuffer(message.length());
        // Dereferencing message.length() above throws NullPointerException on a null message.
        formattedMsg.append("\n").append(mErrorSeparator).append("\nERROR: ").
	    append(message).append("\n").append(mErrorSeparator);
        return printMessage("ALWAYS", formattedMsg.toString(), false);
    }

    public synchronized void printException(String message, Throwable t)
    {
	printError(message);
	// The stack trace also goes out as ALWAYS, so it is printed whenever the error is.
	printStackTrace(t);
    }
    
    public boolean printTrace(String message)
    { return print("TRACE",message); }

    public boolean printWarning(String message)
    { return print("WARNING",message); }

    public boolean printDebug(String message)
    { return print("DEBUG",message); }

    public boolean printDebug(String source,String message)
    { return print("DEBUG:"+source,message); }

   /**
      Like a binary dump in hexadecimal format, but still fits in a line
      of a typical log file.
   */
    public boolean printBinary(String reqKey, String message)
    { 
	if (isKeyAccepted(reqKey)) return printMessage(reqKey, message, true);
        return true;
    }
    
    public boolean printStackTrace()
    {
	// The new exception's trace starts at this method, which shows the caller's location.
	Exception e= new Exception();
	return printStackTrace(e);
    }

    /**
       Static so it can also be used outside a Debug object.
    */
    public static String getStackTrace(Throwable t)
    {
	// Returns a message instead of throwing, so callers can pass a possibly-null throwable.
	if (null==t) return "NULL exception passed to getStackTrace";

	try {
	    StringWriter sw = new StringWriter();
	    PrintWriter pw  = new PrintWriter(sw);
	    t.printStackTrace(pw);		
	    String st =	sw.toString();
	    pw.close();
	    sw.close();
	    return st;
	} catch (IOException e) {
	    return "IOException while trying to get stack trace";
	}
    }


    public boolean printStackTrace(Throwable t)
    {
	String msg= "Stack trace:\n"+getStackTrace(t);

	return printAlways(msg);
    }

    public boolean printHash(String reqKey, Hashtable hash)
    { return print(reqKey, ToString.hashtable(hash)); }

    /**
       Parses the given filename to determine when to use stdout or not.
       If a non-standard stream is set and then this is called with
       "stdout", the string GOES TO stdout, not to the non-standard stream.
       @return false if there was an error (which will <b>not</b> be printed
       in the log, but in stdout)
    */
    public boolean setFilename(String filename)
    {
        mFilename= filename;

        // Only the exact, case-sensitive string "stdout" selects the console. Any other value is
        // treated as a path.
        if (filename.equals("stdout")) {
	    return openStdout();
        } else {
	    return openRegularFile();	
	}
    }
    
    /**
       Sets mPrintWriter and takes care of errors.
       @return false if there was an error (which will <b>not</b> be printed
       in the log, but in stdout)
    */
    private boolean openRegularFile()
    {
	try {
	    if (!FileOperations.createDirectory(FileNaming.dirName(mFilename)))
		throw new IOException("Unable to create directory");

	    // The previous writer must be closed before being replaced, so the old file handle does
	    // not leak.
	    close(); // of old file!
	    // The file is opened in append mode with autoflush on, so each println reaches the file
	    // without an explicit flush.
	    mPrintWriter = new PrintWriter(new FileWriter(mFilename,true),true);
	    // The stat is taken after opening, so it identifies the file actually being written and
	    // checkFile can detect a later rename.
	    mOldStat = statFile(mFilename);
	    mIsRegularFile= true;
	    return true;
	} catch (IOException ioe) {
	    String oldFilename= mFilename;
	    // mFilename is switched to "stdout" so later calls treat this object as console output and
	    // do not retry the file.
	    mFilename= "stdout";
	    openStdout();
	    println("Error opening log file '"+oldFilename+"': "+ioe);

	    return false;
	}
    }

    /**
       Sets up the output to stdout.
    */
    private boolean openStdout()
    {
	openStdout(System.out);
	return true;
    }

    /**
       Sets up the output to the given stream.
    */
    void openStdout(PrintStream ps)
    {
	mIsRegularFile= false;
	mPrintWriter = new PrintWriter(ps,true);
	mOldStat= null;
    }

    /**
       Moves the file at startup by renaming to name.timestamp.log, and
       expects mMoveCurrentExistingFile to be initialized.
    */
    private void moveCurrentExistingFile(String filename)
    {
	if (filename.equals("stdout")) return;

	File f = new File(filename);
	if(f.exists()) {
	    // The renameTo result is ignored. If the rename fails, the old file is simply appended to.
	    f.renameTo(new File(getNewFilename(filename,false)));
	}
    }

   /**
      Moves the current non-empty file to name.timestamp.log and reopens
      the original filename.
      Note that there could be collisions for really fast and large
      file system conditions :)
      
      @param appendBaseName if true, the extension of the current filename
      is stripped before appending the timestamp.
   */
    public synchronized void moveExistingFile(boolean appendBaseName)
    {
        if (mFilename==null || mFilename.equals("")) {
	    throw new IllegalStateException("Filename for this debug object "+
					    "has not been set");
	}
	if (mFilename.equals("stdout")) return;

	File f = new File(mFilename);
	// Empty files are left in place, so repeated calls do not create empty timestamped copies.
	if(f.exists() && f.length() > 0) {
	    // The file is closed before renaming so the writer does not keep writing into the moved
	    // file.
	    close();
	    f.renameTo(new File(getNewFilename(mFilename,appendBaseName)));
	    openRegularFile();
	}
    }

    public synchronized void moveExistingFile()
    { moveExistingFile(false); }

    /**
       @param appendBase true=strip the extension first
    */
    private String getNewFilename(String filename, boolean appendBase)
    {
        // This gives second resolution, so two moves within the same second target the same name.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
	Date now=new Date();

	String newFilename= "";
	if (appendBase) {
	    newFilename= new File(new File(filename).getParentFile(),
				  (String)FileNaming.splitExtension(
					      new File(filename)).getFirst()).
		getAbsolutePath();
	} else {
	    newFilename= filename;
	}
    
	// For example, "a/run.log" becomes "a/run.log.20240101_120000.log". With the base flag on, it
	// becomes "<absolute>/a/run.20240101_120000.log".
	return newFilename + "." + sdf.format(now) + ".log"; 
    }

    /**
       Tries to reopen a file or print to stdout depending on which stream type
       was set before.
    */
    private synchronized boolean printMessage(String reqKey, String message, 
					      boolean binary)
    {
        // no print
	if (mPrintWriter==null) return false;
	
	// This runs a stat on every message so that rotation or deletion of the file by another
	// process is noticed.
	if (mIsRegularFile && !checkFile()) return false;

        if (binary) {
            message=getHexMessage(message);
        }

        // generate header and print message
        StringBuffer fullMessage=new StringBuffer(getHeader(reqKey) + message);
        return println(fullMessage.toString());
    }

    private boolean println(String s)
    {
	mPrintWriter.println(s);
	// PrintWriter never throws on write errors, so the error flag is the only way to report a
	// failure.
	return !mPrintWriter.checkError();
    }

    /**
       Verifies we're still in the same file, or reopens it at the same
       location otherwise.
       @return false if reopening the file fails or the critical file size
       has been reached.
       Note that a typical print error (like resource unavailable or
       unwritable) will not be "catched" by this method, e.g., inodes will match
       (this method will not throw an exception).
    */
    private boolean checkFile()
    {
	StatInfo stat= statFile(mFilename);
	StatInfo oldStat= mOldStat;
	boolean reopen;
	
	// The file is gone, typically deleted or rotated, so it is recreated at the same path.
	if (stat==null) {
	    // file should be there!!!
	    // errors when opening the file are handled in openRegularFile
	    reopen= true;

	} else if (oldStat == null) {
	    // No earlier stat is available to compare against, so the current file is assumed to be
	    // unchanged.
	    reopen= false;
	} else if (stat.dev != oldStat.dev || stat.ino != oldStat.ino) {
	    reopen= true;
	} else {
	    reopen= false;
	}
	
	// The stat is stored before a reopen, but openRegularFile stores its own fresh stat
	// afterwards.
	mOldStat= stat;
	if (reopen) {
	    return openRegularFile();
	} else {
	    //else, keep writing unless we can't
	    if (criticalSizeReached(stat.size)) {
		return false;
	    } else {
		return true;
	    }
	}
    }
  
    /**
       Converts the message to a printable hex string.
       Can be overriden for debug objects that will print binary text to
       stdout, which would otherwise cause a massive problem with a widow's
       xterm (which would display incoming non-printable characters) and even
       freeze their terminal or worse.
       <p>However, you won't lose stuff if you override this - the log file
       should contain your messages just fine.  It seems this does not happen
       on a Linux background console.
       </p>
    */
    protected String getHexMessage(String message)
    {
        // The buffer is sized for three characters per input char, for example "41." for 'A'.
        // Chars at or above 0x100 produce longer codes and simply grow the buffer.
        StringBuffer hexMsg= new StringBuffer(2*message.length()+
					      message.length()); 
        for (int i = 0; i < message.length(); i++) {
	    // Codes are not padded, so a tab becomes "9." and two-digit codes keep their width.
	    hexMsg.append(Integer.toHexString(message.charAt(i))).append(".");
        }
        
	return hexMsg.toString();
    }
    
    /**
       Get the header for this component with this required
       key. The key is only printed if it's not ALWAYS
    */
    private String getHeader(String reqKey)
    {
	// The shared static SimpleDateFormat is not thread-safe. This method is only reached from the
	// synchronized printMessage, but separate Debug instances can still use it at the same time.
	String date = mDateFormatter.format(new Date());
	String headerMsg="";
	// The component name may print as "null" when it was never set, because this reads the field
	// directly and does not go through getComponentName.
	headerMsg = "[" + date + " " + mComponentName+ " " +
		mHostName;

	if (!reqKey.equals("ALWAYS")) {  // typically not shown
	    headerMsg+=" (" + reqKey+ ")";
	}
	headerMsg += "] ";
	return(headerMsg);
    }
    
    private boolean criticalSizeReached(long size)
    {
	return size > mCriticalSizeInBytes;
    }
    
    /** 
	Completes the keyset by computing the full set of accepted
	keys; keys starting with '-' are added as exceptions.
    */
    private synchronized void setAllKeys(String[] keys)
    {
	for (int i=0; i<keys.length; i++) { 
	    // An empty key would throw StringIndexOutOfBoundsException here. splitKeys is expected to
	    // drop empty tokens.
	    if (keys[i].charAt(0) == '-') {
		mExceptions.add(keys[i].substring(1));
	    } else {
		mDebugHash.add(keys[i]);
	    }
	}
    }

    /**
       Just split the keys, plain and simple, so the client can pass them
       around without the resetKeys method doing something different
       with the string.
    */
    private static String[] splitKeys(String commaSeparatedKeys)
    {
	// The boolean flags appear to trim and skip empty tokens, so "" yields no keys. The actual
	// behaviour depends on StringSplit.
	List toks= StringSplit.split(commaSeparatedKeys, "|", true, true);
	return (String[])toks.toArray(new String[toks.size()]);
    }

    /**
       Simple test routine for this class.
    */
    public static void testDeb()
    {
	Debug deb = new Debug("MY_COMPONENT", "DebugOutput.out","FILE|DEBUG|TCPIP");
    
	System.out.println("Debug initialized to FILE DEBUG and TCPIP");
 
	try {	
	    deb.print("FILE","1234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
	    deb.print("FILE","2234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
	    deb.print("FILE","3234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
	    deb.print("FILE","4234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
	    deb.print("FILE","5234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
	    deb.print("FILE","6234567890");
	    System.out.println("Press any key to continue");
	    System.in.read();
      
      
	} catch (java.io.IOException e) {
	    e.printStackTrace();
	}
    }

    public static void testNonInitializedObject()
    {
	Debug deb=new Debug();
	deb.printAlways("Shouldn't show up");

	try {
	    System.out.println(
      "After pressing enter there shouldn't be another DebugOutput.out.YYYYMM... file");
	    System.in.read();
	} catch (java.io.IOException e) {
	}
    }

    public static void testAlwaysOneFile() 
    {
	Debug a2= new Debug("SIMPLE2", "Output2.log", "");
	a2.resetKeys("yes");
	a2.printAlways("This goes to Output2.log");
	a2.print("yes", "This as well....");
      
	Debug a1=new Debug("SIMPLE", "Output.log","");
	a1.resetKeys(a2.getAcceptedKeys());
      
	a1.printAlways("Hello there");
	a1.print("yes", "this should print on Output.log");
	a1.print("trace", "should not print");
	a1.printAlways("1111 Hello again");	
	a1.printAlways("2222 Hello again");	  
	a1.printAlways("3333Hello again");	  
    }

    public static void testCreateDirectory()
    {
	Debug a=new Debug("DIR","output/another/output.log","");
	a.printAlways("Hello there - directory should have been created.");
    }


    public static void testBinary()
    {
	System.err.println("Testing binary mode.");
	Debug b1=new Debug("BIN1","stdout","");
	b1.print("ALWAYS","This is regular text debug.");
	b1.printBinary("ALWAYS","Binary mode.");
	System.err.println("Now going to file file.log");
	Debug b2=new Debug("BIN2","file.log","");
	b2.print("ALWAYS", "This is regular text to a file.");
	b2.printBinary("ALWAYS", "Binary mode to a file");
    }

    private static void testExceptions()
    {
	System.err.println("Testing exceptions...");
	// "ALL" accepts everything except the two '-' exceptions.
	Debug debug=new Debug("EXCEPTIONS","stdout","ALL|-TRACE|-DETAILED");
	debug.print("ALWAYS","This gets printed since using ALWAYS");
	debug.printError("This gets printed in error mode");
	debug.print("YES","It should be printed since we're using YES");
	debug.print("TRACE","Should not be printed since using exception TRACE");
	debug.print("DETAILED","Should not be printed since using exception DETAILED");
	debug.print("YES","Previous printed line should be the YES one.");
    }

    /**
       @return null if the stat is not available, e.g. when the native
       posix library cannot be loaded.
    */
    private static StatInfo statFile(String file)
    {
        // Once the library fails to load, every call returns null and files are no longer checked
        // for replacement or size.
        if (!mHaveJPosix) return null;

        try {
	    return PFile.stat(file);
        } catch (NoClassDefFoundError | UnsatisfiedLinkError le) {
	    mHaveJPosix= false;
	    return null;
        }
    }

    public static void main(String args[])
    {
	testBinary();
	testDeb();
	testNonInitializedObject();
	testAlwaysOneFile();
	testCreateDirectory();
	testExceptions();
    }
}
