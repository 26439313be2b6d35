package GuiUtilities.Util;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Icon.ScaledImageIcon;

import StringUtilities.StringSplit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/***
 * 
 * Static helpers for Swing windows, borders, HTML labels and multi-monitor
 * layouts, backed by a shared {@link ScreenConfiguration}.
 * 
 */

public class GuiUtilities
{
  /**
   * Held only so getHtmlLabel has an instance whose class resolves icon resources relative to this
   * package.
   */
  private static GuiUtilities mGuiUtils = new GuiUtilities();
  
  /**
   * Shared by every static helper; setNumberOfMonitors replaces it, so callers holding an older
   * instance from getScreenConfiguration keep the old layout.
   */
  private static ScreenConfiguration mScreenConfiguration;

  static { mScreenConfiguration = new ScreenConfiguration(); }

  /**
   * dual-head, dual monitor, etc. should all be considered {@link
   * #setNumberOfMonitors(int) 2-monitors}. If more than one monitor are
   * installed, but only one is active, consider it 1-monitor.
   * 
   * two monitors, with one beingDisabled, will be considered 1-monitor, or
   * with <code>numberOfMonitors</code> = 1
   * 
   * @param numberOfMonitors number of active monitors
   */
  public static void setNumberOfMonitors( int numberOfMonitors )
  {
    // Replaces the whole configuration rather than adjusting it, so later centering uses the new
    // monitor count.
    mScreenConfiguration = new ScreenConfiguration( numberOfMonitors );
  }
  
  /**
   * This is the count held by the shared configuration, which setNumberOfMonitors may replace;
   * getNumberOfDevices asks the graphics environment instead, so the two can differ.
   */
  public static int getNumberOfMonitors( )
  {
    return mScreenConfiguration.getScreenCount( );
  }
  
  public static List getMonitorLayout( )
  {
    return mScreenConfiguration.getScreenBounds( );
  }

  /***
   * Get the number of screen devices present.
   * 
   * @return int The number of screen devices on the client's machine
   */
  public static int getNumberOfDevices( )
  {
    // In a headless environment getScreenDevices throws HeadlessException rather than returning
    // zero.
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment( );

    GraphicsDevice[] devices = ge.getScreenDevices( );

    return devices.length;
  }
  
  /**
   * @return the best graphics configuration of the current screen
   * configuration
   */
  public static GraphicsConfiguration getBestGraphicsConfiguration( )
  {
    return mScreenConfiguration.getBestGraphicsConfiguration( );
  }
  
  /**
   * Will call {@link #centerWindow(Rectangle, Component)} with the bounds
   * of screen 0 of the configuration set via 
   * {@link #setNumberOfMonitors(int)}.
   * 
   * @param component the window to be centered on a monitor
   * 
   * @see #centerWindow(Rectangle, Component)
   */
  public static void centerWindow( Component component )
  {
    // Always centers on screen 0 of the current configuration, whatever screen the component is on
    // now.
    centerWindow( mScreenConfiguration.getScreenBounds( 0 ),
                  component);
  }
  
  /**
   * Centers a window within the specified bounding area. 
   * 
   * The <code>bounds</code> supplied here can be any rectangle where the
   * <code>component</code> should be centered within. It is delegated to
   * {@link ScreenConfiguration#getCentreOrigin(Rectangle, Dimension)}
   * 
   * @param layoutBounds the bounds of the space where the component should 
   * be centered within, e.g. a screen's bounds or the bounds of the parent
   * container.
   * 
   * @param component the {@link Component component} that will be centered
   * within the supplied <code>bounds</code>.
   * 
   */
  public static void centerWindow( Rectangle layoutBounds, 
                                   Component component )
  {
    // Only the location changes, and the current size decides the origin, so size the component
    // before centering it.
    component.setLocation( 
      mScreenConfiguration.getCentreOrigin( layoutBounds, 
                                            component.getSize( ) ) );
  }

  public static void centerWindowOnParent( Component centerComp, 
                                           Component parent )
  {
    // Passes the bounds of centerComp as the layout area and moves parent, so the second argument
    // is the one relocated.
    centerWindow( centerComp.getBounds( ), parent );
  }

  /**
   * @return ScreenConfiguration object
   */ 
  public static ScreenConfiguration getScreenConfiguration( )
  {
    return mScreenConfiguration;
  }
  
  /**
   * Toolkit reports the size of the default screen only, not the largest screen or all screens
   * together.
   */
  public static Dimension getScreenSize( )
  {
    return Toolkit.getDefaultToolkit( ).getScreenSize( );
  }
  
  /**
   * @return the largest monitor resolution from all the active screen 
   * devices present.
   */
  public static Dimension getMaximumDimensionAcrossScreens( )
  {
    return mScreenConfiguration.getMaximumDimension( );
  }

  public static void setRelativeSize( Component comp, int scaleFactor )
  {
    // The scale is a percentage of the default toolkit screen: 50 on a 1920x1080 screen gives
    // 960x540.
    double scale = scaleFactor / 100.0;

    // Only 1 to 100 is accepted; zero, negative or over 100 throws before any size is set.
    if( scaleFactor <= 0 || scaleFactor > 100 )
      throw new IllegalArgumentException( );

    Dimension screenSize = Toolkit.getDefaultToolkit( ).getScreenSize( );

    // The casts truncate, so 33 on a 1366-pixel width gives 450 (from 450.78).
    comp.setSize( (int)( screenSize.getWidth( ) * scale ),
                  (int)( screenSize.getHeight( ) * scale ) );
  }

  public static String getToolTip( String label, String tip )
  {
    // Breaks the tip after every tenth word so a long tooltip wraps into lines.
    String notes = getStringWithBr( tip, 10 );

    // The label and the notes are inserted without escaping, so any tags in them are rendered as
    // HTML.
    return new StringBuffer( )
         .append( "<html><body>" )
         .append( "<font face =\"Ariel\"><strong><b>" ) 
         .append( "<font color = BLACK>&nbsp;&nbsp;" ).append( label )
         .append( " : " ).append( "</font><b></strong>" ) 
         .append( "<tt><font color = DARKGRAY>" ).append( " " ) 
         .append( notes ).append( "</tt></font>" ).append( "</font>" )
         .append( "</a></body></html>" ).toString( );
  }
  
  /**
   * A negative numBreak acts like its absolute value, because Java's remainder takes the sign of
   * the dividend. A numBreak of 1 turns every gap into "<br>".
   */
  public static String getStringWithBr( String text, int numBreak )
  {
    // Words are joined with one space, and every numBreak-th gap becomes "<br>" instead; with
    // numBreak 2, "a b c d e" gives "a b<br>c d<br>e".
    StringBuffer buff = new StringBuffer( text.length( ) );
    
    // A null text has already thrown NullPointerException at length() above.
    List tokens = StringSplit.split( text, " " );
    
    for( int i = 0; i < tokens.size( ); i++ )
    {
      buff.append( tokens.get( i ) );
      
      if( i < ( tokens.size( ) - 1 ) )
      {
        // numBreak of zero makes this modulo throw ArithmeticException once there are two or more
        // words.
        if( ( i + 1 ) % numBreak == 0 )
          buff.append( "<br>" );
        else
          buff.append( " " );
      }
    }
    
    return buff.toString( );
  }

  /** Create the HTML label for a label with an icon. 
   * 
   * @param label label
   * @param fileName name of the icon, this should be part of the class package
   * 
   * @return HTML Label with provided text of label, along with the provided icon
   */
  public static String getHtmlLabel( String label, String fileName )
  {
    // getResource returns null for a name that is not found, so toString then throws
    // NullPointerException.
    String iconPath = mGuiUtils.getClass( ).getResource( fileName ).toString( );

    return new StringBuffer( "<HTML>" )
        .append( "<TABLE CELLPADDING=0><TR><TD><IMG SRC=\"" )
        .append( iconPath ).append( "\">" )
        .append( "</TD></TD WIDTH=5\"></TD>&nbsp;" )
        .append( label )
        .append( "</TD></TR></TABLE>" )
        .append( "</HTML>" ).toString( );
  }

  public static String getHtmlLabel( String label, 
                                     String fileName, 
                                     boolean isTextBold )
  {
    // The resource is looked up before the bold test, so a name that is not found throws in both
    // branches.
    String iconPath = mGuiUtils.getClass( ).getResource( fileName ).toString( );

    // Bold delegates to the icon-first layout; otherwise the label comes before the icon.
    if( isTextBold )
      return getHtmlLabel( label, fileName );
   else
      return new StringBuffer( "<HTML>" )
          .append( "<TABLE CELLPADDING=0><TR><TD>" )
          .append( label )
          .append( "</TD></TD WIDTH=5\"></TD>&nbsp;" )
          .append( "<IMG SRC=\"" ).append( iconPath ).append( "\">" )
          .append( "</TD></TR>" )
          .append( "</TABLE></HTML>" ).toString( );
  }

  public static void setAntialiasing( Graphics2D g2, boolean enabled )
  {
    if( enabled )
    {
      // Rendering quality and antialiasing are always switched together, so a single flag controls
      // both.
      g2.setRenderingHint( RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_QUALITY );

      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON );
    }
    else
    {
      g2.setRenderingHint( RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_SPEED );

      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_OFF );
    }
  }
  
  /**
   * MAXIMIZED_BOTH covers the horizontal and vertical bits, so a frame maximized along only one
   * axis also counts as maximized.
   */
  public static boolean isMaximized( Frame frame )
  {
    // Tests only the maximized bits so iconified or other state bits do not affect the answer.
    return ( frame.getExtendedState( ) & Frame.MAXIMIZED_BOTH ) != 0;
  }
  
  public static void iconify( Frame frame )
  {
    // Each state change ORs or masks one flag so the other extended state bits are kept.
    frame.setExtendedState( frame.getExtendedState( ) | Frame.ICONIFIED );
  }
  
  public static void deiconify( Frame frame )
  {
    // Only ICONIFIED is cleared, so a frame that was maximized before it was iconified comes back
    // maximized.
    frame.setExtendedState( frame.getExtendedState( ) & ~Frame.ICONIFIED );
  }
  
  public static void unmaximize( Frame frame )
  {
    // Both the horizontal and the vertical maximized bits are cleared.
    frame.setExtendedState( frame.getExtendedState( )  & ~Frame.MAXIMIZED_BOTH );
  }
  
  public static void maximize( Frame frame )
  {
    // ICONIFIED is kept if set, so this does not by itself restore an iconified frame.
    frame.setExtendedState( frame.getExtendedState( ) | Frame.MAXIMIZED_BOTH );
  }
  
  public static Border getTitledBorder( String title, 
                                         Color hlColor, 
                                         Color shColor, 
                                         int offset )
  {
    // Both etched variants use the lowered etch; only the highlight and shadow colors differ.
    return getTitledBorder( title, new EtchedBorder( hlColor, shColor ), offset );
  }
  
  public static Border getTitledBorder( String title, int offset )
  {
    return getTitledBorder( title, new EtchedBorder( ), offset );
  }
  
  public static Border getTitledBorder( String title, Border border, int offset )
  {
    // Titles are blue unless a color is passed to the four-argument form.
    return getTitledBorder( title, border, offset, Color.BLUE );
  }
  
  public static Border getTitledBorder( String title, 
                                        Border border, 
                                        int offset, 
                                        Color titleColor )
  {
    CompoundBorder compoundBorder = null;
    // Pads the title with a space on each side so it does not touch the etched line.
    TitledBorder titledBorder = new TitledBorder( border, new StringBuffer( )
        .append( " " ).append( title ).append( " " ).toString( ) );
    
    titledBorder.setTitleColor( titleColor );
    EmptyBorder emptyBorder = new EmptyBorder( offset, offset, offset, offset );
    // The empty border is outermost, giving offset pixels of margin on every side outside the
    // titled border.
    compoundBorder = new CompoundBorder( emptyBorder, titledBorder );
    
    return compoundBorder;
  }
  
  /**
   * Sets a temporary highlighted border to a component. This border should
   * be restored to its original border when the timer expires by running
   * <code>setBorderRunnable</code>.
   * 
   * @param component   the swing component to set the border to.
   * @param timer       the previous timer that was called to restore the
   *                    original border. If the timer is not null, then it
   *                    is stopped immediately, and the new timer is used
   *                    for restoring the original highlighted border.
   * @param timerBorder the Border that will set to the component
   * @param duration    the duration in milliseconds that this border will exist
   * @param setBorderRunnable  the Runnable that will restore the component to
   *                           its original border after the time duration has
   *                           elapsed.
   */
  
  public static Timer setTemporaryBorder( final JComponent component, 
                                          Timer timer,
                                          Border timerBorder,
                                          int duration,
                                          final Runnable setBorderRunnable )
  {
    // The new border is shown at once; restoring it is left entirely to setBorderRunnable.
    component.setBorder( timerBorder );
    
    // Stopping the earlier timer keeps a stale restore from firing while the new highlight is
    // showing.
    if( timer != null )
      timer.stop( );
    
    // A Swing Timer runs its action on the event dispatch thread, so setBorderRunnable may change
    // components directly.
    timer = new Timer( duration, new ActionListener( )
    {
      public void actionPerformed( ActionEvent ae )
      {
        setBorderRunnable.run( );
      }
    } );
    
    // Fires once, so the restore runs a single time after duration milliseconds.
    timer.setRepeats( false );
    
    timer.start( );
    
    // The caller must keep this timer and pass it back next call so it can be stopped.
    return timer;
  }
  
  /**
   * Validates the difference between start and end <code>Date</code>s of a
   * range. Will make sure that the end date is not before the start date.
   * 
   * @param startDate Start Date of the range. Must be set.
   * @param endDate   End Date of the range. Must be set.
   * @param component if not null, the parent of the error dialog shown for
   *                  an invalid range.
   * @return Returns true if the difference between the date range are valid.
   *         Returns false if either the start or end are not valid dates,
   *         or if the end date is before the start date.
   *         
   */
  public static boolean validateDateRange( Date startDate, 
                                           Date endDate, 
                                           Component component )
  {
    // A start equal to the end is accepted; only a null date or a start after the end fails.
    if( startDate == null || endDate == null || startDate.after( endDate ) )
    {
      if( component != null )
      {
        MultiMonitorOptionDialog.showConfirmDialog( component,
                                                    "Invalid Date Range", 
                                                    "Invalid Date Range", 
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.ERROR_MESSAGE );                                                  
      }
      return false;
    }
    else
      return true;
  }
  
  /***
   * Changes the size of button icons to a specified dimension, as long as
   * the button icon is of type <code>ImageIcon</code>. If this is not the
   * case, then this method returns and has no impact.
   * 
   * @param button <code>AbstractButton</code> that is to be resized
   * @param height height of the new icon, the width will be adjusted when
   *               the button is drawn
   */
  public static void resizeButtonIcon( AbstractButton button, int height )
  {
    Icon icon = button.getIcon( );
    
    // getIcon may return null, which makes this call throw; an icon already at the height is left
    // unchanged.
    if( icon.getIconHeight( ) == height )
      return;
    
    // Icons that are not ImageIcon are left unscaled.
    if( icon instanceof ImageIcon )
    {
      ImageIcon scaledIcon = new ScaledImageIcon( (ImageIcon)icon, height );
    
      button.setIcon( scaledIcon );
    }
  }
  
    /** Walks up the component hierarchy looking for an ancestor of the
     * given class. A JPopupMenu is followed through its invoker, a JDialog
     * through its owner, and any other component through its parent.
     *
     * @param component the component whose ancestor is looked up; it is
     * itself returned if it is of the specified class.
     * @param ancestorClass Class that is looked from the ancestor
     * <p/>
     * @return Ancestor of the specified component that is or extends the
     *         Class specified. If no ancestors are found, then returns null.
     */
    public static Component getAncestorOfClass( Component component,
                                                Class ancestorClass )
    {
        // The walk starts at the component itself, so a component of the requested class is
        // returned unchanged.
        Component comp = component;

        while( comp != null )
        {
            // isInstance also matches subclasses; a null ancestorClass throws NullPointerException
            // here.
            if( ancestorClass.isInstance( comp ))
            {
                return comp;
            }

            // Popups and dialogs are checked before getParent so the walk follows the invoker or
            // owner instead.
            if( comp instanceof JPopupMenu )
            {
                // Use the invoker, because this can be a "fake" popup menu
                // used to display a popup menu at a different location.
                //
                comp = ((JPopupMenu)comp).getInvoker( );

            }
            else if( comp instanceof JDialog )
            {
                // Not all JDialog instancess have a Parent being the owner.
                // Use the owner of the window
                //
                comp = ((JDialog)comp).getOwner( );
            }
            else
                comp = comp.getParent( );
        }

        // Reached when an invoker, owner or parent is null before any match, as happens at a
        // top-level window with no owner.
        return null;
    }
    
    /**
     * Copies a string to the system clipboard.
     * @param text the text to be copied.
     */
    public static void copyToClipboard( String text )
    {
      StringSelection stringSelection = new StringSelection( text );
      // In a headless environment this throws HeadlessException.
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard( );
      // No clipboard owner is given, so nothing is told when other content replaces this text.
      clipboard.setContents( stringSelection, null );
    }

}
