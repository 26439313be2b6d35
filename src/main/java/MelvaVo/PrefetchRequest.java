/*
 * Holds a patient ID and accession number taken from parsed arguments and, when applied to a
 * viewer session, prefetches them from the PACS data source found for that session.
 */
package MelvaVo;

public final class PrefetchRequest implements ConfigApplier
{
    private final String patientId;
    private final String accessionNumber;

    public PrefetchRequest(ArgumentParser query)
    {
        this.patientId = query.patientId;
        this.accessionNumber = query.accessionNum;

        this.validateArguments();
    }

    public final void applyTo(ViewerSession session)
    {
        DataSourceManager dataStore = ViewerDataModel.getInstance().getDataStore();
        DataSource dataSource = PacsSearchItemFactory.findSearchItem(session, dataStore.load(PacsSearchItemFactory.PACS_SOURCE));
        // Without a matching data source, the request is logged and dropped.
        if(dataSource == null)
        {
            DebugLog.error("There is not DataSource for this session in the default DataSourceManager! Ignoring prefetch request.");
            return;
        }

        Prefetcher.prefetch(dataSource, session, this.patientId, this.accessionNumber);
    }

    private void validateArguments()
    {
        // Both values are required; the constructor throws if either is null.
        if(this.patientId == null || this.accessionNumber == null)
        {
            throw new IllegalArgumentException("No patientId or accessionNumber");
        }
    }
}
