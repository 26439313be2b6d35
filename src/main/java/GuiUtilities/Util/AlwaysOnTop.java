package GuiUtilities.Util;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** A collection of methods for enabling always-on-top behavior.
*/
public class AlwaysOnTop {
  // Frames currently set always-on-top; only the keys are used, held weakly
  private static Map mFrames = Collections.synchronizedMap(new WeakHashMap());

  // Uses Window.setAlwaysOnTop when the runtime has it, otherwise the native library
  private static final AlwaysOnTopService mAlwaysOnTopService = createAlwaysOnTopService();

  /**
   * Strategy for setting a frame always-on-top; isAvailable gates every public method of
   * AlwaysOnTop.
   */
  public interface AlwaysOnTopService {
    boolean isAvailable();
    void setAlwaysOnTop(Frame frame, boolean onTop);
  }

  /**
   * Probes Window for setAlwaysOnTop(boolean) by reflection so the code still compiles and runs on
   * runtimes that lack it.
   */
  private static AlwaysOnTopService createAlwaysOnTopService() {
    if (hasJavaSetAlwaysOnTopMethod()) {
      return createJavaAlwaysOnTopService();
    } else {
      return createNativeAlwaysOnTopService();
    }
  }

  private static AlwaysOnTopService createJavaAlwaysOnTopService() {
    return new AlwaysOnTopService() {
      public boolean isAvailable() {
        boolean isSupported = false;
        try {
          Toolkit toolkit = Toolkit.getDefaultToolkit();

          // Looked up reflectively; any failure, including the method being absent, leaves
          // isSupported false.
          Method isAlwaysOnTopSupportedMethod =
            toolkit.getClass().getMethod("isAlwaysOnTopSupported", null);

          Object result =
            isAlwaysOnTopSupportedMethod.invoke(toolkit, null);

          // Anything other than a Boolean true counts as unsupported.
          isSupported =
            result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Exception e) {
        }

        return isSupported;
      }

      public void setAlwaysOnTop(Frame frame, boolean onTop) {
        // Looked up on the frame's own class; if it is not found the call does nothing.
        Method setAlwaysOnTopMethod = getJavaSetAlwaysOnTopMethod(frame);
        if (setAlwaysOnTopMethod == null) {
          return;
        }

        try {
          setAlwaysOnTopMethod.invoke(frame, new Object[] { Boolean.valueOf(onTop) });
        } catch (Exception e) {
          DebugManager.getDefault().printException("Failed to setAlwaysOnTop", e);
        }
      }
    };
  }

  /**
   * If the native library cannot be loaded, a service that is never available is returned, so
   * every public method becomes a no-op.
   */
  private static AlwaysOnTopService createNativeAlwaysOnTopService() {
    try {
      System.loadLibrary("AlwaysOnTop");
    } catch (UnsatisfiedLinkError e) {
      Debug dm = DebugManager.getDefault();
      dm.printWarning("AlwaysOnTop library not loaded");
      return createNullAlwaysOnTopService();
    }

    return new AlwaysOnTopService() {
      public boolean isAvailable() {
        return isSupportedOs();
      }

      public void setAlwaysOnTop(Frame frame, boolean onTop) {
        // The native call finds the window by its title, so frames that share a title, or have
        // none, cannot be told apart.
        setAlwaysOnTopByTitle(frame.getTitle(), onTop);
      }
    };
  }

  private static AlwaysOnTopService createNullAlwaysOnTopService() {
    return new AlwaysOnTopService() {
      public boolean isAvailable() {
        return false;
      }

      public void setAlwaysOnTop(Frame frame, boolean onTop) {
      }
    };
  }

  /** Set the always-on-top state for the specified frame.
        @param frame The frame whose always-on-top state is being set.
        @param onTop The new always-on-top state for the specified frame. True if the specified
        frame is to be on-top, false otherwise.
  */
  public static void setAlwaysOnTop(Frame frame, boolean onTop) {
    // When unavailable, frames are never recorded, so getAlwaysOnTopFrame stays null.
    if (!isAvailable()) {
      return;
    }

    if (frame == null) {
      return;
    }

    debug("In AlwaysOnTop.setAlwaysOnTop(); frame = " + frame + "; onTop = " + onTop);
    // The frame is recorded even if the service call fails, because the service only logs its
    // errors.
    mAlwaysOnTopService.setAlwaysOnTop(frame, onTop);

    if (onTop) {
      // Add frame to list of frames
      debug("Adding frame to set of always-on-top frames");
      // The value is unused; the weak map works as a set that lets closed frames be collected.
      mFrames.put(frame, null);
    } else {
      // Remove frame from list
      debug("Removing frame from set of always-on-top frames");
      mFrames.remove(frame);
    }
    debug("Always-on-top frames: " + mFrames.keySet());
  }

  /** If there is an always-on-top frame, return it. Otherwise, return null.
      If there's more than one always-on-top frame, the one returned is
      determined somewhat arbitrarily.
        @return An always-on-top frame, if one exists; otherwise, null.
  */
  public static Frame getAlwaysOnTopFrame() {
    if (!isAvailable()) {
      return null;
    }

    debug("In AlwaysOnTop.getAlwaysOnTopFrame()");

    Iterator iterator;
    // Iterating a synchronized map's view is not itself synchronized; a concurrent put or remove
    // can throw ConcurrentModificationException.
    for (iterator = mFrames.keySet().iterator(); iterator.hasNext(); ) {
      Frame frame = (Frame)iterator.next();

      // frame.isShowing() runs here before the null check below, so a null key would throw at this
      // line.
      debug("Possible candidate frame " + frame + "; isShowing(): " + frame.isShowing());

      // Hidden frames stay in the map and are skipped, not removed.
      if (frame != null && frame.isShowing()) {
        debug("Returning valid always-on-top frame: " + frame);
        return frame;
      }
    }

    debug("Didn't find a valid always-on-top frame");
    return null;
  }

  /** Iconize always on top frames.
  */
  public static void iconizeAlwaysOnTopFrames() {
    if (!isAvailable()) {
      return;
    }

    debug("In AlwaysOnTop.iconizeAlwaysOnTopFrames()");

    Iterator iterator;
    for (iterator = mFrames.keySet().iterator(); iterator.hasNext(); ) {
      Frame frame = (Frame)iterator.next();

      debug("Possible candidate frame " + frame + "; isShowing(): " + frame.isShowing());

      if (frame != null && frame.isShowing()) {
        frame.setState(Frame.ICONIFIED);
      }
    }

    // Logged on every call, whether or not any frame was iconified.
    debug("Didn't find a valid always-on-top frame");
  }

  /** Check to see if always-on-top support is available.
        @return True if always-on-top is available; false otherwise.
  */
  public static boolean isAvailable() {
    return mAlwaysOnTopService.isAvailable();
  }

  private static boolean isSupportedOs() {
    boolean isSupported = false;
    String os = System.getProperty("os.name");
    if (os == null) {
      return isSupported;
    }
    os = os.toLowerCase();
    // Prefix checks on the lower-cased name: for example "windows xp" passes, while "windows nt
    // 4.0" and "windows 98" fail.
    isSupported = os.startsWith("windows") &&
                  !os.startsWith("windows 95") &&
                  !os.startsWith("windows 98") &&
                  !os.startsWith("windows nt");
    return isSupported;
  }

  // Native implementation, provided by the AlwaysOnTop library.
  private static native void setAlwaysOnTopByTitle(String title, boolean onTop);

  /** Handle always-on-top when getting a parent frame.
        @param parent The parent frame requested, or null if none.
        @param isModal True if the dialog or frame is modal, false otherwise.
        @return If there is already an always-on-top frame, that frame is returned.
        Otherwise, the parent frame is returned.
  */
  public static Frame getParentForDialog(Frame parent, boolean isModal) {
    return (Frame) findParent(parent, isModal);
  }

  /** Handle always-on-top when getting a parent dialog.
        @param parent The parent dialog requested, or null if none.
        @param isModal True if the dialog or frame is modal, false otherwise.
        @return If there is already an always-on-top frame, that frame is returned.
        Otherwise, the parent dialog is returned.
  */
  public static Window getParentForDialog(Dialog parent, boolean isModal) {
    return findParent(parent, isModal);
  }

  /**
   * A modal dialog is parented to a showing always-on-top frame so it is not hidden behind that
   * frame; a non-modal dialog keeps the parent it asked for.
   */
  private static Window findParent(Window parent, boolean isModal) {
    debug("In AlwaysOnTop.getParentForDialog()");
    Frame alwaysOnTopFrame = AlwaysOnTop.getAlwaysOnTopFrame();

    // Modal dialog with always-on-top frame
    if (isModal && alwaysOnTopFrame != null) {
      debug("modal = " + isModal + "; alwaysOnTopFrame = " + alwaysOnTopFrame);
      debug("getParentForDialog() returning: " + alwaysOnTopFrame);
      return alwaysOnTopFrame;
    }

    debug("modal = " + isModal + "; alwaysOnTopFrame = " + alwaysOnTopFrame);
    debug("getParentForDialog() returning: " + parent);
    return parent;
  }

  private static boolean debug(String message) {
    return (DebugManager.getDefault()).printDebug("AlwaysOnTop", message);
  }

  private static boolean hasJavaSetAlwaysOnTopMethod() {
    // A null window makes the lookup use Window itself, which tests the runtime rather than a
    // particular class.
    return getJavaSetAlwaysOnTopMethod(null) != null;
  }

  // Without a window, the method is looked up on java.awt.Window itself
  private static Method getJavaSetAlwaysOnTopMethod(Window window) {
      Class c;
      if (window == null) {
          c = Window.class;
      } else {
          c = window.getClass();
      }
      Method setAlwaysOnTopMethod;
    try {
      setAlwaysOnTopMethod = c.getMethod("setAlwaysOnTop", new Class[] { Boolean.TYPE });
    } catch (Exception e) {
      setAlwaysOnTopMethod = null;
    }

    return setAlwaysOnTopMethod;
  }
}
