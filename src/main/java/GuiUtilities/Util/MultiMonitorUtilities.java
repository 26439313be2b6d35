/*
 * Test frame that lets a user pick a monitor count, then exercises window placement and state
 * changes and logs display details. The constructor builds three regions of a BorderLayout: a
 * monitor-count combo box at the top, a read-only log area in the centre and a row of buttons at
 * the bottom. Every button reports to actionPerformed, which dispatches on the event source to a
 * handler. Each handler writes timestamped lines through printInfo, which appends them to the log
 * area and echoes them to standard output. The centring handlers pass the selected monitor count
 * to GuiUtilities before placing a window.
 */
package GuiUtilities.Util;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Test frame that shows display device information and exercises the
 * window placement helpers of {@link GuiUtilities}.
 */
public class MultiMonitorUtilities extends JFrame implements ActionListener
{
    /**
     * Log shown in the centre region; only printInfo appends to it and only clearInfo empties it,
     * and the user cannot edit it.
     */
    private JTextArea mInfoArea;

    private JComboBox mNumberOfMonitors;

    private JButton mIconify;
    private JButton mMinimize;
    private JButton mMaximize;
    private JButton mCenterThis;
    private JButton mCenterOnThis;
    private JButton mGetInfo;
    private JButton mClear;
    private JButton mClose;

    /**
     * Formats the time prefix of each log line as hours, minutes and seconds, e.g. 14:30:05.
     */
    private final SimpleDateFormat mDateTimeFormat =
                                       new SimpleDateFormat( "HH:mm:ss" );

    /**
     * Choices for the monitor-count combo box; because every item is an Integer, the casts in
     * centerThis and centerOnThis hold for any selection.
     */
    private static final Integer[] NUMBERS = new Integer[]{
                                               new Integer(1),
                                               new Integer(2),
                                               new Integer(3),
                                               new Integer(4) };

    public MultiMonitorUtilities( )
    {
        super( "Multi-Monitor Utilities" );

        JPanel mainPanel = new JPanel( new BorderLayout( ));
        mainPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ));

        setContentPane( mainPanel );

        createSelectionPane( mainPanel );
        createInfoPane( mainPanel );
        createControlPane( mainPanel );
    }

    private void createSelectionPane( JPanel mainPanel )
    {
        Box box = new Box( BoxLayout.X_AXIS );

        box.setBorder( new EmptyBorder( 5, 5, 5, 5 ));

        // Glue on both sides of the label and combo box takes up the spare width, keeping the pair
        // centred in the row.
        box.add( Box.createGlue( ));
        mNumberOfMonitors = new JComboBox( NUMBERS );

        box.add( new JLabel( "Number of Monitor(s) : " ));
        box.add( mNumberOfMonitors );
        box.add( Box.createGlue( ));

        mainPanel.add( BorderLayout.NORTH, box );
    }

    private void createInfoPane( JPanel mainPanel )
    {
        mInfoArea = new JTextArea( );
        mInfoArea.setEditable( false );

        JScrollPane scrollPane = new JScrollPane( mInfoArea,
                                                  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

        // The preferred size is capped at 500 by 300 pixels so that a long log does not make the
        // scroll pane ask for a larger frame; smaller sizes are kept as they are.
        Dimension size = scrollPane.getPreferredSize( );

        size.width = Math.min( size.width, 500 );
        size.height = Math.min( size.height, 300 );
        scrollPane.setPreferredSize( size );

        mainPanel.add( BorderLayout.CENTER, scrollPane );
    }

    private void createControlPane( JPanel mainPanel )
    {
        Box box = new Box( BoxLayout.X_AXIS );
        box.setBorder( new EmptyBorder( 5, 5, 5, 5 ));

        box.add( Box.createGlue( ));
        mIconify = new JButton( "Iconify" );
        mMaximize = new JButton( "Maximize" );
        mMinimize = new JButton( "UnMaximize" );
        mCenterThis = new JButton( "CenterThis" );
        mCenterOnThis = new JButton( "CenterOnThis" );
        mGetInfo = new JButton( "GetInfo" );
        mClear = new JButton( "Clear" );
        mClose = new JButton( "Close" );

        mIconify.addActionListener( this );
        mMinimize.addActionListener( this );
        mMaximize.addActionListener( this );
        mCenterThis.addActionListener( this );
        mCenterOnThis.addActionListener( this );
        mGetInfo.addActionListener( this );
        mClear.addActionListener( this );
        mClose.addActionListener( this );

        box.add( mIconify );
        box.add( Box.createGlue( ));
        box.add( mMaximize );
        box.add( Box.createGlue( ));
        box.add( mMinimize );
        box.add( Box.createGlue( ));
        box.add( mCenterThis );
        box.add( Box.createGlue( ));
        box.add( mCenterOnThis );
        box.add( Box.createGlue( ));
        box.add( mGetInfo );
        box.add( Box.createGlue( ));
        box.add( mClear );
        box.add( Box.createGlue( ));
        box.add( mClose );
        box.add( Box.createGlue( ));

        // With Close as the default button, pressing Enter in the frame fires it, and so exits the
        // application through actionPerformed.
        getRootPane( ).setDefaultButton( mClose );
        mainPanel.add( BorderLayout.SOUTH, box );
    }

    /**
     * Each line gets the current time as a prefix and ends in a newline, e.g. " [14:30:05] ->
     * iconify".
     */
    private void printInfo( String info )
    {
        mInfoArea.append( new StringBuffer( )
             .append( " [" )
             .append( mDateTimeFormat.format( new Date( )))
             .append( "] -> " )
             .append( info ).append( "\n" ).toString( ));

        // Moving the caret to the end of the document makes the text area scroll to the newest
        // line.
        mInfoArea.setCaretPosition( mInfoArea.getDocument( ).getLength( ));

        System.out.println( info );
    }

    /**
     * Logs the frame state, toolkit screen metrics and environment-wide bounds, then for each
     * display device its capabilities, its current display mode and the bounds of each of its
     * graphics configurations.
     */
    public void getInfo( )
    {
        printInfo( "============ GetInfo =========================================" );
        printInfo( "Frame location = " + getLocation( ));
        printInfo( "Frame size = " + getSize( ));
        printInfo( "Maximized = " + isMaximized( ));
        printInfo( "Toolkit screen size = " +
                       Toolkit.getDefaultToolkit( ).getScreenSize( ));
        printInfo( "Toolkit screen resolution = " +
                       Toolkit.getDefaultToolkit( ).getScreenResolution( ));
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment( );
        GraphicsDevice[] devices = env.getScreenDevices( );
        printInfo( "Found " + devices.length + " display device(s)" );
        printInfo( "     Center point = " + env.getCenterPoint( ));
        printInfo( "     Max  window bounds = " + env.getMaximumWindowBounds( ));
        for( int i = 0; i < devices.length; i++ )
        {
            GraphicsDevice device = devices[ i ];
            GraphicsConfiguration[] configs = device.getConfigurations( );
            printInfo( "     Display " + i + " display changes supported = " +
                           device.isDisplayChangeSupported( ));
            printInfo( "     Display " + i + " full screen mode supported = " +
                           device.isFullScreenSupported( ));
            printInfo( "     Display " + i + " available accelerate memory = " +
                           device.getAvailableAcceleratedMemory( ));

            // Any Throwable while reading or printing the display mode is logged as an error line
            // for that device. The loop still goes on to that device's configurations and then to
            // the next device.
            try
            {
                DisplayMode displayMode = device.getDisplayMode( );
                printInfo( "     Display Mode " + i + " screen size = " +
                               displayMode.getWidth( ) +
                               " x " +
                               displayMode.getHeight( ));
                printInfo( "     Display Mode " + i + " refresh rate = " +
                               displayMode.getRefreshRate( ));
                printInfo( "     Display Mode " + i + " bit depth = " +
                               displayMode.getBitDepth( ));
                // The colour count is 2 to the power of the bit depth, e.g. 24 bits gives
                // 16777216; the cast to long prints it without a decimal part. BIT_DEPTH_MULTI
                // marks a mode with several depths, so it is shown as "multiple" instead of
                // computed.
                printInfo( "     Display Mode " + i + " number of colours = " +
                               ( displayMode.getBitDepth( ) == DisplayMode.BIT_DEPTH_MULTI ?
                                     "multiple" :
                                     String.valueOf( (long)Math.pow( 2, displayMode.getBitDepth( )))));
            }
            catch( Throwable t )
            {
                printInfo( "     Error getting DisplayMode for GraphicsDevice " + i );
            }

            // Each configuration's bounds are in virtual-screen coordinates, so with several
            // monitors they show where each screen sits relative to the others.
            for( int j = 0; j < configs.length; j++ )
            {
                printInfo( "     ( Screen " + i + ", GC " + j + " ) vitual screen bounds = " +
                               configs[ j ].getBounds( ));
            }
        }

        printInfo( "==========================================================" );
    }

    private void clearInfo( )
    {
        // Replacing the whole range with an empty string removes every logged line; on an empty
        // log the range is 0 to 0 and nothing changes.
        mInfoArea.replaceRange( "", 0, mInfoArea.getDocument( ).getLength( ));
    }

    private void centerThis( )
    {
        printInfo( "centerThis" );

        // The frame is disposed, repositioned and shown again. The monitor count is read from the
        // combo box at the time of the click, so GuiUtilities centres the frame using the latest
        // selection.
        dispose( );

        GuiUtilities.setNumberOfMonitors( ((Integer)mNumberOfMonitors.getSelectedItem( )).intValue( ));
        GuiUtilities.centerWindow( this );

        show( );

        printInfo( "This frame is now centered at " + getLocation( ) +
                       " with size of " + getSize( ));
        printInfo( "==========================================================" );
    }

    private void centerOnThis( )
    {
        printInfo( "centerOnThis" );

        GuiUtilities.setNumberOfMonitors( (( Integer )mNumberOfMonitors.getSelectedItem( )).intValue( ));

        // The monitor count is set before the dialog is shown, so the dialog code can use it when
        // centring on this frame; the returned option is not used.
        MultiMonitorOptionDialog.showConfirmDialog( this,
                                 "This dialog box should be in the center of the parent frame, " +
                                 "and not between monitor displays",
                                 "Center of Parent Dialog",
                                 JOptionPane.DEFAULT_OPTION,
                                 JOptionPane.INFORMATION_MESSAGE );

        printInfo( "==========================================================" );
    }

    /**
     * MAXIMIZED_BOTH combines the horizontal and vertical maximize bits, so this returns true if
     * either bit is set; for example, a frame maximized only vertically counts as maximized.
     */
    private boolean isMaximized( )
    {
        return ( getExtendedState( ) & Frame.MAXIMIZED_BOTH ) != 0;
    }

    public void iconify( )
    {
        printInfo( "iconify" );

        // OR-ing in ICONIFIED keeps any maximize bits already set, so the state of an iconified,
        // maximized frame still records it as maximized.
        setExtendedState( getExtendedState( ) | Frame.ICONIFIED );

        printInfo( "This frame is now iconified at " + getLocation( ) +
                       " with size of " + getSize( ));
        printInfo( "==========================================================" );
    }

    public void deiconify( )
    {
        printInfo( "deiconify" );
        // Clearing only the ICONIFIED bit leaves the maximize bits untouched.
        setExtendedState( getExtendedState( )  & ~Frame.ICONIFIED );

        printInfo( "This frame is now deiconified at " + getLocation( ) +
                       " with size of " + getSize( ));
        printInfo( "==========================================================" );
    }

    public void minimize( )
    {
        printInfo( "unmaximize" );

        // Backs the UnMaximize button: clearing both maximize bits returns the frame to normal
        // size and leaves the ICONIFIED bit as it was.
        setExtendedState( getExtendedState( )  & ~Frame.MAXIMIZED_BOTH );

        printInfo( "This frame is now unmaximized at " + getLocation( ) +
                       " with size of " + getSize( ));
        printInfo( "==========================================================" );
    }

    public void maximize( )
    {
        printInfo( "maximize" );

        setExtendedState( getExtendedState( ) | Frame.MAXIMIZED_BOTH );

        printInfo( "This frame is now maximized at " + getLocation( ) +
                       " with size of " + getSize( ));
        printInfo( "==========================================================" );
    }

    /**
     * Buttons are matched by the identity of the event source; an event from any other source
     * matches no branch and is ignored.
     */
    public void actionPerformed( ActionEvent event )
    {
        if( event.getSource( ) == mClose )
        {
            // Close ends the whole JVM, not just this frame.
            System.exit( 0 );
        }
        else if( event.getSource( ) == mIconify )
        {
            iconify( );
        }
        else if( event.getSource( ) == mMinimize )
        {
            minimize( );
        }
        else if( event.getSource( ) == mMaximize )
        {
            maximize( );
        }
        else if( event.getSource( ) == mCenterThis )
        {
            centerThis( );
        }
        else if( event.getSource( ) == mCenterOnThis )
        {
            centerOnThis( );
        }
        else if( event.getSource( ) == mClear )
        {
            clearInfo( );
        }
        else if( event.getSource( ) == mGetInfo )
        {
            getInfo( );
        }
    }

    public static void main( String[] args )
    {
        MultiMonitorUtilities frame = new MultiMonitorUtilities( );

        frame.addWindowListener( new WindowAdapter( )
        {
            public void windowClosing( WindowEvent we )
            {
                System.exit( 0 );
            }
        } );

        frame.pack( );
        // setSize after pack replaces the packed size with a fixed 850 by 500 pixels.
        frame.setSize( new Dimension( 850, 500 ));
        frame.show( );

        // getInfo runs after show, so the logged location and size are those of the displayed
        // frame.
        frame.getInfo( );
    }
}
