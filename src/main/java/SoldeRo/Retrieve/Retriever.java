/*
 * Runs a background polling loop that moves queued studies out of offline storage and watches them
 * until they come online. Other threads queue or cancel studies through addStudyToRetrieve and
 * cancelStudyRetrieval, which group Study objects by study UID into StudyToRetrieve entries. Every
 * method that touches the queue or the listener sets is synchronized on the Retriever. Each pass
 * of run asks for a move for newly queued entries and re-checks series locations for earlier ones.
 * It then notifies the status listeners, drops entries that are now online, sends the move request
 * and sleeps. Handlers are kept both as handlers and as status listeners.
 */
package SoldeRo.Retrieve;

import SoldeRo.Data.Study;
import SoldeRo.Gui.ErrorDisplayer;
import SoldeRo.Gui.GlobalState;
import SoldeRo.Gui.RetrievalHandler;
import SoldeRo.Gui.RetrievalStatusListener;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.SeriesMoverClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Retriever extends Thread
{
    /**
     * Pause between polling passes, so a study queued just after a pass waits up to this long
     * before its move is requested.
     */
    private final static int SLEEP_TIME_MILLISECONDS = 10000; //10 seconds
    /**
     * Shared by all instances only to number thread names; each constructor call takes the next
     * value.
     */
    private static int mThreadCount = 0;

    private SearchSession mSession;
    /**
     * Maps study UID to StudyToRetrieve; insertion order sets the order in which entries are
     * processed and moves are requested.
     */
    private Map mStudiesToRetrieve;
    /**
     * Listeners are told to refresh after each pass; handlers sit in their own set so the
     * automatic ones can be removed as a group.
     */
    private Set mRetrievalStatusListeners;
    private Set mRetrievalHandlers;
    private ErrorDisplayer mErrorDisplayer;

    public Retriever( SearchSession session, ErrorDisplayer errorDisplayer )
    {
        super( "PatientSearch-Retriever-" + mThreadCount++ );
        mSession = session;

        mStudiesToRetrieve = new LinkedHashMap();
        mRetrievalStatusListeners = new LinkedHashSet();
        mRetrievalHandlers = new LinkedHashSet();

        mErrorDisplayer = errorDisplayer;
    }

    /**
     * Loops until the thread is interrupted during sleep, which logs and ends the loop. Order
     * matters within a pass: listeners are notified before online entries are removed, so during
     * their update those studies still count as being retrieved. The move request is sent only
     * after the synchronized steps, so it runs without holding the lock.
     */
    public void run()
    {
        try
        {
            while( true )
            {
                // Filled fresh each pass by processStudiesToRetrieve: UIDs that need a first move
                // request, and UIDs found online.
                List onlineStudyUids = new ArrayList();
                List offlineStudyUids = new ArrayList();

                processStudiesToRetrieve( onlineStudyUids, offlineStudyUids );
                notifyAllListeners();
                removeOnlineStudies( onlineStudyUids );

                // A new client is created every pass, and it is called even when the offline list
                // is empty.
                SeriesMoverClient client = mSession.createSeriesMoverClient();
                client.retrieveOfflineStudies( getStudiesFromStudyUidList( offlineStudyUids ) );

                // A result code of 1 takes the error path, but the entries are already marked as
                // move-requested, so they are not sent again; later passes only check their
                // locations.
                if( client.getResultCode() == 1 )
                {
                    mErrorDisplayer.showError( "Error retrieving offline images" );
                    GlobalState.error( "Error getting offline studies: " + client.getErrorDetails() );
                }

                sleep( SLEEP_TIME_MILLISECONDS );
            }
        }
        catch( InterruptedException e )
        {
            GlobalState.error( "Got InterruptedException in Retriever.run()", e );
        }
    }

    /**
     * Looks the UIDs up again under the lock and takes the first Study of each entry. UIDs
     * cancelled since processing, or entries with an empty list, are skipped, so the result can be
     * shorter than the input.
     */
    private synchronized List getStudiesFromStudyUidList( List studyUids )
    {
        List studies = new ArrayList();
        for( Iterator iter = studyUids.iterator(); iter.hasNext(); )
        {
            String studyUid = (String) iter.next();

            StudyToRetrieve studyToRetrieve = (StudyToRetrieve) mStudiesToRetrieve.get( studyUid );
            if( studyToRetrieve != null )
            {
                List studyList = studyToRetrieve.getStudyList();
                if( ( studyList != null ) && ( studyList.size() > 0 ) )
                {
                    studies.add( studyList.get( 0 ) );
                }
            }
        }

        return studies;
    }

    /**
     * Copies the listener set under the lock and calls the listeners outside it. A listener can
     * then register or unregister during its callback without disturbing the iteration, and other
     * threads are not blocked on the lock while listeners run.
     */
    private void notifyAllListeners()
    {
        Set tmpListeners;
        synchronized( this )
        {
            tmpListeners = new HashSet( mRetrievalStatusListeners );
        }

        for( Iterator iter = tmpListeners.iterator(); iter.hasNext(); )
        {
            RetrievalStatusListener listener = (RetrievalStatusListener) iter.next();
            listener.updateRetrievalStatus();
        }
    }

    /**
     * Removing a UID that is no longer present does nothing, so entries cancelled in the meantime
     * cause no harm.
     */
    private synchronized void removeOnlineStudies( List studyUids )
    {
        for( Iterator iter = studyUids.iterator(); iter.hasNext(); )
        {
            String studyUid = (String) iter.next();
            mStudiesToRetrieve.remove( studyUid );
        }
    }

    /**
     * Each entry moves through two stages. An entry not yet move-requested is flagged and its UID
     * is added to the offline list. On later passes its series locations are looked up, each
     * Study's status is refreshed, and it is listed as online when its first Study reports ONLINE.
     * A lookup with result code 1 reports an error and leaves the entry to be tried again next
     * pass. A client is created for each checked entry, all while the lock is held.
     */
    private synchronized void processStudiesToRetrieve( List onlineStudyUids, List offlineStudyUids )
    {
        for( Iterator iter = mStudiesToRetrieve.values().iterator(); iter.hasNext(); )
        {
            StudyToRetrieve studyToRetrieve = (StudyToRetrieve) iter.next();

            if( !studyToRetrieve.isMoveRequested() )
            {
                studyToRetrieve.setMoveRequested( true );
                offlineStudyUids.add( studyToRetrieve.getStudyUid() );
            }
            else
            {
                SeriesMoverClient client = mSession.createSeriesMoverClient();
                client.getLocationForSeries( studyToRetrieve.getSeriesMap() );
                if( client.getResultCode() == 1 )
                {
                    mErrorDisplayer.showError( "Error getting image location information" );
                    GlobalState.error( "Error getting series location: " + client.getErrorDetails() );
                }
                else
                {
                    studyToRetrieve.updateStatus();
                    if( studyToRetrieve.isOnline() )
                    {
                        onlineStudyUids.add( studyToRetrieve.getStudyUid() );
                    }
                }
            }
        }
    }

    /**
     * Repeated requests for the same UID are merged into one entry and raise its request count
     * instead of queuing a second move. A study added after the entry's move was requested does
     * not trigger another move.
     */
    public synchronized void addStudyToRetrieve( Study study )
    {
        String studyUid = study.getStudyUid();
        if( mStudiesToRetrieve.containsKey( studyUid ) )
        {
            StudyToRetrieve studyToRetrieve = (StudyToRetrieve) mStudiesToRetrieve.get( studyUid );
            studyToRetrieve.addStudy( study );
        }
        else
        {
            StudyToRetrieve studyToRetrieve = new StudyToRetrieve( study );
            mStudiesToRetrieve.put( studyUid, studyToRetrieve );
        }

    }

    /**
     * Removes one request. The entry is dropped only when its last Study is removed, so other
     * requesters of the same UID keep the retrieval going; unknown UIDs are ignored.
     */
    public synchronized void cancelStudyRetrieval( Study study )
    {
        String studyUid = study.getStudyUid();
        if( mStudiesToRetrieve.containsKey( studyUid ) )
        {
            StudyToRetrieve studyToRetrieve = (StudyToRetrieve) mStudiesToRetrieve.get( studyUid );
            studyToRetrieve.removeStudy( study );
            if( studyToRetrieve.getNumberOfTimesRequested() <= 0 )
            {
                mStudiesToRetrieve.remove( studyUid );
            }
        }
    }

    public synchronized void registerRetrievalStatusListener( RetrievalStatusListener listener )
    {
        mRetrievalStatusListeners.add( listener );
    }

    public synchronized void unregisterRetrievalStatusListener( RetrievalStatusListener listener )
    {
        mRetrievalStatusListeners.remove( listener );
    }

    /**
     * Also adds the handler as a status listener; Java locks are re-entrant, so the nested
     * synchronized call reuses the lock already held.
     */
    public synchronized void registerRetrievalHandler( RetrievalHandler handler )
    {
        mRetrievalHandlers.add( handler );
        registerRetrievalStatusListener( handler );
    }

    public synchronized void unregisterRetrievalHandler( RetrievalHandler handler )
    {
        mRetrievalHandlers.remove( handler );
        unregisterRetrievalStatusListener( handler );
    }

    /**
     * True from queuing until the entry is found online or is cancelled.
     */
    public synchronized boolean isStudyBeingRetrieved( Study study )
    {
        return mStudiesToRetrieve.containsKey( study.getStudyUid() );
    }

    /** This method removes all automatic (non-user-cancellable) retrieval
     * handlers from the list.
     */
    public synchronized void unregisterAllAutomaticRetrievalHandlers()
    {
        // Removes handlers from the handler set and from the status listeners.
        for( Iterator handlerIter = mRetrievalHandlers.iterator(); handlerIter.hasNext();  )
        {
            RetrievalHandler handler = (RetrievalHandler) handlerIter.next();
            if( !handler.isUserCancellable() )
            {
                // Removal goes through the iterator so the set can be changed while it is being
                // walked.
                handlerIter.remove();
                unregisterRetrievalStatusListener( handler );
            }
        }
    }

    /**
     * This method removes ALL retrieval handlers, status listeners and
     * studies waiting to be retrieved.
     */
    public synchronized void reset()
    {
        // Does not stop the thread; the next pass just finds no entries.
        mRetrievalHandlers.clear();
        mRetrievalStatusListeners.clear();
        mStudiesToRetrieve.clear();
    }
}
