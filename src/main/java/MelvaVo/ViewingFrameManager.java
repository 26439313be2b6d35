package MelvaVo;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;

/**
 * Keeps track of the current, previous and default viewing frames of a
 * session.
 */
public final class ViewingFrameManager implements ViewerWindowAccess, ViewingFrameProvider
{
	private final ViewerSession session;

	/** The current frame. */
	public ViewerWindow current = null;

	/** The previous frame. */
	private ViewerWindow previous = null;

	/** The default frame, created on demand. */
	private ViewerWindow defaultFrame = null;

	public ViewingFrameManager(final ViewerSession session)
	{
		this.session = session;
	}

	public final ViewerWindow getCurrent()
	{
		return this.current;
	}

	/**
	 * Lazily falls back to the current frame, which also clears defaultFrame if it is the same
	 * frame.
	 */
	public final ViewerWindow getPrevious()
	{
		if(this.previous == null)
		{
			this.setPrevious(this.current);
		}
		return this.previous;
	}

	/**
	 * Created on first request, which also registers the frame and makes it current.
	 */
	public final ViewerWindow getDefault()
	{
		if(this.defaultFrame == null)
		{
			this.defaultFrame = createDefault();
		}
		return this.defaultFrame;
	}

	private boolean hasDefault()
	{
		return this.defaultFrame != null;
	}

	/**
	 * Throws for an unknown frame only while frames exist; with none registered, current becomes
	 * null.
	 */
	public final void setCurrent(final ViewerWindow window)
	{
		// No window means the best remaining one; a window must be one of this session's frames.
		final Collection frames = this.listFrames();
		final SessionFrame newCurrent = window == null
			? WindowRegistry.findBestWindow(frames, ItemKind.VIEWER, null)
			: (frames.contains(window) ? window : null);

		// we can't set a frame as current if its not known about
		if(!frames.isEmpty() && newCurrent == null)
		{
			throw new IllegalStateException("Error updating current ViewingFrame. This is a bug.");
		}
		this.current = (ViewerWindow)newCurrent;
	}

	public final void assignCurrent(final ViewerWindow frame)
	{
		this.current = frame;
	}

	/** Add and register a new frame in the session and make it current. */
	private void register(final ViewerWindow frame)
	{
		// The first frame registered also becomes previous.
		if(this.listFrames().isEmpty())
		{
			this.setPrevious(frame);
		}
		this.session.addWindow(frame);
		this.current = frame;
	}

	private void setPrevious(final ViewerWindow previous)
	{
		this.previous = previous;
		// A frame cannot be both previous and default, so the default slot is cleared.
		if(this.previous == this.defaultFrame)
		{
			this.defaultFrame = null;
		}
	}

	/**
	 * Clears current before reassigning previous, so previous may become null.
	 */
	public final void removeFrame(final ViewerWindow frame)
	{
		this.session.removeWindow(frame);
		this.setCurrent(null);
		if(frame == this.previous)
		{
			this.setPrevious(this.current);
		}
		if(frame == this.defaultFrame)
		{
			this.defaultFrame = null;
		}
	}

	public final ViewerWindow createDefault()
	{
		ViewerWindow frame = null;
		try
		{
			frame = this.createFrame(false);
			frame.openWindow();
		}
		catch(final Throwable exception)
		{
			DebugLog.exception("Error creating/adding a main ViewingFrame.", exception);
			// A frame that failed in its construction was never registered.
			if(frame != null)
			{
				this.removeFrame(frame);
			}

			if(this.listFrames().isEmpty())
			{
				System.exit(-1);
			}
			// Callers get the current frame, one that is still open, instead of the failed one.
			frame = this.current;
		}

		return frame;
	}

	private ViewerWindow createFrame(final boolean show)
	{
		final CloseAllOperation closeOperation = new CloseAllOperation(this);
		final ViewerWindow frame = new ViewerWindow(this.session, closeOperation, ItemKind.VIEWER);
		closeOperation.setViewer(frame);

		this.register(frame);
		if(show)
		{
			frame.openWindow();
		}

		return frame;
	}

	public final int frameCount()
	{
		return this.listFrames().size();
	}

	/**
	 * A new set on every call, so counts reflect the session at that moment.
	 */
	private Collection listFrames()
	{
		final Collection set = new HashSet<>();
		CollectionUtils.select(this.session.getRegisteredWindows(), new ViewingFrameFilter(ItemKind.VIEWER), set);
		return set;
	}
	/** The window that LOAD_IN_PRIMARY loads into: the default frame. */
	public final ViewerWindow getPrimary()
	{
		return this.getDefault();
	}

	/** The window that LOAD_IN_SECONDARY loads into: the previous frame. */
	public final ViewerWindow getSecondary()
	{
		return this.getPrevious();
	}

	/** A new frame, shown, registered and made current. */
	public final ViewerWindow getNewViewer()
	{
		return this.createDefault();
	}

	public final ViewerWindow createViewingFrame()
	{
		return this.getNewViewer();
	}

	public final ViewerWindow getPrimaryWindow()
	{
		return this.getPrimary();
	}

	/** The window a load goes to by default: the current frame (the one the start made), else a new default frame. */
	public final ViewerWindow getViewingFrame()
	{
		return this.current != null ? this.current : this.getDefault();
	}

	public final ViewerWindow getActiveContext()
	{
		return this.current;
	}

	/**
	 * Selects in every frame the default tool stored in the preferences.
	 */
	public final void applyToolSet()
	{
		for(final Object o : this.listFrames())
		{
			final ViewerWindow frame = (ViewerWindow)o;
			frame.toolbar.selectTool(frame.getToolbarSettings().getDefaultTool());
		}
	}
	public final void setActiveWindow(final ViewerWindow activeWindow)
	{
		this.setCurrent(activeWindow);
	}

	public final ViewerWindow getWindow()
	{
		return this.getDefault();
	}

	public final ViewerWindow getActiveWindow()
	{
		return this.getCurrent();
	}

	public final ViewerWindow getLastWindow()
	{
		return this.getPrevious();
	}

	public final void setWindow(final ViewerWindow window)
	{
		this.assignCurrent(window);
	}

	public final void setLastWindow(final ViewerWindow lastWindow)
	{
		this.setPrevious(lastWindow);
	}

	/** The registered viewing frame that has the keyboard focus, or null. */
	public final ViewerWindow getFocusedWindow()
	{
		for(final Object o : this.listFrames())
		{
			if(((ViewerWindow)o).isFocused())
			{
				return (ViewerWindow)o;
			}
		}
		return null;
	}
}
