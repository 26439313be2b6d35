/*
 * Groups the command strings for moving, adding, copying, editing, removing, importing and
 * exporting layout entries as private constants.
 */
package MelvaVo;

public final class AdvancedLayoutPaneActions {
    private static final String UP = "up";
    private static final String DOWN = "down";
    private static final String ADD = "add";
    private static final String COPY = "copy";
    private static final String EDIT = "edit";
    private static final String REMOVE = "remove";
    private static final String IMPORT = "import";
    private static final String EXPORT = "export";

    /**
     * Private, so the class cannot be instantiated.
     */
    private AdvancedLayoutPaneActions() {}
}
