/*
 * Tracks open viewer windows in three sets: all viewer windows, main frames, and every registered
 * frame. Each registered frame holds the shared event listener while it stays registered. All
 * instance methods synchronize on the registry, and the getters return copies so callers can
 * iterate without holding the lock. Adding a viewer window also registers it as a main frame.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

public final class WindowRegistry
{
    private Set windows;
    private Set mainWindows;
    private Set frames;
    private EventListener listener;

    public WindowRegistry( EventListener listener )
    {
        super();
        this.windows = new HashSet();
        this.mainWindows = new HashSet();
        this.frames = new HashSet();
        this.listener = listener;
    }

    public final synchronized Set getAllWindows()
    {
        return new HashSet( this.windows );
    }

    public final synchronized Set getMainWindows()
    {
        return new HashSet( this.mainWindows );
    }

    public final synchronized void addWindow( ViewerWindow m )
    {
        // The cast requires every ViewerWindow passed here to be a BaseViewerFrame, else
        // ClassCastException.
        this.registerMainWindow((BaseViewerFrame)m);
        this.windows.add( m );
    }

    public final synchronized void removeWindow( ViewerWindow m )
    {
        this.unregisterMainWindow((BaseViewerFrame)m);
        this.windows.remove( m );
    }

    public final synchronized void registerWindow( SessionFrame frame )
    {
        this.frames.add( frame );
        frame.addEventListener( EventObject.class, this.listener );
    }

    public final synchronized void unregisterWindow( SessionFrame frame )
    {
        this.frames.remove( frame );
        frame.removeEventListener( EventObject.class, this.listener );
    }

    public final synchronized void registerMainWindow( BaseViewerFrame l )
    {
        this.registerWindow( l );
        this.mainWindows.add( l );
    }

    public final synchronized void unregisterMainWindow(BaseViewerFrame l )
    {
        this.unregisterWindow( l );
        this.mainWindows.remove( l );
    }

    // Prefers non-iconified frames, then the most recently focused one
    public static SessionFrame findBestWindow( Collection collection, ItemKind kind, SessionFrame excluded )
    {
        boolean bestIconified = false;
        SessionFrame best = null;
        for ( SessionFrame frame : (Collection<SessionFrame>)collection ) 
        {
            // Frames of other kinds are skipped; if none matches, the result is null.
            if ( frame.appContext != kind )
            {
                continue;
            }
            if ( best != null )
            {
                // The excluded frame can still be chosen when it is the first match, but it never
                // replaces an earlier choice.
                if ( frame != excluded )
                {
                    final boolean newer = frame.lastFocusTime > best.lastFocusTime;
                    final boolean iconified = ( frame.getExtendedState() & Frame.ICONIFIED ) != 0x0;
                    // A non-iconified frame beats an iconified one, and in the same state the
                    // later focus time wins, with ties keeping the earlier frame. E.g. iconified A
                    // at 5, then normal B at 3, gives B.
                    if ( ( bestIconified && !iconified ) || ( bestIconified == iconified && newer ) )
                    {
                        best = frame;
                    }
                }
            }
            else
            {
                best = frame;
            }
            // Recomputed for each matching frame, since best may have changed.
            bestIconified = ( ( best.getExtendedState() & Frame.ICONIFIED ) != 0x0 );
        }
        return best;
    }

    public final synchronized void hideAll()
    {
        for ( SessionFrame frame : (Set<SessionFrame>) this.frames)
        {
            frame.hide();
        }
    }

    public final synchronized void disposeAll()
    {
        // Loops over a snapshot, so the loop is unaffected if frames changes while it runs.
        for ( final SessionFrame sessionFrame : (ArrayList<SessionFrame>) new ArrayList( this.frames ) )
        {
            sessionFrame.removeEventListener( EventObject.class, this.listener );
            sessionFrame.initContent();
        }
        this.windows.clear();
        this.frames.clear();
        this.mainWindows.clear();
    }

    public final synchronized void showAll()
    {
        for ( SessionFrame frame : (Set<SessionFrame>) this.frames )
        {
            if ( frame != null )
            {
                // Only frames flagged active are shown.
                if ( frame.active )
                {
                    frame.show();
                }
            }
        }
    }

    public final synchronized long latestActivationTime()
    {
        // With no frames the result stays Long.MIN_VALUE.
        long latest = Long.MIN_VALUE;
        for ( SessionFrame frame : (Set<SessionFrame>) this.frames)
        {
            latest = Math.max( frame.lastFocusTime, latest );
        }
        return latest;
    }
}
