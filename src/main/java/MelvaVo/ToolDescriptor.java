package MelvaVo;

/**
 * A tool descriptor holds the name of an annotation type and creates its readers and writers.
 */
public interface ToolDescriptor {
    /**
     * @return the name of the tool.
     */

    public String getName();

    /**
     * @return a reader for this type of annotation.
     */
    public MeasurementReader getReader();


    /**
     * @return a writer for this type of annotation.
     */
    public ToolPersistence getWriter();
}
