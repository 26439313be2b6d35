package com.syrobex.teachingfile;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;

/**
 * The remote teaching file service ({@link TeachingFileProtocol1}), called through a Burlap proxy.
 */
public interface TeachingFileServices {

    /**
     * @return the cases that match, with their series
     */
    public SearchResult searchCases(Match match) throws ServiceException;

    /**
     * @return the collections that match, with the series of their cases
     */
    public SearchResult searchCollections(Match match) throws ServiceException;

    /**
     * @return the collections that hold the case
     */
    public SearchResult searchCollectionsForCase(TeachingCase teachingCase) throws ServiceException;

    /**
     * Stores a new or changed case and puts it into the given collections.
     *
     * @param collections the {@link TeachingCollection}s the case belongs to
     * @param presentationStates the presentation states saved with the case's series
     * @return the case as the server stored it
     */
    public TeachingCase submitCase(TeachingCase teachingCase, Collection collections, Collection presentationStates)
            throws ServiceException;

    /**
     * @return the collection as the server stored it
     */
    public TeachingCollection submitCollection(TeachingCollection collection) throws ServiceException;

    /**
     * @param cases the {@link TeachingCase}s to delete
     */
    public void deleteCases(Collection cases) throws ServiceException;

    /**
     * @param collections the {@link TeachingCollection}s to delete
     */
    public void deleteCollections(Collection collections) throws ServiceException;

    /**
     * The search capabilities the server reports. TeachingFileServices2 adds
     * getServerCapabilities, which returns a TeachingServerCapabilities instead of this type.
     */
    public TeachingSearchCapabilities getSearchCapabilities() throws ServiceException;
}
