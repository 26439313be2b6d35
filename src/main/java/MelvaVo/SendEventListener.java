package MelvaVo;

/**
 * Told of the events of the local DICOM store (instances received or sent), as fired by
 * DicomStore.
 */
public interface SendEventListener
{
    /**
     * Gets both received and sent events; the event tells them apart.
     */
    public void onEvent(DicomStoreEvent event);
}
