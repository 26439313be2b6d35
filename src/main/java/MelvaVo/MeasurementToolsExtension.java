package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * The measurement tools of a viewer frame: distance, angle, Cobb angle, orthogonal lines, ellipse
 * and polygon regions of interest, and the volume of interest. Each is a MeasurementTool whose
 * ItemResolver makes the measurement where the mouse is pressed; the tool bar button, its dropdown
 * and the Tools menu choose the active one, which is remembered in the preferences.
 */
public final class MeasurementToolsExtension extends MarkupFrameExtender
{
    public static final String LINEAR = "LINEAR-MEASUREMENT";
    public static final String ANGLE = "ANGLE-MEASUREMENT";
    public static final String COBB_ANGLE = "COBB-ANGLE-MEASUREMENT";
    public static final String ORTHOGONAL = "ORTHOGONAL-MEASUREMENT";
    public static final String ELLIPSE = "ELLIPSE-MEASUREMENT";
    public static final String POLYGON = "POLYGON-MEASUREMENT";
    public static final String VOLUME = "VOLUME-OF-INTEREST";

    /**
     * The stored value under this node and key is a tool's preference id, such as "linear".
     */
    private static final String PREFERENCE_NODE = "/Gui/Tools";
    private static final String PREFERENCE_KEY = "Last Measurement Tool";

    /**
     * Every tool and command of this extension is offered in these six frame kinds.
     */
    private static final ItemKind[] FRAMES = { ItemKind.VIEWER, ItemKind.TEACHING_FILE_VIEWER, ItemKind.KEY_IMAGE_COMPOSER,
        ItemKind.TEACHING_CASE_EDITOR, ItemKind.PRINT_COMPOSER, ItemKind.VIEW_3D };

    /** The distance tool's entry, set while the base class registers the tools (no initializer). */
    private MarkupToolEntry fallbackTool;

    public MeasurementToolsExtension(BaseViewerFrame context)
    {
        super(context);
    }

    private static MeasurementTool tool(String name, final String iconName, final ItemResolver resolver)
    {
        // createView returns the same resolver instance on every call.
        return new MeasurementTool(name) {
            public ItemResolver createView()
            {
                return resolver;
            }

            public ImageIcon getIcon()
            {
                // The icon is loaded again on each getIcon call.
                return IconLoader.load(iconName);
            }
        };
    }

    /**
     * The registry of the tools; a menu or button command starts the tool of that name, or
     * calibrates the pixel size with the selected distance, or clears the image's measurements.
     */
    public ToolRegistry createMarkupContext()
    {
        ToolRegistry registry = new MeasurementActionHandler(this, java.util.Collections.EMPTY_SET);
        // Tool names here must match the entry names registered in initToolbar.
        registry.addTool(tool(LINEAR, "linear-measurement.png", new ConverterFactory()));
        registry.addTool(tool(ANGLE, "angle-measurement.png", new DefaultRenderPolicy()));
        registry.addTool(tool(COBB_ANGLE, "cobb-angle-measurement.png", new CobbAngleToolFactory()));
        registry.addTool(tool(ORTHOGONAL, "orthogonal-measurement.png", new ImageRendererFactory()));
        registry.addTool(tool(ELLIPSE, "ellipse-measurement.png", new ModelViewFactory()));
        registry.addTool(tool(POLYGON, "polygon-measurement.png", new RoiCreator()));
        // The volume tool reuses the polygon icon.
        registry.addTool(tool(VOLUME, "polygon-measurement.png", new VolumeSliceValidator()));
        // The volume tool's options are shown above the view it traces in.
        context.mainController.addHandler(VOLUME, new VolumeSettings());
        return registry;
    }

    /** The measurement tools have no keys of their own. */
    public KeyListener createKeyListener()
    {
        return new KeyAdapter() {
        };
    }

    public void initToolbar()
    {
        // The assignment keeps the distance entry for selectFallbackTool. Until this method runs,
        // fallbackTool is null.
        registerTool(fallbackTool = new MarkupToolEntry(LINEAR, MenuStrings.EMPTY, "Linear Measurement", "linear-measurement.png", 0,
            "Measure a distance", "linear", FRAMES));
        registerTool(new MarkupToolEntry(ANGLE, MenuStrings.EMPTY, "Angle Measurement", "angle-measurement.png", 0,
            "Measure an angle", "angle", FRAMES));
        registerTool(new MarkupToolEntry(COBB_ANGLE, MenuStrings.EMPTY, "Cobb Angle Measurement",
            "cobb-angle-measurement.png", 0, "Measure a Cobb angle", "cobb-angle", FRAMES));
        registerTool(new MarkupToolEntry(ORTHOGONAL, MenuStrings.EMPTY, "Orthogonal Measurement",
            "orthogonal-measurement.png", 0, "Measure a distance and the width across it", "orthogonal", FRAMES));
        registerTool(new MarkupToolEntry(ELLIPSE, MenuStrings.EMPTY, "Ellipse Region of Interest", "ellipse-measurement.png",
            0, "Measure the pixels inside an ellipse", "ellipse", FRAMES));
        registerTool(new MarkupToolEntry(POLYGON, MenuStrings.EMPTY, "Polygon Region of Interest", "polygon-measurement.png",
            0, "Measure the pixels inside a drawn region", "polygon", FRAMES));
        registerTool(new MarkupToolEntry(VOLUME, MenuStrings.EMPTY, "Volume of Interest", "polygon-measurement.png",
            0, "Measure a volume traced slice by slice", "volume", FRAMES));
        // Command entries have a null preference id and are not tool buttons, so they are never
        // stored as the last tool.
        registerTool(command(ProductInfo.CALIBRATE_MEASUREMENT_COMMAND, "Calibrate Measurement", "calibrate.png",
            "Set the pixel size from the length of the selected distance"));
        registerTool(command(ProductInfo.CLEAR_MEASUREMENT_COMMAND, "Clear Measurements", "eraser.png",
            "Remove the measurements of the image"));
    }

    /** An entry run once from the menus, which selects no tool. */
    private static MarkupToolEntry command(String name, String title, String iconName, String tooltip)
    {
        return new MarkupToolEntry(name, MenuStrings.EMPTY, title, iconName, 0, tooltip, null, FRAMES) {
            public boolean isToolButton()
            {
                return false;
            }
        };
    }

    public String getMenuTitle()
    {
        return "Measurements";
    }

    /** The distance tool, when the stored tool is not one of this frame's. */
    public void selectFallbackTool()
    {
        setActiveTool(fallbackTool);
    }

    /** The preference id of the last measurement tool chosen, the distance tool at first. */
    public String getToolPreferenceId()
    {
        // Before any tool has been chosen, this returns "linear", the distance tool.
        return context.getToolbarSettings().getNode(PREFERENCE_NODE).getString(PREFERENCE_KEY, "linear");
    }

    public void applyToolType(String preferenceId)
    {
        PreferenceNode2 node = context.getToolbarSettings().getNode(PREFERENCE_NODE);
        // Passes the currently stored value so that putStringIfChanged can compare the new value
        // against it.
        node.putStringIfChanged(PREFERENCE_KEY, preferenceId, node.getString(PREFERENCE_KEY, null));
    }

    public String getFrameType()
    {
        return "Measurement Tools";
    }

    /** The tools go into the Tools menu, the calibration and clearing into the view's popup as well. */
    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu)
    {
        // The popup gets only the entries that are not tool buttons: calibrate and clear.
        if (menuType == MenuEventType.POPUP_MENU) {
            for (java.util.Iterator i = itemsOf(this).iterator(); i.hasNext(); ) {
                MarkupToolEntry entry = (MarkupToolEntry) i.next();
                if (!entry.isToolButton()) {
                    menu.add(createToolButtonFor(this, entry));
                }
            }
            // Claims the popup even when no entry was added.
            return true;
        }
        // Every other menu type gets nothing and reports false.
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
