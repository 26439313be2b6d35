package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;

/**
 * The teaching collection search worker (a {@link TeachingFileTask}).
 * <p>
 * Processes asynchronous teaching collection search requests.
 * Following successful completion of the request, the search result is returned to the
 * owning {@link TeachingCollectionSearch} instance.
 */
public final class SearchWorker extends TeachingFileTask 
{
    
    /** The teaching file collection search pane requesting the search. */
    private final TeachingCollectionSearch owner;
    
    /** The search criteria to perform. */
    private final Match match;
    
    /** Create a new {@link SearchWorker} instance. */
    public SearchWorker(TeachingCollectionSearch owner, ViewerSession session, Match match) throws ServiceException 
    {
        super(session);
        this.owner = owner;
        this.match = match;
    }
    
    /** 
     * Perform the collection search. 
     * If access levels are defined restrict the search to these access levels
     */
    public final Object execute(TeachingFileServices services) throws Exception 
    {
        // Access levels are applied only when the owner has them and the service supports the
        // extended interface; otherwise a plain collection search runs.
        if(owner.accessLevels != null && services instanceof TeachingFileServices2) 
        {
            TeachingFileServices2 extendedServices = (TeachingFileServices2) services;
            return extendedServices.searchCollectionsWithAccessLevels(match, owner.getAccessLevelNames(), TeachingCollectionSearch.isUseAccessLevels(owner));
        }
        return services.searchCollections(match);
    }

    /** Do nothing. */
    public final void handleCancel() 
    {
    }

    /** Populate the collection table with the search result.  */
    public final void handleSuccess(Object result) 
    {
        SearchResult sr = (SearchResult) result;
        // The series map is stored before the master table is filled, so selection handlers
        // triggered by the new rows can already find series.
        owner.seriesByUid = sr.getCaseSeriesMap();
        owner.getMasterDetailPanel().setMasterTableModel(sr.getCollections());
    }

    /** Show an error message. */
    public final void handleException(Exception e) 
    {
        String message = errorMessageFor(e, "Error searching teaching collections.");
        // Error display goes through a static helper on the owner rather than calling its
        // showError directly.
        TeachingCollectionSearch.showErrorIn(owner, message, "Error Searching Teaching Files", e);
    }
}
// -- MelvaVo.SearchWorker
