package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * Instances are registered by name in the commons-lang Enum, which rejects a second instance with
 * the same name.
 */
public class ItemKind extends Enum {
	
	
	public static final ItemKind VIEWER = new ItemKind("viewer");
    public static final ItemKind SEARCH  = new ItemKind("search");
    public static final ItemKind KEY_IMAGE_COMPOSER = new ItemKind("keyImageComposer");
    public static final ItemKind TEACHING_CASE_EDITOR = new ItemKind("teachingCaseEditor");
    public static final ItemKind PRINT_COMPOSER = new ItemKind("printComposer");
    public static final ItemKind TEACHING_FILE_VIEWER = new ItemKind("teachingFileViewer");
    public static final ItemKind VIEW_3D = new ItemKind("view3D");
    // The viewing frames are the ones that load and save presentation states.
    public static final ItemKind PRESENTATION_STATE = VIEWER;
    public static ItemKind current;

    static {
        // Registered by name only; no constant keeps this instance
        new ItemKind("taskManager");
    }
    
	public ItemKind(String name) {
		super(name);
	}

}
