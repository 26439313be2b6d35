package MelvaVo;

/** Listen for modality tool switch changes. */
public interface ToolChangeListener {
    /**
     * The tool being replaced is passed; temporarily marks a switch meant to revert.
     */
    void onToolChanged(Annotation oldTool, boolean temporarily);
}
