package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * One user's viewer preferences: display, toolbar, window and dialog geometry, annotation
 * colours and styles, and the sub-preferences of the search tool and report viewer. Values are
 * kept in the user's preference node; a value the user never set comes from the site defaults
 * of the server's control file, then from the site default user's node, then from the built-in
 * default.
 */
public final class ModalityToolConfig
{
    private static final String GUI_NODE = "Gui";
    private static final String[] LOCATIONS = { "NORTH", "SOUTH", "EAST", "WEST" };
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        public Thread newThread(Runnable task)
        {
            Thread thread = new Thread(task, "PreferencesWriter");
            thread.setDaemon(true);
            return thread;
        }
    });

    public final Preferences root;
    private final Preferences gui;
    private final Map siteDefaults;
    private final Preferences siteDefaultUser;
    private final Map templateMatchers;
    private final StringCallback closeHandler;

    public final String userDn;
    public final RoamingProfileServiceProvider profileServices;
    public final PatientSearchPreferences preferenceProvider;
    public final ReportViewerPreferences reportPreferences;

    private final Map modalityPreferences = new HashMap();
    private SettingsPage settingsPage;
    private boolean autoSave = true;
    private final Counter changeCounter = new Counter();

    private ModalityToolConfig(RoamingProfileServiceProvider profileServices, Map siteDefaults, Preferences siteDefaultUser,
        Map templateMatchers, String userName, StringCallback closeHandler)
    {
        this.profileServices = profileServices;
        this.siteDefaults = (siteDefaults != null) ? siteDefaults : Collections.EMPTY_MAP;
        this.siteDefaultUser = siteDefaultUser;
        this.templateMatchers = templateMatchers;
        this.userDn = userName;
        this.closeHandler = closeHandler;
        this.root = (profileServices == null) ? UserPreferenceUtilities.getUserPreferences(userName) : openProfiles();
        this.gui = root.node(GUI_NODE);
        this.preferenceProvider = new PatientSearchPreferences(root, userName);
        this.reportPreferences = new ReportViewerPreferences(new RunnableExecutor(), root, userName);
    }

    public static ModalityToolConfig create(RoamingProfileServiceProvider profileServices, Map siteDefaults,
        Preferences siteDefaultUser, Map templateMatchers, String userName, StringCallback closeHandler)
    {
        return new ModalityToolConfig(profileServices, siteDefaults, siteDefaultUser, templateMatchers, userName, closeHandler);
    }

    /**
     * The user's roaming profile of each default category (the one last used, else the one the
     * category's template matcher picks) backs the preferences of that category: the root reads
     * and writes the local node and keeps the profiles in step; a profile replaced on the server
     * closes the user's workspace. A profile that cannot be had leaves its category local.
     */
    private Preferences openProfiles()
    {
        CategoryRegistry profiles = new CategoryRegistry();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.addListener(TextEvent.class, new LoadEventListener(userDn, new Refresher()
        {
            public void refresh()
            {
                if (closeHandler != null)
                {
                    closeHandler.onString(userDn);
                }
            }
        }));
        for (Iterator it = UserPreferenceUtilities.getDefaultCategories().iterator(); it.hasNext();)
        {
            Category category = (Category) it.next();
            ProfileTemplatePair pair = UserPreferenceUtilities.getProfileTemplate(profileServices,
                new ProfileIdentifier(UserPreferenceUtilities.getProfileValue(userDn, category), userDn, category,
                    ViewerSettingKeys.applicationContext), (RoamingTemplateResolver) templateMatchers.get(category));
            if (pair != null)
            {
                UserProfileMediator mediator = new UserProfileMediator(profileServices, pair, dispatcher);
                profiles.put(category, mediator);
                UserPreferenceUtilities.setProfileValue(userDn, category, mediator.identifier.getProfileName());
            }
        }
        SyncedPreferences node = new SyncedPreferences(new DataProvider(profiles, new UsageTimestamp()),
            UserPreferenceUtilities.getUserPreferences(userDn), siteDefaultUser);
        try
        {
            node.syncRecursively();
        }
        catch (BackingStoreException e)
        {
            DebugLog.exception("Unable to read the roaming profiles of " + userDn, e);
        }
        return node;
    }

    /**
     * The preferences of a user outside any session (no server, no site defaults).
     */
    public static ModalityToolConfig forUser(String userName)
    {
        return create(null, Collections.EMPTY_MAP, loadSiteDefaults(userName), Collections.EMPTY_MAP, userName, null);
    }

    /**
     * The node of the site default user, whose values stand for every user's unset ones.
     */
    public static Preferences loadSiteDefaults(String userName)
    {
        return Preferences.userRoot().node(UserPreferenceUtilities.USERS_NODE_PATH + UserPreferenceUtilities.SITE_DEFAULT_USER);
    }

    /**
     * Saves and releases the preferences. The close handler is not told: it re-applies the
     * user's workspace settings (a profile replaced on the server), and a session being shut
     * down may have no window left to apply them to.
     */
    public static void closePreferences(ModalityToolConfig config)
    {
        try
        {
            config.save();
        }
        catch (BackingStoreException e)
        {
            DebugLog.exception("Unable to save the preferences of " + config.userDn, e);
        }
    }

    private String get(String key, String defaultValue)
    {
        String value = gui.get(key, null);
        if (value == null)
        {
            value = (String) siteDefaults.get(key);
        }
        if (value == null && siteDefaultUser != null)
        {
            value = siteDefaultUser.node(GUI_NODE).get(key, null);
        }
        return (value != null) ? value : defaultValue;
    }

    private int getInt(String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private double getDouble(String key, double defaultValue)
    {
        try
        {
            return Double.parseDouble(get(key, String.valueOf(defaultValue)).trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private boolean getBoolean(String key, boolean defaultValue)
    {
        return Boolean.valueOf(get(key, String.valueOf(defaultValue)).trim()).booleanValue();
    }

    private Color getColor(String key, Color defaultValue)
    {
        try
        {
            return new Color(Integer.parseInt(get(key, String.valueOf(defaultValue.getRGB())).trim()), true);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private String getLocation(String key)
    {
        String value = get(key, LOCATIONS[0]);
        for (int i = 0; i < LOCATIONS.length; i++)
        {
            if (LOCATIONS[i].equals(value))
            {
                return value;
            }
        }
        return LOCATIONS[0];
    }

    private void put(String key, String value)
    {
        gui.put(key, value);
        changeCounter.increment();
        saveIfAuto();
    }

    private void saveIfAuto()
    {
        if (autoSave)
        {
            try
            {
                root.flush();
            }
            catch (BackingStoreException e)
            {
                DebugLog.exception("Unable to save the preferences of " + userDn, e);
            }
        }
    }

    public final PreferencesNode getPreferenceRoot()
    {
        return new PreferencesNode(root);
    }

    public final PreferenceNode2 getNode(String path)
    {
        return new PreferenceNode2(node(path));
    }

    private Preferences node(String path)
    {
        return root.node(path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The node of a tool's own settings (same as getNode).
     */
    public final PreferenceNode2 getPath(String nodePath)
    {
        return getNode(nodePath);
    }

    /**
     * The node of a server feature's settings (same as getNode).
     */
    public final PreferenceNode2 getServletPath(String nodePath)
    {
        return getNode(nodePath);
    }

    /**
     * The user's preferences for one modality (layout, overlays, view settings), one object per
     * modality.
     */
    public final synchronized LayoutProtocols forModality(Modality modality)
    {
        LayoutProtocols preferences = (LayoutProtocols) modalityPreferences.get(modality);
        if (preferences == null)
        {
            preferences = new LayoutProtocols(root, modality);
            modalityPreferences.put(modality, preferences);
        }
        return preferences;
    }

    /**
     * The user's layout protocols for a modality.
     */
    public final List findProtocols(Modality modality)
    {
        return forModality(modality).getProtocols();
    }

    /**
     * The lossy compression the user chose for a modality's images.
     */
    public final JwwCompressor getCompressor(Modality modality)
    {
        return new JwwCompressor(root, modality);
    }

    /**
     * The image layout a viewing area starts with; 1x1 when none is stored.
     */
    public final ViewLayout getDefaultLayout()
    {
        return new GridLayoutSpec(getInt("Default Layout Rows", 1), getInt("Default Layout Columns", 1));
    }

    /**
     * The image tool set of the tool menus: "Minimum Tool Set", "Essential Tool Set" or
     * "Complete Tool Set".
     */
    public final String getToolSetName()
    {
        return get("Tool Set", "Complete Tool Set");
    }

    /**
     * Whether the tools left out of the tool set are offered in a sub menu.
     */
    public final boolean isSubMenuVisible()
    {
        return getBoolean("Tool Sub Menu Visible", false);
    }

    /**
     * The DICOM printer last chosen in the film composer; null when none was saved.
     */
    public final String getPrinterName()
    {
        return get("Film Composer Printer", null);
    }

    public final void setPrinterName(String printerName)
    {
        put("Film Composer Printer", printerName);
    }

    /**
     * The print protocol last chosen in the film composer; null when none was saved.
     */
    public final String getProtocolName()
    {
        return get("Film Composer Protocol", null);
    }

    public final void setProtocolName(String protocolName)
    {
        put("Film Composer Protocol", protocolName);
    }

    public final SettingsPage getSettingsPage()
    {
        return settingsPage;
    }

    public final void setSettingsPage(SettingsPage settingsPage)
    {
        this.settingsPage = settingsPage;
    }

    public final int getNumberOfMonitors()
    {
        return getInt("Number Of Monitors", 1);
    }

    /** 12 point, the overlay's base font size; getFontSize is a scale of 1 to 6, not points. */
    public final Font getFont()
    {
        return new Font(get("Font Name", "SansSerif"), getTextStyleIndex(), 12);
    }

    public final Color getColour()
    {
        return getOverlayTextColour();
    }

    public final boolean getVisible()
    {
        return getBoolean("Annotations Visible", true);
    }

    public final int getStyle()
    {
        return getTextStyleIndex();
    }

    public final int getTextStyleIndex()
    {
        return getInt("Text Style", Font.PLAIN);
    }

    /**
     * Takes the style's name: Plain, Bold or Italic.
     */
    public final void setTextStyle(String style)
    {
        int index = "Bold".equals(style) ? Font.BOLD : "Italic".equals(style) ? Font.ITALIC : Font.PLAIN;
        put("Text Style", String.valueOf(index));
    }

    /** The overlay text size on the Appearance slider's scale of 1 to 6; 3, its middle, by default. */
    public final int getFontSize()
    {
        return getInt("Font Size", 3);
    }

    public final void setFontSize(int size)
    {
        put("Font Size", String.valueOf(size));
    }

    public final int getIconSize()
    {
        return getInt("Icon Size", 24);
    }

    public final void setIconSize(int size)
    {
        put("Icon Size", String.valueOf(size));
    }

    public final float getLineThickness()
    {
        return (float) getDouble("Line Thickness", 1.0);
    }

    public final void setLineThickness(float thickness)
    {
        put("Line Thickness", String.valueOf(thickness));
    }

    public final Color getOverlayTextColour()
    {
        return getColor("Overlay Text Colour", Color.WHITE);
    }

    public final void setOverlayTextColour(Color colour)
    {
        put("Overlay Text Colour", String.valueOf(colour.getRGB()));
    }

    public final Color getOrientationColour()
    {
        return getColor("Orientation Colour", Color.YELLOW);
    }

    public final void setOrientationColour(Color colour)
    {
        put("Orientation Colour", String.valueOf(colour.getRGB()));
    }

    public final Color getSelectedPointColour()
    {
        return getColor("Selected Point Colour", Color.RED);
    }

    public final void setSelectedPointColour(Color colour)
    {
        put("Selected Point Colour", String.valueOf(colour.getRGB()));
    }

    public final Color getSelectedToolColour()
    {
        return getColor("Selected Tool Colour", Color.ORANGE);
    }

    public final void setSelectedToolColour(Color colour)
    {
        put("Selected Tool Colour", String.valueOf(colour.getRGB()));
    }

    public final Color getUnselectedToolColour()
    {
        return getColor("Unselected Tool Colour", Color.GREEN);
    }

    public final void setUnselectedToolColour(Color colour)
    {
        put("Unselected Tool Colour", String.valueOf(colour.getRGB()));
    }

    /**
     * A java.text.DateFormat style (FULL 0 to SHORT 3).
     */
    public final int getDateFormatIndex()
    {
        return getInt("Date Format", 2);
    }

    public final void setDateFormatIndex(int index)
    {
        put("Date Format", String.valueOf(index));
    }

    public final int getTimeFormatIndex()
    {
        return getInt("Time Format", 2);
    }

    public final void setTimeFormatIndex(int index)
    {
        put("Time Format", String.valueOf(index));
    }

    public final int getDateStyle()
    {
        return getDateFormatIndex();
    }

    public final int getTimeStyle()
    {
        return getTimeFormatIndex();
    }

    public final String getToolbarLocation()
    {
        return getLocation("Toolbar Location");
    }

    public final void setToolbarLocation(String location)
    {
        put("Toolbar Location", location);
    }

    /**
     * Where the thumbnail bar sits: ThumbnailSplitPane.POSITION_TOP, _RIGHT, _BOTTOM or _LEFT.
     */
    public final int getThumbnailBarPosition()
    {
        int position = getInt("Thumbnail Bar Position", ThumbnailSplitPane.POSITION_TOP);
        return (position >= 0 && position <= 3) ? position : ThumbnailSplitPane.POSITION_TOP;
    }

    public final void setThumbnailBarPosition(int position)
    {
        put("Thumbnail Bar Position", String.valueOf(position));
    }

    /**
     * The thumbnail bar's position as a side: NORTH, EAST, SOUTH or WEST.
     */
    /**
     * The share of the window's height (or width) the thumbnail bar takes, e.g. 0.25.
     */
    public final double getPreferredHeightPercentage()
    {
        return getDouble("Thumbnail View Size", 0.2);
    }

    public final String getDockingLocation()
    {
        return new String[] { "NORTH", "EAST", "SOUTH", "WEST" }[getThumbnailBarPosition()];
    }

    public final String getPopupDirection()
    {
        return "NORTH".equals(getToolbarLocation()) ? "SOUTH" : "NORTH";
    }

    public final boolean isToolbarVisible()
    {
        return getBoolean("Toolbar Visible", true);
    }

    public final void setToolbarVisible(boolean visible)
    {
        put("Toolbar Visible", String.valueOf(visible));
    }

    public final boolean isBottomPanelVisible()
    {
        return getBoolean("Bottom Panel Visible", true);
    }

    public final void setBottomPanelVisible(boolean visible)
    {
        put("Bottom Panel Visible", String.valueOf(visible));
    }

    public final boolean isScaleRulerVisible()
    {
        return getBoolean("Scale Ruler Visible", false);
    }

    /**
     * Counts the changes of these preferences, so views holding settings read from them can tell
     * when to read them again.
     */
    public final Counter getChangeCounter()
    {
        return changeCounter;
    }

    /** Whether the image overlay draws the arc showing how much of an image is loaded. */
    public final boolean isShowProgressArc()
    {
        return getBoolean("Show Progress Arc", true);
    }

    /**
     * What a linked measurement tool sticks to: "Image Stickiness", "Series Stickiness" or
     * neither.
     */
    public final String getStickinessMode()
    {
        return get("Measurement Tool Stickiness", "No Stickiness");
    }

    public final boolean isTooltipEnabled()
    {
        return getBoolean("Tooltips Enabled", true);
    }

    public final void setTooltipEnabled(boolean enabled)
    {
        put("Tooltips Enabled", String.valueOf(enabled));
    }

    public final boolean shouldShowErrors()
    {
        return getBoolean("Show Errors", false);
    }

    public final boolean isUserLoadAllowed()
    {
        return getBoolean("Scroller Enabled", true);
    }

    public final void setScrollerEnabled(boolean enabled)
    {
        put("Scroller Enabled", String.valueOf(enabled));
    }

    public final void setToolsEnabled(boolean enabled)
    {
        put("Tools Enabled", String.valueOf(enabled));
    }

    public final String getDefaultTool()
    {
        return get("Default Tool", "SELECT");
    }

    public final void setDefaultTool(String tool)
    {
        put("Default Tool", tool);
    }

    /**
     * The text last typed in the search field of the viewer's toolbar.
     */
    public final String getSearchText()
    {
        return get("Search Text", "");
    }

    public final void setSearchText(String text)
    {
        put("Search Text", text);
    }

    /**
     * The value of the linking mode last chosen (LinkingMode.value); none when never chosen.
     */
    public final String getLinkingMode()
    {
        return get("Linking Mode", null);
    }

    public final void setLinkingMode(String value)
    {
        put("Linking Mode", value);
    }

    public final double getDialogX()
    {
        return getDouble("Dialog X", 0.25);
    }

    public final void setDialogX(double x)
    {
        put("Dialog X", String.valueOf(x));
    }

    public final double getDialogY()
    {
        return getDouble("Dialog Y", 0.25);
    }

    public final void setDialogY(double y)
    {
        put("Dialog Y", String.valueOf(y));
    }

    public final double getDialogWidth()
    {
        return getDouble("Dialog Width", 0.5);
    }

    public final void setDialogWidth(double width)
    {
        put("Dialog Width", String.valueOf(width));
    }

    public final double getDialogHeight()
    {
        return getDouble("Dialog Height", 0.5);
    }

    public final void setDialogHeight(double height)
    {
        put("Dialog Height", String.valueOf(height));
    }

    public final void setWindowX(double x)
    {
        put("Window X", String.valueOf(x));
    }

    public final void setWindowY(double y)
    {
        put("Window Y", String.valueOf(y));
    }

    public final void setWindowWidth(double width)
    {
        put("Window Width", String.valueOf(width));
    }

    public final void setWindowHeight(double height)
    {
        put("Window Height", String.valueOf(height));
    }

    public final void setMaximized(boolean maximized)
    {
        put("Window Maximized", String.valueOf(maximized));
    }

    public final void restoreBounds(QueueManagerFrame frame)
    {
        UserPreferenceUtilities.restoreWindowBounds(frame, root.node("QueueManager"));
    }

    public final void saveBounds(QueueManagerFrame frame)
    {
        UserPreferenceUtilities.saveWindowBounds(frame, root.node("QueueManager"));
        saveIfAuto();
    }

    /**
     * With auto-save off, changes stay in memory until save or saveToStore.
     */
    public final void setAutoSave(boolean autoSave)
    {
        this.autoSave = autoSave;
    }

    /**
     * Runs the change, then saves it unless auto-save is off.
     */
    public final void onApply(Runnable change)
    {
        change.run();
        saveIfAuto();
    }

    /**
     * Runs a change to the preferences on the preferences' own background thread, one change
     * after the other, then saves them unless auto-save is off.
     */
    public final void runAsync(final Runnable change)
    {
        WRITER.execute(new Runnable()
        {
            public void run()
            {
                change.run();
                saveIfAuto();
            }
        });
    }

    public final void save() throws BackingStoreException
    {
        root.flush();
    }

    /**
     * Saves on a background thread and reports to the listener.
     */
    public final void saveToStore(final CallListener listener)
    {
        new Thread("SavePreferences")
        {
            public void run()
            {
                try
                {
                    save();
                    listener.handleSuccess(null);
                }
                catch (BackingStoreException e)
                {
                    listener.handleException(e);
                }
                finally
                {
                    listener.handleFinally();
                }
            }
        }.start();
    }

    /**
     * Writes the changes not yet saved to the store and reads the stored values again.
     */
    public final void reload()
    {
        try
        {
            root.sync();
            changeCounter.increment();
        }
        catch (BackingStoreException e)
        {
            DebugLog.exception("Unable to reload the preferences of " + userDn, e);
        }
    }

    /**
     * Removes the user's own values of a category, so its defaults apply again.
     */
    public final void resetCategory(Category category) throws BackingStoreException
    {
        root.node(category.toString()).removeNode();
        root.flush();
        changeCounter.increment();
    }

    /**
     * Deletes a roaming profile on the server and the user's local values of its category.
     */
    public final void deleteProfile(ProfileIdentifier identifier) throws ServiceException, BackingStoreException
    {
        profileServices.createServices().deleteProfile(identifier);
        resetCategory(identifier.getCategory());
    }

    /**
     * The user's preferences as a java.util.prefs XML document.
     */
    public final String toXmlString()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            root.exportSubtree(out);
            return out.toString("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.toString());
        }
        catch (IOException e)
        {
            DebugLog.exception("Unable to export preferences", e);
        }
        catch (BackingStoreException e)
        {
            DebugLog.exception("Unable to export preferences", e);
        }
        return "";
    }
}
