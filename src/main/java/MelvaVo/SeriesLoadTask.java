/*
 * Loads one series from a DICOMDIR file list and reports the outcome to a LoadCallback. run
 * obtains the result through fetch and passes it to onResult; any Throwable is logged and turned
 * into onError with a message naming the series UID. load builds a DicomSeriesReader whose dataset
 * hook updates the cache and database when a directory lock exists. It then posts any
 * incomplete-load message to the error notifier on the Swing event thread.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.SolneRixException;

import SoldeRo.Data.DicomDirSeriesLocation;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;

import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

public final class SeriesLoadTask extends SeriesTask
{
    private final boolean useCache;
    public LoadCallback callback;

    public SeriesLoadTask( LoadCallback callback, DicomDirSeriesLocation location, boolean useCache )
    {
        super( location );
        this.callback = callback;
        this.useCache = useCache;
    }

    public void run()
    {
        // Read before the try so the error message can still name the series when fetch fails.
        String seriesInstanceUid = super.location.getSeriesUid();
        try
        {
            SeriesProcessor result = fetch();
            callback.onResult( result, super.location );
        }
        catch ( Throwable t )
        {
            //Catch all RuntimeExceptions and Errors
            
            String message = "Cannot load series " + seriesInstanceUid;
            DebugManager.getDefault().printException( message, t );

            
            callback.onError( message, super.location );
        }
    }

    public SeriesProcessor load()  throws IOException, DicomException, SolneRixException
    {
        String seriesInstanceUid = super.location.getSeriesUid();
        List imageFiles = ((DicomDirSeriesLocation) super.location).getFileList();

        DicomSeriesReader listener = new DicomSeriesReader( imageFiles )
        {
            public void onDatasetLoaded( DirectoryLock lifeline, DatasetSeries container )
            {
                // With no lock there is no directory to update, so the update is skipped.
                if ( lifeline != null )
                {
                    CacheAndDatabaseUpdater.update( lifeline.getDirectory(), container, useCache );
                }
            }
        };

        // take note of any non-fatal load message, so we can report it to the user
        String incompleteMsg = listener.takeIncompleteMessage();
        if ( incompleteMsg != null )
        {
            showStatus( "Series " + seriesInstanceUid + ": " + incompleteMsg );
        }
        return listener;
    }
    
    private void showStatus( final String msg )
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // callback.getSession() is read when the runnable runs on the event thread, not
                // when it is queued.
                ErrorNotifier.getInstance().recordError( callback.getSession(), msg );           
            }
        };
        SwingUtilities.invokeLater( runnable );
    }
}
