package MelvaVo;

import java.util.HashMap;
import java.util.Map;

/**
 * The annotation types that presentation states store: each type's descriptor is found by the
 * type name written in the state (to read it) and by the annotation's own class (to write it).
 * A class is matched exactly, since subclasses (a volume is a polygon, a Cobb angle a line) are
 * stored as types of their own.
 */
public final class MeasurementRegistry
{
    /**
     * Built when the class loads, so every descriptor is registered before getInstance first
     * returns.
     */
    private static final MeasurementRegistry instance = new MeasurementRegistry();

    private final Map descriptorsByName = new HashMap();
    private final Map descriptorsByClass = new HashMap();

    private MeasurementRegistry()
    {
        // Descriptor names must differ. A second descriptor with the same name would replace the
        // first in the name map, while the class map kept both.
        register(PolygonMeasurementTool.class, PolygonalMeasurementToolProvider.createDescriptor());
        register(MultiLineTextTool.class, TextAnnotationHandler.create());
        register(SimpleAngleMeasurementTool.class, SimpleAngleToolFactory.createFactory());
        register(VolumeMeasurement.class, VolumeOfInterestTool.createFactory());
        register(CobbAngleTool.class, CobbAngleMeasurementHandler.createToolFactory());
        register(ArrowAnnotation.class, ArrowAnnotationHandler.createAnnotationType());
        register(ClonableImageSeries.class, SeriesTextAnnotationHandler.createDescriptor());
        register(EllipseMeasurementTool.class, EllipseMeasurementHandler.createDescriptor());
        register(LinearMeasurementTool.class, LinearMeasurementFactory.createDescriptor());
        register(OutlineAnnotation.class, ArrowTextAnnotationFactory.createDescriptor());
    }

    public static MeasurementRegistry getInstance()
    {
        return instance;
    }

    private void register(final Class annotationClass, final ToolDescriptor descriptor)
    {
        // The name map serves reading, by the stored type; the class map serves writing, by the
        // annotation's class.
        descriptorsByName.put(descriptor.getName(), descriptor);
        descriptorsByClass.put(annotationClass, descriptor);
    }

    /**
     * A reader for the stored type, or null for a type no descriptor names.
     */
    public final MeasurementReader findReader(final String type)
    {
        final ToolDescriptor descriptor = (ToolDescriptor) descriptorsByName.get(type);
        return descriptor == null ? null : descriptor.getReader();
    }

    /**
     * A writer for annotations of exactly this class, or null when the class is not stored.
     */
    public final ToolPersistence findWriter(final Class annotationClass)
    {
        // The lookup is exact, so a subclass that is not registered itself gets null even when its
        // superclass is registered.
        final ToolDescriptor descriptor = (ToolDescriptor) descriptorsByClass.get(annotationClass);
        return descriptor == null ? null : descriptor.getWriter();
    }
}
