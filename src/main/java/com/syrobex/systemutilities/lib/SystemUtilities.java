/*
 * Gives Java code access to native system queries (disk space, cluster size, virtual memory, admin
 * status, system drive) and adds helpers built on them or on the JVM: disk-usage fraction,
 * recursive permission granting through an external command, bringing a frame to the front, and
 * logging system properties. The static initializer loads the native library once; if that load
 * fails, the failure is logged and each native method then throws UnsatisfiedLinkError when
 * called.
 */
package com.syrobex.systemutilities.lib;

import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.StringEncoder;

import com.syrobex.lib.process.CommandLauncher;

import java.io.File;

import javax.swing.JFrame;

/**
 * Utilities to access system-level information and functions.  This is implemented using JNI.
 *  
 */
public class SystemUtilities {
    /**
     * System property that can name the native library; System.loadLibrary maps the name to a
     * platform file, e.g. DEFAULT_LIBNAME becomes SystemUtilitiesJNI.dll on Windows or
     * libSystemUtilitiesJNI.so on Linux.
     */
    public static final String JNI_LIBNAME = "syrobex.jni.libname";
    public static final String DEFAULT_LIBNAME = "SystemUtilitiesJNI";
    private static boolean mAlreadyInitialized;

    static {
        try {
            // Only UnsatisfiedLinkError is absorbed here, so the class still initializes without
            // the library; any other error or exception from the load propagates out of class
            // initialization.
            initialize();
        } catch (UnsatisfiedLinkError lExcept) {
            DebugManager.getDefault().printDebug("Failed to load JNI, native methods will fail.");
        }

        mAlreadyInitialized = false;
    }

    /**
     * Synchronized so concurrent callers cannot load the library twice; a failed load leaves the
     * flag false, so a later call tries again.
     */
    public static synchronized void initialize() {
        if (mAlreadyInitialized) {
            return;
        }

        String libName = System.getProperty(JNI_LIBNAME);
        if (libName == null) {
            libName = DEFAULT_LIBNAME;
        }
        // Throws UnsatisfiedLinkError when the library is not found on java.library.path, skipping
        // the flag update below.
        System.loadLibrary(libName);

        mAlreadyInitialized = true;
    }

    public static boolean isWindows() {
        String osname = System.getProperty("os.name");
        // Comparison ignores case, e.g. "Windows 10" gives true; a missing os.name gives false.
        return (osname != null) && (osname.toUpperCase().startsWith("WINDOWS"));
    }

    /**
     * Native entry points; each needs initialize() to have succeeded.
     */
    public static native long getFreeDiskSpace(String path);

    public static native long getTotalDiskSpace(String path);

    public static native long getVirtualMemoryAvailable();

    public static native long getClusterSize(String path);

    public static native boolean isAdmin();

    public static native String getSystemDrive();

    /** Returns the disk usage as a fraction. */
    public static double getDiskUsageFraction(String diskPath) {
        long lTotal = getTotalDiskSpace(diskPath);
        // A non-positive total is reported as a completely full disk rather than dividing by zero.
        if (lTotal <= 0) {
            return 1.0;
        }

        // Example: total 500 and free 125 give 1 - 0.25 = 0.75.
        return 1 - (double) getFreeDiskSpace(diskPath) / (double) lTotal;
    }

    /** Grants full access to a file/folder, and all sub-files recursively. */
    public static boolean grantFullAccess(File file) {
        // A missing file returns false without launching any command.
        if (!file.exists()) {
            return false;
        }

        // Issue the corresponding system-specific command
        String[] params;
        if (isWindows()) {
            // cacls: /T recurses into subfolders, /E edits the existing ACL instead of replacing
            // it, /G grants Everyone full control.
            params = new String[] {"cacls", file.getAbsolutePath(), "/T", "/E", "/G", "Everyone:F"};
        } else {
            params = new String[] {"chmod", "-R", "777", file.getAbsolutePath()};
        }

        CommandLauncher launcher = new CommandLauncher("GrantFullAccess", params);
        try {
            Process lproc = launcher.launch(null, DebugManager.getDefault());
            // Blocks until the command exits; only exit code 0 counts as success.
            int exitCode = lproc.waitFor();

            return (exitCode == 0);
        } catch (Exception except) {
            DebugManager.getDefault().printException("Failed to grant full access using: " + launcher, except);
        }

        return false;
    }

    /** Move frame to foreground, cope with foreground thread locking. */
    public static void moveToFront(JFrame frame) {
        // -1 marks that no thread was attached, so the finally block skips detaching.
        long threadId = -1;

        try {
            try {
                threadId = attachForegroundWindowThread();
            } catch (Throwable except) {
                DebugManager.getDefault().printException("Failed to call native attachWindowThread()", except);
            }

            frame.show();
            frame.toFront();
        } finally {
            if (threadId != -1) {
                try {
                    detachThread(threadId);
                } catch (Throwable except) {
                    DebugManager.getDefault().printException("Failed to call native detachThread()", except);
                }
            }
        }
    }

    private static native long attachForegroundWindowThread();

    private static native boolean detachThread(long threadId);

    public static void logSystemInformation(Debug debug) {
        debug.printTrace(System.getProperty("os.name") + " OS, version "
                    + System.getProperty("os.version") + ", " + System.getProperty("os.arch") + " arch");
        debug.printTrace("Java version " + System.getProperty("java.version") + ", from " + System.getProperty("java.home"));
        debug.printTrace("OS username " + System.getProperty("user.name") + ", with user home directory at "
                    + System.getProperty("user.home"));
        debug.printTrace("Default string encoding is " + StringEncoder.getDefaultStringEncoding());
    }

    public static void disableDirectDraw() {
        // Java2D reads this property when it initializes, so it only takes effect if set before
        // any graphics are created.
        System.setProperty("sun.java2d.noddraw", "true");
    }
}
