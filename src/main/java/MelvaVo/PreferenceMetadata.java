/*
 * Maps each preference key to a category, an application context and an optional writer by testing
 * it against an ordered registry of entries. Every instance appends itself to that registry in its
 * constructor, so the default entry, the static block and any later factory call all fill one list
 * whose order is the match priority. Entries created after class initialization therefore rank
 * below every built-in pattern. The default entry is also in the list, but its matcher accepts
 * nothing, so it is only reached as the fallback.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Standard metadata from preference keys.
 * Keeps a list of categories and key regular expressions.
 * The default category is Local MelvaVo.
 * The first registered entry whose pattern matches a key wins,
 * so keys can be overridden by registering them earlier in the list.
 */
public class PreferenceMetadata
{

  /**
   * All registered metadata, in match order.
   */
  private static final List registry = new ArrayList();

  /**
   * Returned for keys that match no registered metadata.
   */
  public static final PreferenceMetadata defaultMetadata = new PreferenceMetadata(new NullPreferenceMatcher(), ViewerSettingKeys.localCategory, ViewerSettingKeys.applicationContext, null);

  // Public metadata handles; never assigned in this class.
  public static PreferenceMetadata mainWindow;
  public static PreferenceMetadata numberOfMonitors;
  public static PreferenceMetadata toolbarLocation;
  public static PreferenceMetadata showToolbar;
  public static PreferenceMetadata showStatusbar;
  public static PreferenceMetadata tooltipEnabled;
  public static PreferenceMetadata popupMenuMode;
  public static PreferenceMetadata collapsed;
  public static PreferenceMetadata errorMessageListDialogPopup;
  public static PreferenceMetadata headerInfo;
  public static PreferenceMetadata overlay;
  public static PreferenceMetadata advancedLayoutManagement;
  public static PreferenceMetadata thumbnailViewLocation;
  public static PreferenceMetadata thumbnailViewSize;
  public static PreferenceMetadata showThumbnailView;
  public static PreferenceMetadata reportViewer;
  public static PreferenceMetadata loadUser;
  public static PreferenceMetadata defaultMeasurementTool;
  public static PreferenceMetadata lastMeasurementTool;
  public static PreferenceMetadata firstSpineLabel;
  public static PreferenceMetadata spineLabelingScheme;
  public static PreferenceMetadata measurementToolStickiness;
  public static PreferenceMetadata lastToolUsed;
  public static PreferenceMetadata showImageScroller;
  public static PreferenceMetadata cineMode;
  public static PreferenceMetadata cineSpeed;
  public static PreferenceMetadata toolbarIconSize;
  public static PreferenceMetadata stackMode;
  public static PreferenceMetadata viewLinkMode;
  public static PreferenceMetadata referenceLineWithBounds;
  public static PreferenceMetadata measurementToolLineThickness;
  public static PreferenceMetadata measurementToolSelectedPointColor;
  public static PreferenceMetadata measurementToolSelectedColour;
  public static PreferenceMetadata measurementToolUnselectedColour;
  public static PreferenceMetadata lastAnnotationTool;
  public static PreferenceMetadata lastAccountStatusChecks;
  public static PreferenceMetadata taskManagerFrame;
  public static PreferenceMetadata lastDicomPrinter;
  public static PreferenceMetadata lastPrintProtocol;
  public static PreferenceMetadata dicomPrintWindow;
  public static PreferenceMetadata maxImageUpdateDistance;
  public static PreferenceMetadata jpegExport;
  public static PreferenceMetadata keyImages;
  public static PreferenceMetadata searchCriteria;
  public static PreferenceMetadata layoutProtocolOrder;
  public static PreferenceMetadata layoutProtocols;
  public static PreferenceMetadata defaultProtocol;
  public static PreferenceMetadata seriesView;
  public static PreferenceMetadata imageView;
  public static PreferenceMetadata compactImageViewLayout;
  public static PreferenceMetadata modality;
  public static PreferenceMetadata view3D;
  public static PreferenceMetadata promedicusApplicationPath;
  public static PreferenceMetadata promedicus;
  public static PreferenceMetadata launch3rdParty;
  public static PreferenceMetadata teachingFileWindow;
  public static PreferenceMetadata teachingFileViewerWindow;
  public static PreferenceMetadata teachingFileCaseSearch;
  public static PreferenceMetadata teachingFileCollectionSearch;
  public static PreferenceMetadata patientSearchMainWindowX;
  public static PreferenceMetadata patientSearchMainWindowY;
  public static PreferenceMetadata patientSearchMainWindowHeight;
  public static PreferenceMetadata patientSearchMainWindowWidth;
  public static PreferenceMetadata patientSearchMainWindowMaximized;
  public static PreferenceMetadata patientSearchDividerLocation;
  public static PreferenceMetadata patientSearchSearchMode;
  public static PreferenceMetadata patientSearchVersion;
  public static PreferenceMetadata reportViewerMainWindowX;
  public static PreferenceMetadata reportViewerMainWindowY;
  public static PreferenceMetadata reportViewerMainWindowHeight;
  public static PreferenceMetadata reportViewerMainWindowWidth;
  public static PreferenceMetadata reportViewerAlwaysOnTop;
  public static PreferenceMetadata reportViewerSplitView;
  public static PreferenceMetadata reportViewerDividerLocation;
  public static PreferenceMetadata reportViewerOrdersTable;
  public static PreferenceMetadata reportViewerVersion;
  public static PreferenceMetadata profiles;
  public static PreferenceMetadata categoriesBeingReplaced;

  /**
   * For factory-built entries this is a RegexFilter over the pattern; for the default entry it is
   * a NullPreferenceMatcher that accepts no key.
   */
  private final KeyMatcher matcher;
  public final Category category;
  /**
   * This is ViewerSettingKeys.applicationContext for every entry except those from createPrefixed,
   * which take the caller's context.
   */
  public final ApplicationContext context;

  /**
   * Optional handler for matching preferences; may be null.
   */
  public final PreferencesWriter handler;

  /**
   * @param key
   * @return whether the key matches this metadata's pattern
   */
  public final boolean matches(String key)
  {
    // For the default entry this is always false, so the scans in find and isDefined pass over it.
    return matcher.supportsKey(key);
  }

  /**
   * Private, so instances come only from the static factories and the default field; each
   * construction registers itself, and two entries with the same pattern are both kept, though
   * find can only return the first.
   */
  private PreferenceMetadata(KeyMatcher matcher, Category category, ApplicationContext context, PreferencesWriter handler)
  {
    this.matcher = matcher;
    this.category = category;
    this.context = context;
    this.handler = handler;
    // Registration from the constructor relies on registry being initialized before
    // defaultMetadata; static fields initialize in textual order and registry is declared first,
    // otherwise this call would hit a null list.
    PreferenceMetadata.register(this);
  }

  /**
   * getter for its category
   * @return its category
   */
  public final Category getCategory()
  {
    return category;
  }

  /**
   * @return context
   */
  public final ApplicationContext getContext()
  {
    return context;
  }

  /**
   *
   * @return  the category handler if present.
   */
  public final PreferencesWriter getHandler()
  {
    // Null for every built-in entry except the Layout Protocol Order one, the only entry created
    // with a writer in the static block.
    return handler;
  }

  /**
   * Adds the metadata to the registry.
   * @param metadata
   */
  private static void register(PreferenceMetadata metadata)
  {
    // There is no duplicate check or removal; the list only grows, and its index order is the
    // lookup priority.
    registry.add(metadata);
  }

  /**
   * Runs after the field initializers, so defaultMetadata already sits first in the registry. The
   * order of the calls below is the match order, and their return values are discarded.
   */
  static
  {
    // Gui
    createCategorized("/Gui/Main Window.*");
    createCategorized("/Gui/Number of Monitors");
    createGeneral("/Gui/Toolbar Location");
    createGeneral("/Gui/Show Toolbar");
    createGeneral("/Gui/Show Stuatsbar");
    createGeneral("/Gui/Tooltip Enabled");
    createGeneral("/Gui/Popup Menu Mode");
    createGeneral("/Gui/Collapsed");
    createGeneral("/Gui/Error Message List Dialog Popup");
    createCategorized("/Gui/Header Info.*");
    createGeneral("/Gui/Overlay.*");
    createGeneral("/Gui/Series/Advanced Layout Management");
    createCategorized("/Gui/Tools/Thumbnail View Location");
    createCategorized("/Gui/Tools/Thumbnail View Size");
    createGeneral("/Gui/Tools/Show Thumbnail View");
    createCategorized("/Gui/Tools/Report Viewer");
    createCategorized("/Gui/Tools/Load User");
    // Measurement tools
    createGeneral("/Gui/Tools/Default Measurement Tool");
    createGeneral("/Gui/Tools/Last Measurement Tool");
    createGeneral("/Gui/Tools/First Spine Label");
    createGeneral("/Gui/Tools/Spine Labeling Scheme");
    createGeneral("/Gui/Tools/Measurement Tool Stickiness");
    createGeneral("/Gui/Tools/Last Tool Used");
    createGeneral("/Gui/Tools/Show Image Scroller");
    createGeneral("/Gui/Tools/Cine Mode");
    createGeneral("/Gui/Tools/Cine Speed");
    createCategorized("/Gui/Tools/Toolbar Icon Size");
    createGeneral("/Gui/Tools/Stack Mode");
    createGeneral("/Gui/Tools/View Link Mode");
    createGeneral("/Gui/Tools/Reference Line With Bounds");
    createGeneral("/Gui/Tools/Measurement Tool Line Thickness");
    createGeneral("/Gui/Tools/Measurement Tool Selected Point Color");
    createGeneral("/Gui/Tools/Measurement Tool Selected Colour");
    createGeneral("/Gui/Tools/Measurement Tool Unselected Colour");
    // Annotations
    createGeneral("/Gui/Tools/Last Annotation Tool");
    // AccountStatusChecks
    createGeneral("/LastAccountStatusChecks/.*");
    // Task Manager
    createCategorized("/Gui/TaskManagerFrame/.*");
    // DicomPrint
    createCategorized("/DicomPrint/Last Dicom Printer");
    createCategorized("/DicomPrint/Last Print Protocol");
    createCategorized("/DicomPrint/Window.*");
    // Imaging
    createCategorized("/Imaging/Max Image Update Distance");
    // JpegExport
    createCategorized("/JpegExport/.*");
    // KeyImages
    createCategorized("/KeyImages/.*");
    createCategorized("/SearchCriteria/.*");
    // Modality
    createModalWithHandler("/Modality/.*/Layout Protocols/Layout Protocol Order$", new LayoutOrderPreferences());
    createModal("/Modality/.*/Layout Protocols.*");
    createCategorized("/Modality/?.*/Default Protocol");
    createModal("/Modality/?.*/Series View.*");
    createModal("/Modality/?.*/Image View.*");
    createModal("/Modality/?.*/Compact Image View Layout");
    // Catch-all for the Modality tree, placed after the specific modality patterns because their
    // keys also match this one and would otherwise all land in the general category.
    createGeneral("/Modality/.*");
    // View3D
    createGeneral("/View3D/.*");
    // Listed before the Promedicus wildcard, so ApplicationPath stays local while other Promedicus
    // keys go to general; keys of other Launch3rdParty entries fall through to the local wildcard
    // below.
    createCategorized("/Launch3rdParty/Promedicus/ApplicationPath");
    createGeneral("/Launch3rdParty/Promedicus/.*");
    createCategorized("/Launch3rdParty/.*");
    // TeachingFile
    createCategorized("/TeachingFile/Window.*");
    createCategorized("/TeachingFile/Viewer/Window.*");
    createGeneral("/TeachingFile/CaseSearch/.*");
    createGeneral("/TeachingFile/CollectionSearch/.*");
    // PatientSearchTool
    createCategorized("/Patient Search Tool/Gui/Main Window X");
    createCategorized("/Patient Search Tool/Gui/Main Window Y");
    createCategorized("/Patient Search Tool/Gui/Main Window Height");
    createCategorized("/Patient Search Tool/Gui/Main Window Width");
    createCategorized("/Patient Search Tool/Main Window Maximized");
    createCategorized("/Patient Search Tool/Gui/Divider Location");
    createGeneral("/Patient Search Tool/Gui/Search Mode");
    createGeneral("/Patient Search Tool/Version");
    // ReportViewer
    createCategorized("/Report Viewer/Gui/Main Window X");
    createCategorized("/Report Viewer/Gui/Main Window Y");
    createCategorized("/Report Viewer/Gui/Main Window Height");
    createCategorized("/Report Viewer/Gui/Main Window Width");
    createGeneral("/Report Viewer/Gui/Always On Top");
    createGeneral("/Report Viewer/Gui/Split View");
    createCategorized("/Report Viewer/Gui/Divider Location");
    createCategorized("/Report Viewer/Gui/OrdersTable/.*");
    createGeneral("/Report Viewer/Version");
    // Profiles
    createCategorized("/Profiles/.*");
    // Categories being replaced
    createCategorized("/Categories being replaced/.*");
  }

  /**
   * Creates metadata in the general category.
   * @param pattern
   * @return new
   */
  public static PreferenceMetadata createGeneral(String pattern)
  {
    // General category with no writer; like every factory, it appends the new entry to the end of
    // the registry.
    return create(pattern, ViewerSettingKeys.generalCategory, null);
  }

  /**
   * Creates metadata in the general category with a handler.
   * @param pattern
   * @param handler
   * @return new
   */
  public static PreferenceMetadata createGeneralWithHandler(String pattern, PreferencesWriter handler)
  {
    return create(pattern, ViewerSettingKeys.generalCategory, handler);
  }

  /**
   * Creates metadata in the layout category.
   * @param pattern
   * @return new
   */
  public static PreferenceMetadata createModal(String pattern)
  {
    // Layout category with no writer.
    return create(pattern, ViewerSettingKeys.layoutCategory, null);
  }

  /**
   * Creates metadata in the layout category with a handler.
   * @param pattern
   * @param handler
   * @return new
   */
  public static PreferenceMetadata createModalWithHandler(String pattern, PreferencesWriter handler)
  {
    return create(pattern, ViewerSettingKeys.layoutCategory, handler);
  }

  /**
   * Creates metadata in the local category.
   * @param pattern
   * @return new
   */
  public static PreferenceMetadata createCategorized(String pattern)
  {
    // Local category with no writer, the same category the unmatched fallback uses.
    return create(pattern, ViewerSettingKeys.localCategory, null);
  }

  /**
   * Every factory except createPrefixed ends here with the viewer's applicationContext. Calling it
   * after class initialization adds a pattern that loses to any built-in one that also matches;
   * for example, a new /Modality/ pattern is shadowed by the Modality catch-all.
   */
  public static PreferenceMetadata create(String pattern, Category category, PreferencesWriter handler)
  {
    return new PreferenceMetadata(new RegexFilter(pattern), category, ViewerSettingKeys.applicationContext, handler);
  }

  /**
   * Returns the first registered metadata matching the key,
   * or the default metadata if none matches.
   * @param key
   * @return it
   */
  public static PreferenceMetadata find(String key)
  {
    // Linear scan in registration order that stops at the first entry whose matcher accepts the
    // key.
    for (Iterator it = registry.iterator(); it.hasNext();)
    {
      PreferenceMetadata met = (PreferenceMetadata) it.next();
      if (met.matches(key))
      {
        return met;
      }
    }
    // The warning is logged on each unmatched lookup, including those made through getCategoryFor
    // and getContextFor.
    DebugLog.warn("Preference <" + key + "> does not match any PreferenceMetadata. " +
            "Defaulting to Local MelvaVo PreferenceMetadata.");
    return defaultMetadata;
  }

  /**
   * @param key
   * @return whether any registered metadata matches the key
   */
  public static boolean isDefined(String key)
  {
    // Same scan as find but with no warning or fallback; it returns false exactly when find would
    // fall back to defaultMetadata.
    for (Iterator it = registry.iterator(); it.hasNext();)
    {
      PreferenceMetadata met = (PreferenceMetadata) it.next();
      if (met.matches(key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @param key
   * @return the category of the metadata matching the key
   */
  public static Category getCategoryFor(String key)
  {
    // find always returns an entry, so an unknown key yields the default entry's local category.
    return PreferenceMetadata.find(key).category;
  }

  /**
   * @param key
   * @return the context of the metadata matching the key
   */
  public static ApplicationContext getContextFor(String key)
  {
    // An unknown key yields the default entry's context, ViewerSettingKeys.applicationContext.
    return PreferenceMetadata.find(key).context;
  }

  /**
   * Creates metadata for a pattern below a prefix.
   * @param prefix
   * @param pattern
   * @param category
   * @param context
   * @return new
   */
  public static PreferenceMetadata createPrefixed(String prefix, String pattern, Category category, ApplicationContext context)
  {
    // A slash is inserted only when neither side supplies one: prefix /Gui with pattern Foo.*
    // gives /Gui/Foo.*, while /Gui/ with Foo.* is joined as is.
    if (!prefix.endsWith("/") && !pattern.startsWith("/"))
    {
      pattern = "/" + pattern;
    }
    // Unlike create, the context comes from the caller and no writer is set; the entry is appended
    // after all built-ins.
    return new PreferenceMetadata(new RegexFilter(prefix + pattern), category, context, null);
  }
}
