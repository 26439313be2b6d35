/*
 * Saves and restores volume-of-interest measurements in graphic annotations. writeAnnotation
 * stores a VolumeMeasurement's markup, name, volume and number. createFactory reads those values
 * back into a factory that builds one VolumeSliceRegion per image. Regions whose annotations carry
 * the same volume number share one VolumeNode from this instance's cache. The static createFactory
 * returns a fresh tool for each getReader and getWriter call, so those tools keep separate caches.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VolumeOfInterestTool
    implements MeasurementReader, ToolPersistence {

    private static final String VOI_NAME = "Volume Of Interest";
    private final Map cache;

    public VolumeOfInterestTool() {
        cache = new HashMap();
    }

    public final void writeAnnotation(GraphicAnnotation annotation, Annotation item) throws DicomException{
        // Any item other than a VolumeMeasurement fails this cast with ClassCastException.
        VolumeMeasurement volumeMeasurement = (VolumeMeasurement) item;
        annotation.setMarkup("Volume Of Interest", volumeMeasurement);
        annotation.setToolId(volumeMeasurement.getName());
        // The volume goes into the slice separation field, which createFactory reads back as
        // sliceSeparation.
        annotation.setSliceSeparation(volumeMeasurement.volume);
        annotation.setVolumeOfInterest(volumeMeasurement.getNumber());
    }

    public final GraphicLayerFactory createFactory(GraphicAnnotation annotation) throws DicomException {
        Coordinate4D sliceDelta = annotation.getMarkupPosition();
        List polygons = annotation.getPolygons();
        double sliceSeparation = annotation.getSliceSeparation();
        int volumeOfInterest = annotation.getVolumeOfInterest();
        String tags[] = annotation.getMarkupText();
        Coordinate4D anchor = annotation.getTextOffset();
        // The node is looked up once per annotation, so every region this factory creates points
        // to the same node.
        final VolumeNode node = getOrCreateLookupTable(volumeOfInterest);
        return new GraphicLayerFactory() {

            public final Annotation createAnnotation(DatasetSeries session, ImageId imageId) {
                VolumeSliceRegion volumeAnnotation = new VolumeSliceRegion(session, imageId, node, sliceSeparation, sliceDelta, polygons);
                MeasurementAnnotation measurementAnnotation = volumeAnnotation;
                volumeAnnotation.setTags(tags);
                measurementAnnotation.anchor = anchor;
                return measurementAnnotation;
            }
        };
    }

    private VolumeNode getOrCreateLookupTable(int volumeOfInterest) {
        // Keys are boxed volume numbers; Integer equality is by value, so a new box finds an
        // earlier entry.
        VolumeNode node = (VolumeNode) cache.get(new Integer(volumeOfInterest));
        if (node == null) {
            node = new VolumeNode(volumeOfInterest);
            cache.put(new Integer(volumeOfInterest), node);
        }
        return node;
    }

    public static ToolDescriptor createFactory() {
        return new ToolDescriptor() {

            public final String getName() {
                return "Volume Of Interest";
            }

            public final MeasurementReader getReader() {
                return new VolumeOfInterestTool();
            }

            public final ToolPersistence getWriter() {
                return new VolumeOfInterestTool();
            }
        };
    }

}
