package com.syrobex.teachingfile;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Set;

/**
 * The teaching file service of {@link TeachingFileProtocol2}: the calls of the first version plus
 * searches limited to access levels, the server's capabilities and keyword completion.
 */
public interface TeachingFileServices2 extends TeachingFileServices {

    /**
     * @param accessLevelNames the names of the access levels that the cases found must have
     */
    public SearchResult searchCasesWithAccessLevels(Match match, Set accessLevelNames) throws ServiceException;

    /**
     * @param accessLevelNames the names of the access levels wanted
     * @param useAccessLevels whether the access levels limit the search
     */
    public SearchResult searchCollectionsWithAccessLevels(Match match, Set accessLevelNames, boolean useAccessLevels)
            throws ServiceException;

    /**
     * Declared here and not in TeachingFileServices, so it can be called only through a
     * TeachingFileProtocol2 proxy.
     */
    public TeachingServerCapabilities getServerCapabilities() throws ServiceException;

    /**
     * @param prefix the start of the keywords wanted; null for all keywords
     */
    public KeywordMatches findKeywordMatches(String prefix) throws ServiceException;
}
