package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * The annotation tools of a viewer window: arrows, text and spine labels. Each is an
 * AnnotationPlugin whose ItemResolver places the annotation where the mouse is pressed; the tool
 * bar button, its dropdown and the Tools menu choose the active one, which is remembered in the
 * preferences under AnnotationToolNames.LAST_ANNOTATION_TOOL.
 */
public final class AnnotationsExtender extends MarkupFrameExtender
{
    public static final String ARROW = "ARROW-ANNOTATION";
    public static final String TEXT = "TEXT-ANNOTATION";
    public static final String SPINE_LABEL = "SPINE-LABEL-ANNOTATION";

    private static final String PREFERENCE_NODE = "/Gui/Tools";

    /**
     * The frame kinds each tool entry below is offered in.
     */
    private static final ItemKind[] FRAMES = { ItemKind.VIEWER, ItemKind.TEACHING_FILE_VIEWER, ItemKind.KEY_IMAGE_COMPOSER,
        ItemKind.TEACHING_CASE_EDITOR, ItemKind.PRINT_COMPOSER, ItemKind.VIEW_3D };

    /** The arrow tool's entry, set while the base class registers the tools (no initializer). */
    private MarkupToolEntry fallbackTool;

    public AnnotationsExtender(ViewerWindow context)
    {
        super(context);
    }

    /**
     * Every tool uses the cross cursor, and IconLoader.load is called on each getIcon call.
     */
    private static AnnotationPlugin tool(String name, final String iconName, final ItemResolver resolver)
    {
        return new AnnotationPlugin(name) {
            public ItemResolver createView()
            {
                return resolver;
            }

            public ImageIcon getIcon()
            {
                return IconLoader.load(iconName);
            }

            public java.awt.Cursor getCursor()
            {
                return MouseCursors.crossCursor;
            }
        };
    }

    /** The registry of the tools; a menu or button command starts the tool of that name. */
    public ToolRegistry createMarkupContext()
    {
        ToolRegistry registry = new ToolRegistry(this) {
            public void handleAction(ActionEvent e)
            {
                // A command that does not start a tool leaves the active tool as it was.
                if (startTool(e.getActionCommand())) {
                    activateTool(e.getActionCommand());
                }
            }
        };
        // The names match the entries registered in initToolbar, and handleAction starts a tool by
        // that name.
        registry.addTool(tool(ARROW, "arrow-annotation.png", new HandlerFactory((ViewerWindow) context)));
        registry.addTool(tool(TEXT, "text-annotation.png", new DataSourceFactory()));
        registry.addTool(tool(SPINE_LABEL, "spine-label-annotation.png", new AnnotationActionProvider(context)));
        return registry;
    }

    /** The annotation tools have no keys of their own. */
    public KeyListener createKeyListener()
    {
        // An empty adapter rather than null, so key events reach a listener that ignores them.
        return new KeyAdapter() {
        };
    }

    public void initToolbar()
    {
        // fallbackTool is assigned here, so selectFallbackTool before initToolbar passes null to
        // setActiveTool.
        registerTool(fallbackTool = new MarkupToolEntry(ARROW, MenuStrings.EMPTY, "Arrow Annotation", "arrow-annotation.png", 0,
            "Draw an arrow with a label", AnnotationToolNames.ARROW_ANNOTATION_TOOL, FRAMES));
        registerTool(new MarkupToolEntry(TEXT, MenuStrings.EMPTY, "Text Annotation", "text-annotation.png", 0,
            "Write text on the image", AnnotationToolNames.TEXT_ANNOTATION_TOOL, FRAMES));
        registerTool(new MarkupToolEntry(SPINE_LABEL, MenuStrings.EMPTY, "Spine Labels", "spine-label-annotation.png", 0,
            "Label the vertebrae", AnnotationToolNames.SPINE_LABELING_ANNOTATION_TOOL, FRAMES));
    }

    public String getMenuTitle()
    {
        return "Annotations";
    }

    /** The arrow, when the stored tool is not one of this frame's. */
    public void selectFallbackTool()
    {
        setActiveTool(fallbackTool);
    }

    /** The preference id of the last annotation tool chosen, the arrow at first. */
    public String getToolPreferenceId()
    {
        // The arrow tool's id is the default when nothing was stored.
        return context.getToolbarSettings().getNode(PREFERENCE_NODE)
            .getString(AnnotationToolNames.LAST_ANNOTATION_TOOL, AnnotationToolNames.ARROW_ANNOTATION_TOOL);
    }

    public void applyToolType(String preferenceId)
    {
        PreferenceNode2 node = context.getToolbarSettings().getNode(PREFERENCE_NODE);
        // The current value is read first so the preference is written only when it changes;
        // before the first write it is null.
        node.putStringIfChanged(AnnotationToolNames.LAST_ANNOTATION_TOOL, preferenceId,
            node.getString(AnnotationToolNames.LAST_ANNOTATION_TOOL, null));
    }

    public String getFrameType()
    {
        return "Annotation Tools";
    }

    /** The tools go into the Tools menu. */
    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu)
    {
        // Any other menu gets nothing, and false is returned.
        if (menuType != MenuEventType.TOOLS_MENU) {
            return false;
        }
        for (java.util.Iterator i = getMenuBarItems().iterator(); i.hasNext(); ) {
            menu.add((JMenuItem) i.next());
        }
        return true;
    }

    /** No keys are bound: the tools are chosen from the menu and tool bar. */
    public void handleEvent(ViewerEvent viewerEvent)
    {
    }
}
