/*
 * A search client that answers by reading a whole DICOMDIR index file and converting every study
 * in it, with no search criteria applied. Results and errors are reported through the SearchClient
 * result code and error details; cancellation and search specifications are not used.
 */
package SoldeRo.Search;

import LandeNor.DebugManager;

import com.syrobex.lib.dicomtools.DicomDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DicomDirSearchClient extends SearchClient
{
    private File mDicomDirIndexFile;
    private List mSearchResults;

    public DicomDirSearchClient( File dicomDirIndexFile )
    {
        mSearchResults = new ArrayList();
        mDicomDirIndexFile = dicomDirIndexFile;
    }

    /**
     * Returns a copy, so callers cannot change the stored results.
     */
    public List getSearchResults()
    {
        return new ArrayList( mSearchResults );
    }

    public void performSearch()
    {
        try
        {
            DicomDir ddir = DicomDir.readDicomDir( mDicomDirIndexFile );
            // Replaced only on success; after a failure the previous list, empty at first, stays.
            mSearchResults = DicomDirSearchConverter.convertStudies( ddir );

        }
        catch( Exception e )
        {
            DebugManager.getDefault().printException( "Error reading index file: '" + mDicomDirIndexFile + "'", e );
            // Any exception during reading or conversion, including a missing required value, is
            // reported as result code 1 with one generic message.
            setResultCode( 1 );
            setErrorDetails( "Could not read DICOMDIR" );
        }
    }

    public void cancelSearch()
    {

    }

    protected SearchSpecification createPatientSearchSpecification( Set patientIds, boolean verify )
    {
        //not called by DICOMDIR search.
        throw new UnsupportedOperationException();
    }

    public BaseSearchSpecification getSearchSpecification()
    {
        return null;
    }

    public void setSearchSpecification( BaseSearchSpecification searchSpecification )
    {

    }
}
