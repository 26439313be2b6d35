/*
 * Abstract base that builds a viewer frame's menus and keeps them and their items in public
 * fields. Construction caches the preference store, then buildMenus creates the File, Print, View,
 * Utilities and Help menus in that order, each by assigning the menu field, creating its items,
 * then calling a subclass hook that places them; initialize runs last. Other methods later act on
 * the same items: enableItems and updateMenuBar switch them on or off, syncMenuSelections copies
 * toolbar and status bar preferences back into them, and addDebugMenu adds developer tools when
 * logging is verbose.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalJMenuAdaptor;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.tools.lib.CodeInstrumenter;
import com.syrobex.tools.lib.TimingInstrumenter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

public
abstract class ViewerMenus
{
    /**
     * The constructor calls the abstract hooks through buildAll, so subclass overrides run before
     * the subclass's own field initializers and constructor body and see its fields at their
     * default values.
     */
    public
    ViewerMenus( final BaseViewerFrame context )
    {
        this.context = context;

        // Cached before buildAll because createViewItems reads it for the initial check and radio
        // states.
        this.preferences = this.context.session.preferenceStore;

        buildAll();

    } // end of ctor()

    private
    void buildAll()
    {
        // initialize runs only after every menu and its hook are done.
        buildMenus();

        initialize();

    } // end of buildAll()

    public abstract
    void initialize();

    public abstract
    void addViewItems();

    public abstract
    void addFileItems();

    public abstract
    void addPrintItems();

    public abstract
    void addUtilityItems();

    public abstract
    void addHelpItems();

    public abstract
    void addToolbarItems();

    public abstract
    void addExtraItems();

    public
    void addExtraHelpItems() { /* do nothing */ } 

    public 
    void buildMenus()
    {
        // Each build method sets its menu field before its hook, so on the first build a hook can
        // use only menus built earlier; e.g. addToolbarItems runs while utilitiesMenu and helpMenu
        // are still null.
        buildFileMenu();
        buildPrintMenu();
        buildViewMenu();
        addToolbarItems();
        buildUtilitiesMenu();
        addExtraItems();
        buildHelpMenu();

    } // end of buildMenus()

    public static
    JMenu createMenu( final String text, final int mnemonic )
    {
        // The true argument is Swing's tear-off flag; the new menu gets rollover and the given
        // KeyEvent mnemonic but is not attached to any bar.
        JMenu menu = new JMenu( text, true );
        menu.setRolloverEnabled( true );
        menu.setMnemonic( mnemonic );

        return menu;

    } // end of createMenu()

    public
    void updateMenuBar( final boolean enabled )
    {
        // menuBar is repainted after the enabled states change, so it must be non-null by the time
        // this is called.
        enableItems( enabled );
        menuBar.repaint();

    } // end of updateMenuBar()

    public final
    void buildHelpMenu()
    {
        helpMenu = createMenu( "Help", KeyEvent.VK_H );

        // The default addExtraHelpItems adds nothing; items added by an override come before those
        // from addHelpItems.
        addExtraHelpItems();
        addHelpItems();

    } // end of buildHelpMenu()

    public final
    void addDebugMenu( final JMenuBar bar )
    {
        // Returns without touching the bar unless DebugLog reports verbose logging.
        if ( DebugLog.isVerbose() == false ) return;

        JMenu menu = createMenu( "Debug", KeyEvent.VK_D );

        // Each item pairs an action command with a listener; the two preference items use separate
        // PreferencesActionListener instances and differ by command.
        ToolMenuItem item = new ToolMenuItem( "USER-PREFERENCES-XML",
                                              "Show User Preferences XML",
                                              IconLoader.load( "document.png" ),
                                              KeyEvent.VK_S,
                                              new PreferencesActionListener( context ) );
        menu.add( item );

        item = new ToolMenuItem( "USER-PREFERENCES-EDITOR",
                                 "Show User Preferences Editor",
                                 IconLoader.load( "document.png" ),
                                 KeyEvent.VK_E,
                                 new PreferencesActionListener( context ) );
        menu.add( item );

        item = new ToolMenuItem( "TC-TOOL",
                                 "Java Advanced Imaging Tile Cache Tool...",
                                 IconLoader.load( "memory.png" ),
                                 KeyEvent.VK_T,
                                 new ToolActionListener() );
        menu.add( item );

        item = new ToolMenuItem( "MULTI-MONITOR-UTIL-DIALOG",
                                 "Multi-Monitor Utilities...",
                                 IconLoader.load( "1monitor.png" ),
                                 KeyEvent.VK_M,
                                 new MultiMonitorDialog() );
        menu.add( item );

        item = new ToolMenuItem( "MEMORY-STATUS",
                                 "Syrobex Memory Monitor...",
                                 IconLoader.load( "memory.png" ),
                                 KeyEvent.VK_M,
                                 new ToolActionListener() );
        menu.add( item );

        item = new ToolMenuItem( "Test KeyImageSeries",
								 "Run KeyImageSeries test",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_K,
								 new TestKeyImageSeriesAction( this.context ) );
        menu.add( item );

		// Reads context.imageArea at click time, so the dump reflects whichever viewing area the
		// frame holds then.
		CommandHandler commandHandler = new CommandHandler() {
															  public final void handleAction( ActionEvent event ) {
																  ViewingArea viewingArea = context.imageArea;
																  viewingArea.dump( System.err, 0 );
															  }
														  };


		item = new ToolMenuItem( "Dump ViewingArea",
								 "Dump ViewingArea",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

		commandHandler = new CommandHandler() {
													  public final void handleAction( ActionEvent event ) {
														  ViewingArea viewingArea = context.imageArea;
														  // Dumps the series view selected at click time; the
														  // next handler goes one step further to that view's
														  // selected ImageView.
														  SeriesView seriesView = viewingArea.getSelectedSeriesView();
														  seriesView.dump( System.err, 0 );
													  }
												  };


		item = new ToolMenuItem( "Dump SeriesView",
								 "Dump SeriesView",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

		commandHandler = new CommandHandler() {
													   public final void handleAction( ActionEvent event ) {
														   ViewingArea viewingArea = context.imageArea;
														   SeriesView seriesView = viewingArea.getSelectedSeriesView();
														   ImageView imageView = seriesView.getSelectedView();
														   imageView.dumpComponent( System.err, 0 );
													   }
												   };

		item = new ToolMenuItem( "Dump VTK info",
								 "Dump VTK info",
								 IconLoader.load( "3d-view.png" ),
								 KeyEvent.VK_V,
								 commandHandler );
        menu.add( item );


		commandHandler = new CommandHandler() {
				// One handler serves the ENABLE, DISABLE and SHOW items and tells them apart by
				// action command; the map holds its ImageView keys weakly, so recording an
				// instrumenter does not keep a view alive.
				private Map instrumenters = new WeakHashMap();

				public final void handleAction( ActionEvent event ) {
					ImageView imageView =
						context.imageArea.getSelectedSeriesView().getSelectedView();

					if( "ENABLE".equals( event.getActionCommand() ) ) {
						// ENABLE on a view that already has one replaces it, so statistics
						// gathered so far are no longer reachable from SHOW.
						TimingInstrumenter instrumenter = new TimingInstrumenter();
						this.instrumenters.put( imageView, instrumenter );
						imageView.instrumenter = instrumenter;
					} else if( "DISABLE".equals( event.getActionCommand() ) ) {
						this.instrumenters.remove( imageView );
						// DISABLE puts CodeInstrumenter.NULL_INSTRUMENTER on the view rather than
						// null.
						imageView.instrumenter = CodeInstrumenter.NULL_INSTRUMENTER;
					} else if( "SHOW".equals( event.getActionCommand() ) ) {
						TimingInstrumenter instrumenter =
							(TimingInstrumenter)instrumenters.get( imageView );
						// SHOW prints nothing for a view never enabled or since disabled.
						if( instrumenter != null ) {
							System.out.println( imageView + ".draw() " + instrumenter.getStatistics() );
						}
					}
				}
			};

		item = new ToolMenuItem( "ENABLE",
								 "Enable ImageView.draw() instrumentation",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

		item = new ToolMenuItem( "DISABLE",
								 "Disable ImageView.draw() instrumentation",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

		item = new ToolMenuItem( "SHOW",
								 "Show ImageView.draw() statistics",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

		commandHandler = new CommandHandler() {
												   public final void handleAction( ActionEvent event ) {
													   SeriesSet sessionSeriesSet = context.session.stateTracker;
													   SeriesSet viewingAreaSeriesSet = context.imageArea.headerSource;

													   DebugLog.trace( "Session series set:" );
													   sessionSeriesSet.dump( System.out, 0 );

													   // A reference comparison: the viewing area's series
													   // set is dumped only when it is a separate object
													   // from the session's.
													   if( viewingAreaSeriesSet != sessionSeriesSet ) {
														   DebugLog.trace( "ViewingArea series set:" );
														   viewingAreaSeriesSet.dump( System.out, 0 );
													   }

												   }
											   };

		item = new ToolMenuItem( "Dump Series Reference Counts",
								 "Dump Series Reference Counts",
								 IconLoader.load( "memory.png" ),
								 KeyEvent.VK_S,
								 commandHandler );
        menu.add( item );

        // The Debug menu is appended to the bar passed in, not to this.menuBar.
        bar.add( menu );

    } // end of addDebugMenu()

    public final
    void buildUtilitiesMenu()
    {
        utilitiesMenu = createMenu( "Utilities", KeyEvent.VK_U );

        // Items are created before the hook so addUtilityItems can place headerInfoItem.
        createUtilityItems();
        addUtilityItems();

    } // end of buildUtilitiesMenu()

    public final
    void buildViewMenu()
    {
        viewMenu = createMenu( "View", KeyEvent.VK_V );

        createViewItems();
        addViewItems();

    } // end of buildViewMenu()

    public final
    void buildFileMenu()
    {
        fileMenu = createMenu( "File", KeyEvent.VK_F );

        createExportItems();
        addFileItems();

    } // end of buildFileMenu()

    public final
    void buildPrintMenu()
    {
        printMenu = createMenu( "Print", KeyEvent.VK_P );

        createPrintItems();
        addPrintItems();

    } // end of buildPrintMenu()

    public
    void createViewItems()
    {
        // Items built here are only stored in fields; addViewItems decides where they go.
        textOverlayItem = new ToolMenuItem( "TEXT-OVERLAY",
			    							MenuStrings.EMPTY,
                                            "Text Overlay",
                                            IconLoader.load( "text-overlay.png" ),
                                            KeyEvent.VK_O,
											new TextOverlayAction( this.context) );


        ViewerAction2 scaleRulerAction = new ViewerAction2() {
            private ViewerMenus menus;

            public final void handleAction(ActionEvent e) {
                // The frame is found from the event rather than this.context, so the action
                // toggles whichever frame fired it.
                BaseViewerFrame context = EventUtil.findFrame( e );

                context.imageArea.toggleEditable();
                context.imageArea.repaint();
            }
        };
                                                                            
        // The initial check state comes from the preferences, not from the image area.
        scaleRulerItem = new AcceleratorCheckBoxMenuItem( "SCALE-RULER-TOGGLE",
                                                          "Scale Rulers",
                                                          IconLoader.load( "scale-rulers.png" ),
                                                          KeyEvent.VK_R,
                                                          preferences.isScaleRulerVisible(),
                                                          scaleRulerAction );

		toolbarItem =
			new AcceleratorCheckBoxMenuItem( "TOOLBAR-TOGGLE",
											 "Toolbar",
											 IconLoader.load( "toolbar.png" ),
											 KeyEvent.VK_T,
											 preferences.isToolbarVisible(),
											 new ToolbarActionListener( context ));

		statusBarItem =
			new AcceleratorCheckBoxMenuItem( "STATUSBAR-TOGGLE",
											 "Status Bar",
											 IconLoader.load( "statusbar.png" ),
											 KeyEvent.VK_S,
											 preferences.isBottomPanelVisible(),
											 new StatusBarToggleListener( context ));

		// The submenu starts enabled only when the toolbar is visible; setToolbarLocationEnabled
		// and syncMenuSelections keep that link afterwards.
		toolbarLocationMenu = new JMenu( "Toolbar Location",
										 true );
		toolbarLocationMenu.setIcon(IconLoader.load( "toolbar-16.png" ));
		toolbarLocationMenu.setEnabled( preferences.isToolbarVisible() );

		toolbarLocationGroup = new ButtonGroup();

		String location= preferences.getToolbarLocation();
		// At most one flag is true; a location other than these four names leaves all four radio
		// items unselected.
		boolean isNorth = location.equals( "NORTH" );
		boolean isSouth = location.equals( "SOUTH" );
		boolean isWest = location.equals( "WEST" );
		boolean isEast = location.equals( "EAST" );

		toolbarNorthItem =
			new AcceleratorMenuItem( "TOOLBAR-NORTH",
										 "Top",
										 IconLoader.load( "up-16.png" ),
										 isNorth,
										 new ToolbarActionListener( context ));

		toolbarSouthItem =
			new AcceleratorMenuItem( "TOOLBAR-SOUTH",
										 "Bottom",
										 IconLoader.load( "down-16.png" ),
										 isSouth,
										 new ToolbarActionListener( context ));

		toolbarWestItem =
			new AcceleratorMenuItem( "TOOLBAR-WEST",
										 "Left",
										 IconLoader.load( "left-16.png" ),
										 isWest,
										 new ToolbarActionListener( context ));

		toolbarEastItem =
			new AcceleratorMenuItem( "TOOLBAR-EAST",
										 "Right",
										 IconLoader.load( "right-16.png" ),
										 isEast,
										 new ToolbarActionListener( context ));

		// Grouping makes selecting one location clear the other three.
		toolbarLocationGroup.add( toolbarNorthItem );
        toolbarLocationGroup.add( toolbarSouthItem );
        toolbarLocationGroup.add( toolbarWestItem );
        toolbarLocationGroup.add( toolbarEastItem );

		toolbarLocationMenu.add( toolbarNorthItem );
		toolbarLocationMenu.add( toolbarSouthItem );
		toolbarLocationMenu.add( toolbarWestItem );
		toolbarLocationMenu.add( toolbarEastItem );

    } // end of createViewItems()

    public final
    void createPrintItems()
    {
        // The two print items get separate PrintAction instances and differ by action command;
        // both pass 0 where other items pass a KeyEvent mnemonic code.
        printSelectedItem = new ToolMenuItem( "PRINT-SELECTED-IMAGE",
                                              "Print Selected Image...",
                                              IconLoader.load( "print.png" ),
                                              0,
                                              new PrintAction(context));

        printViewingAreaItem = new ToolMenuItem( "PRINT-VIEWING-AREA",
                                              "Print Current Window...",
                                              IconLoader.load( "print.png" ),
                                              0,
                                              new PrintAction(context));

    } // end of createPrintItems()

    public
    void createExportItems()
    {
        // Both export items use KeyEvent.VK_E and separate JpegExportAction instances, and differ
        // by action command.
        exportAsItem = new ToolMenuItem( "JPEG-EXPORT-AS",
										 MenuStrings.CTRL_SHIFT_E,
                                         "Export as...",
                                         IconLoader.load( "export-16.png" ),
                                         KeyEvent.VK_E,
                                         new JpegExportAction( context ) );

        exportItem = new ToolMenuItem( "JPEG-EXPORT",
									   MenuStrings.CTRL_E,
                                       "Export",
                                       IconLoader.load( "export-16.png" ),
                                       KeyEvent.VK_E,
                                       new JpegExportAction( context ) );

    } // end of createExportItems()

    public final
    JMenuBar getMenuBar()
    {
        return menuBar;

    } // end of getMenuBar()

    /**
     * Make the toolbar location menu enabled or disabled
     */
    public final
    void setToolbarLocationEnabled ( final boolean enabled ){
        // Only the submenu's enabled state changes; the radio selection inside it is left as it
        // is.
        toolbarLocationMenu.setEnabled(enabled);
        }

    public static final int MIN_MENU_LIMIT               = 18;

    public ModalityToolConfig preferences;
        
    public BaseViewerFrame context;
        
    /**
     * Repainted by updateMenuBar and returned by getMenuBar; no method in this class assigns it.
     */
    public JMenuBar menuBar;
    public JMenu fileMenu;
        public JMenu printMenu;
        public ToolMenuItem exportAsItem, exportItem;
        public ToolMenuItem printViewingAreaItem, printSelectedItem, printAllItem;
    public JMenu viewMenu;
        public ToolMenuItem textOverlayItem;
        public AcceleratorCheckBoxMenuItem scaleRulerItem;
		public AcceleratorCheckBoxMenuItem toolbarItem;
		public AcceleratorCheckBoxMenuItem statusBarItem;
		public JMenu toolbarLocationMenu;
		public ButtonGroup toolbarLocationGroup;
		public JRadioButtonMenuItem toolbarNorthItem, toolbarSouthItem, toolbarWestItem, toolbarEastItem;
    public JMenu utilitiesMenu;
        public ToolMenuItem headerInfoItem;
        public ToolsMenu viewComponent;
    public JMenu helpMenu;


	/**
	* Make sure the GUI controls are up to date with the user
	* preferences
	*/
	public void syncMenuSelections() {
		// Reads the store from the session again instead of the cached preferences field, so a
		// store replaced after construction is used.
		ModalityToolConfig preferences = context.session.preferenceStore;

		// A location other than the four leaves the radio selection as it was.
		if( preferences.getToolbarLocation().equals( "NORTH" ) ) {
			toolbarNorthItem.setSelected( true );
		} else if( preferences.getToolbarLocation().equals( "SOUTH" ) ) {
			toolbarSouthItem.setSelected( true );
		} else if( preferences.getToolbarLocation().equals( "WEST" ) ) {
			toolbarWestItem.setSelected( true );
		} else if( preferences.getToolbarLocation().equals( "EAST" ) ) {
			toolbarEastItem.setSelected( true );
		}

		toolbarItem.setSelected( preferences.isToolbarVisible() );
		// The location submenu is enabled exactly when the toolbar is visible, as in
		// createViewItems.
		toolbarLocationMenu.setEnabled( preferences.isToolbarVisible() );
		statusBarItem.setSelected( preferences.isBottomPanelVisible() );
	}

    /**
     * Enable items by checking enabled flag
     * @param enabledFlag enabled status
     */
    public final void enableItems( boolean enabledFlag ) {
        this.textOverlayItem.setEnabled(enabledFlag);
        this.scaleRulerItem.setEnabled(enabledFlag);
        // headerInfoItem comes from createUtilityItems, and viewComponent is not assigned in this
        // class, so both must be non-null before this runs.
        this.headerInfoItem.setEnabled(enabledFlag);
        this.viewComponent.setEnabled(enabledFlag);
        // Stacking needs both the flag and the controller's availability; e.g. enableItems(true)
        // while isAvailable() is false enables the other items but leaves stacking off.
        boolean stackAllowed = enabledFlag && context.mainController.isAvailable();
        this.viewComponent.setStackEnabled(stackAllowed);
        this.context.mainController.setEnabled( enabledFlag );
    }

    public
    void createUtilityItems()
    {
        headerInfoItem = new ToolMenuItem( "HEADER-INFO",
			    						   MenuStrings.CTRL_H,
                                           "Header Info",
                                           IconLoader.load( "headerinfo.png" ),
                                           KeyEvent.VK_H,
                                           new HeaderInfoActionListener());

    } // end of createUtilityItems()

    public final
    boolean checkMenuType( MenuType type, JMenu menu )
    {
        // Wraps the menu in a MinimalJMenuAdaptor and returns whatever context.addMenu reports for
        // this type; checkMenuTypeStrict makes the same call with an extra true argument.
        return this.context.addMenu( type, new MinimalJMenuAdaptor( menu ) );

    } // end of checkMenuType()

    public final
    boolean checkMenuTypeStrict( MenuType type, JMenu menu )
    {
        return this.context.addMenu( type, new MinimalJMenuAdaptor( menu ), true );

    } // end of checkMenuTypeStrict()

    public final
    void addSeparatorIfAllowed()
    {
        // View Menu Separator
        if( checkMenuType( MenuEventType.VIEW_MENU, viewMenu ) )
        {
              // The separator is added only when addMenu returns true for the View menu type.
              viewMenu.addSeparator();
        }

    } // end of addSeparatorIfAllowed()

    public final
    void setViewingEnabled( boolean enabled )
    {
        // Unlike enableItems, only the stacking control changes here, and the controller's
        // availability is not consulted.
        viewComponent.setStackEnabled( enabled );

    } // end of setViewingEnabled()

} // end of ViewerMenus class
