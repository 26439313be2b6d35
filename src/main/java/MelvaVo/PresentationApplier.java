package MelvaVo;

import com.archimed.dicom.DicomException;

import java.util.List;

/**
 * Callback used by applyGraphicLayers, so presentation data can be routed to any view target.
 */
public interface PresentationApplier {
    /**
     * Applies graphics to their layer.
     */
    void applyToLayer(List images, GraphicLayerFactory measurement) throws DicomException;

    /**
     * Applies graphics across all layers.
     */
    void applyToAll(GraphicLayerFactory measurement) throws DicomException;

    /**
     * Applies an opacity to the given images.
     */
    void applyOpacity(List images, double opacity) throws DicomException;
}
