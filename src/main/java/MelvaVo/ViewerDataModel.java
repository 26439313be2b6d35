/*
 * Holds one eagerly created, process-wide viewer model with the enabled flag, the branding/license
 * resources and the data-source manager. Building it sets up an EventBus, registers a listener
 * with the ExceptionDispatcher singleton that touches the bus with each stored instance's path and
 * label, and hands the same bus and dispatcher to a new DataSourceManager. As a result, store
 * events reach the data-source manager through the shared queue.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * Singleton holding shared viewer state.
 */
public final class ViewerDataModel
{
    /**
     * The one and only ViewerDataModel
     */
    private static ViewerDataModel INSTANCE = new ViewerDataModel();

    private EventListener eventListener;

    private DataSourceManager dataStore;

    /**
     * Volatile, so a change made by setEnabled on one thread is seen by readers on other threads.
     */
    public volatile boolean enabled;

    public BrandingResources license = BrandingResources.createStandardBranding();

    static final private boolean LICENSED = true;

    /**
     * The model is built when the class is initialized, so getInstance and getDataStore see a
     * set-up data store.
     */
    private ViewerDataModel()
    {
        initDataStore();
    }

    public static ViewerDataModel getInstance()
    {
        return INSTANCE;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isLicensed()
    {
        return LICENSED;
    }

    private void initDataStore()
    {
        // Makes a second call a no-op, which keeps the listener from being registered twice.
        if (dataStore != null)
        {
            return;
        }
        EventBus queue = new EventBus();
        eventListener = new EventListener()
            {
                public void eventReceived(EventObject event)
                {
                    // Only StoredInstanceEvent events touch the load queue; others are ignored.
                    if (! (event instanceof StoredInstanceEvent))
                    {
                        return;
                    }

                    StoredInstanceEvent ni = (StoredInstanceEvent) event;
                    String label = ni.label;
                    String path = ni.path;
                    // Path and label are passed to the same bus that the DataSourceManager is
                    // given below.
                    queue.touch(path, label);
                }
            };
        ExceptionDispatcher.getInstance().addListener(DicomStoreEvent.class, eventListener);

        // The manager shares this bus and the dispatcher singleton with the listener above.
        dataStore = new DataSourceManager(queue, ExceptionDispatcher.getInstance());
    }

    /**
     * Throws if the data store has not been initialized.
     */
    public final DataSourceManager getDataStore()
    {
        if (dataStore == null)
        {
            throw new IllegalStateException("DSM has not been init yet.");
        }
        return dataStore;
    }

    /**
     * Inject a new license.
     */
    public final void setLicense(BrandingResources license)
    {
        this.license = license;
    }

    public final BrandingResources getLicense()
    {
        return license;
    }

}
