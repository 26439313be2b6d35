package MelvaVo;

/**
 * Interface to the objects that hold the models displayed by the various viewer GUI controls.
 */

public interface ViewerModelHolder {

    public abstract ViewerWindow getLoadableViewer();

    public abstract NewWindowAction getDisplayModel();

    public abstract CloseAllAction getSeriesSetModel();

    public abstract MenuContributor getStudyModel();

    /**
     * Models exposed to the viewer controls; refresh presumably redisplays them after a change.
     */
    public abstract ViewerWindowAccess getViewerModel();

    public abstract void refresh();

    /**
     * Returns the key used to identify images of the given series.
     */
    public abstract String getImageKey(DicomSeries dicomseries);

}
