/*
 * Runs a cancellable upload of a dataset series. call writes the series as DICOM files into a
 * temporary directory, creates a DicomUploader for those files, runs it, and then removes the
 * directory whether or not the steps succeeded. Progress goes through a ProgressAggregator over
 * the given meter, with 0.3 for writing and 0.7 for the upload. cancel sets a flag that is checked
 * between steps and throws CancelledException, and it cancels any upload job already created.
 * Subclasses supply the success and exception handlers.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.ProgressMeter;
import GuiUtilities.Worker.Worker;

import com.archimed.dicom.DicomException;
import com.syrobex.lib.dicomtools.BasicFilenameProvider;
import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class  SeriesUploadWorker
    implements Worker
{

    public SeriesUploadWorker( ProgressMeter pm, DatasetSeries dss, DicomObjectProvider dop, URL url, String target, String name )
    {

        cancelled = false;
        meter = pm;
        request = dss;
        objectProvider = dop;
        serverUrl = url;
        uploadTarget = target;
        uploadName = name;

    }

    public abstract void handleSuccess( Object result );

    public abstract void handleException( Exception exception );

    public void handleCancel()
    {
        cancel();
    }

    public final Object call()
        throws Exception
    {

        // An already-cancelled worker stops before touching the meter or the disk.
        checkCancelled();
        meter.advanceMeter(0.0D);
        try
        {
            uploadSeries();
        }
        finally
        {
            // Runs on success, failure and cancellation alike; tempDirectory is still null if
            // writing never started.
            deleteTempDirectory();
        }
        return null;

    }

    private void uploadSeries()
        throws UploadException, DicomException
    {

        // The long literals below are the doubles 0.3 and 0.7, which add up to the 1.0 total given
        // here.
        ProgressAggregator progressaggregator = new ProgressAggregator( meter, 1.0D);
        List list;
        try
        {
            list = writeSeries( 0.29999999999999999D, progressaggregator);
        }
        catch ( IOException ioexception )
        {
            // An IOException from writing becomes an UploadException whose error message is its
            // own message.
            throw new UploadException( "Error writing series to local disk.", ioexception) {

                public final String getErrorMessage()
                {
                    return getMessage();
                }

            };
        }
        checkCancelled();
        uploadFiles( list);
        // The job takes the aggregator's next step as its meter, so uploadFiles has to have
        // created it first.
        uploadJob.progressMeter = progressaggregator.nextStep( 0.69999999999999996D);
        checkCancelled();
        uploadJob.upload();
        // A non-null description means the upload failed, and it becomes the UploadException
        // message.
        String failure = SelvaZaTasks.describeFailure( uploadJob);
        if ( failure != null)
        {
            throw new UploadException( failure) {

                public final String getErrorMessage()
                {
                    return getMessage();
                }

            };
        }
        progressaggregator.advance();
        // The meter is set to full and held for half a second; an interrupt just ends the pause
        // early.
        meter.advanceMeter(1.0D);
        try
        {
            Thread.sleep( 500L);
        }
        catch ( InterruptedException interruptedexception) { }

    }

    public final boolean isUploadSuccessful()
    {

        if ( !cancelled)
        {
            return false;
        }
        if ( uploadJob == null)
        {
            return false;
        }
        if ( uploadJob.hasReached( DicomUploader.CONNECTING))
        {
            return false;
        } else
        {
            return true;
        }

    }

    private List writeSeries( double fraction, ProgressAggregator progressaggregator )
        throws IOException, DicomException
    {

        // The directory name is derived from this worker's identity hash.
        tempDirectory = TempDirectoryManager.createTempDirectory( "View3DUploadWorker", "" + System.identityHashCode( this));
        List list = new ArrayList();
        try
        {
            progressaggregator.nextStep( fraction);
            ProgressMeter progressmeter = progressaggregator.createChildMeter();
            list.addAll( DicomFileWriter.writeFiles( request.datasetSeries, objectProvider, request.getCurrentIndex(), new BasicFilenameProvider( tempDirectory), progressmeter, true));
            checkCancelled();
        }
        finally
        {
            // Files returned by writeFiles are marked for deletion at JVM exit even when the
            // cancel check after writing throws; if writeFiles itself throws, the list is still
            // empty.
            for (File file : (List<File>)list)
                {
                    file.deleteOnExit();
                }
        }
        return list;

    }

    /**
     * The unchecked CancelledException leaves call after the temporary directory has been removed.
     */
    private void checkCancelled()
    {

        if ( !cancelled)
        {
            return;
        } else
        {
            throw new CancelledException();
        }

    }

    /**
     * Shares the worker's lock with cancel, so either cancel sees the new job and cancels it, or
     * this method sees the flag and throws before creating a job.
     */
    private synchronized void uploadFiles( List list )
    {

        checkCancelled();
        File files[] = (File[])list.toArray(new File[list.size()]);
        uploadJob = SelvaZaTasks.forFiles( serverUrl, uploadTarget, uploadName, files);

    }

    /**
     * Can be called before, during or after the upload. Later checkCancelled calls throw, and a
     * job that already exists is cancelled at once.
     */
    public final synchronized void cancel()
    {

        cancelled = true;
        if ( uploadJob != null)
        {
            uploadJob.cancel();
        }

    }

    private final void deleteTempDirectory()
    {

        if ( tempDirectory != null)
        {
            FileOperations.removeDirectory( tempDirectory);
        }

    }

    private ProgressMeter meter;
    private DatasetSeries request;
    private DicomObjectProvider objectProvider;
    private boolean cancelled;
    private URL serverUrl;
    private String uploadTarget;
    private String uploadName;
    /**
     * Null until uploadFiles runs, and assigned only under this worker's lock.
     */
    private DicomUploader uploadJob;
    private File tempDirectory;

}
