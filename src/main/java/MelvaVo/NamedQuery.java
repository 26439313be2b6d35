package MelvaVo;

/**
 * The statements of the local DICOM storage's SQL maps that the code runs by name. queryText is
 * the statement id in the SQL map (com/syrobex/viewer/dicomstorage/database/config).
 */
public enum NamedQuery
{
    /**
     * Each constant name must match a statement id in the SQL map exactly, since the name itself
     * is the id.
     */
    findStudiesWithJoin,
    findStudy,
    findSeries,
    findSeriesAndStudy,
    findNewSeries,
    findNewSopInstanceUids,
    findInstances,
    findInstanceUids,
    getSeries,
    getSeriesPath,
    getStudyAndSeriesUid,
    getStudyInstanceUid,
    getInstanceCountsByStudyUids,
    getAllPacsKeysForImagesByAccession,
    getImagesDirectoryId,
    insertImagesDirectory,
    getSchemaVersion,
    updateSeries,
    updatePercentiles,
    updateSourceAeTitle,
    deleteSeries,
    deleteSeriesIfEmpty,
    deleteStudyIfEmpty,
    deleteInstancesForSeries,
    findPendingOutgoingSeries,
    countUnsentOutgoingSeriesByUid,
    updateOutgoingSeriesStateByState,
    updateOutgoingSeriesStateByCreatedOn,
    findAllOutgoingSeries,
    findOutgoingSeriesByState,
    getOutgoingSeriesById,
    findOutgoingInstances,
    updateOutgoingSeries,
    insertOutgoingSeries,
    getOutgoingSeriesId,
    insertOutgoingInstance,
    findOutgoingSeriesIdByCreatedOn,
    deleteOutgoingInstancesBySeriesId,
    deleteOutgoingSeriesBySeriesId,
    deleteAllOutgoingInstances,
    deleteAllOutgoingSeries;

    /**
     * Renaming a constant changes the statement id it looks up.
     */
    public final String queryText = name();
}
