package GuiUtilities.Dialog;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The JOptionPane dialogs, placed in the centre of the monitor that shows
 * the parent window (the part of the parent on the monitor that holds its
 * centre) rather than across two monitors. Without a showing parent the
 * dialog goes to the centre of the first monitor.
 */
public class MultiMonitorOptionDialog
{
    /**
     * Only static helpers; no instances.
     */
    private MultiMonitorOptionDialog()
    {
    }

    public static int showConfirmDialog( Component parentComponent,
                                         Object message,
                                         String title,
                                         int optionType )
    {
        // Uses the question icon, as JOptionPane.showConfirmDialog does.
        return showConfirmDialog( parentComponent, message, title, optionType,
                                  JOptionPane.QUESTION_MESSAGE );
    }

    public static int showConfirmDialog( Component parentComponent,
                                         Object message,
                                         String title,
                                         int optionType,
                                         int messageType )
    {
        JOptionPane pane = new JOptionPane( message, messageType, optionType );
        // Returns the Integer option the pane stored, such as YES_OPTION, or CLOSED_OPTION when
        // the dialog is closed.
        return toOption( showDialog( pane, parentComponent, title ), null );
    }

    public static void showMessageDialog( Component parentComponent,
                                          Object message,
                                          String title,
                                          int messageType )
    {
        JOptionPane pane = new JOptionPane( message, messageType, JOptionPane.DEFAULT_OPTION );
        showDialog( pane, parentComponent, title );
    }

    public static int showOptionDialog( Component parentComponent,
                                        Object message,
                                        String title,
                                        int optionType,
                                        int messageType,
                                        Icon icon,
                                        Object[] options,
                                        Object initialValue )
    {
        JOptionPane pane = new JOptionPane( message, messageType, optionType, icon,
                                            options, initialValue );
        pane.setInitialValue( initialValue );
        // Returns the index in options of the chosen object, not the object itself.
        return toOption( showDialog( pane, parentComponent, title ), options );
    }

    /**
     * Shows the option pane in a modal dialog placed on the parent's monitor and returns the
     * value chosen, or null if the dialog was closed.
     */
    private static Object showDialog( JOptionPane pane, Component parentComponent, String title )
    {
        // Without a parent, the root frame gives the orientation, so right-to-left layout follows
        // the caller.
        pane.setComponentOrientation( ( parentComponent == null ? JOptionPane.getRootFrame( )
                                        : parentComponent ).getComponentOrientation( ) );
        JDialog dialog = pane.createDialog( parentComponent, title );
        pane.selectInitialValue( );
        // Must come after createDialog, which places the dialog relative to the parent. It must
        // also come before setVisible, which blocks until the modal dialog closes.
        placeDialog( dialog, parentComponent );
        dialog.setVisible( true );
        dialog.dispose( );
        return pane.getValue( );
    }

    /**
     * Centres the dialog on the monitor of the parent's window.
     */
    static void placeDialog( Window dialog, Component parentComponent )
    {
        // A Window parent is used as is; any other component is resolved to its window.
        Window parentWindow = parentComponent == null ? null
            : parentComponent instanceof Window ? (Window)parentComponent
            : SwingUtilities.getWindowAncestor( parentComponent );

        // A hidden or missing parent has no usable bounds, so the dialog is centred on the first
        // monitor.
        if( parentWindow != null && parentWindow.isShowing( ) )
        {
            Rectangle bounds = parentWindow.getBounds( );
            dialog.setLocation( GuiUtilities.getScreenConfiguration( )
                                    .getCentreOrigin( bounds, dialog.getSize( ) ) );
        }
        else
        {
            GuiUtilities.centerWindow( dialog );
        }
    }

    /**
     * Turns the value of a closed pane into the option index, as JOptionPane does: the index in
     * options when they are given, else the Integer value, and CLOSED_OPTION if none was chosen.
     */
    private static int toOption( Object value, Object[] options )
    {
        if( value == null )
            return JOptionPane.CLOSED_OPTION;

        if( options == null )
        {
            if( value instanceof Integer )
                return ( (Integer)value ).intValue( );
            return JOptionPane.CLOSED_OPTION;
        }

        for( int i = 0; i < options.length; i++ )
        {
            // Entries must be non-null. With duplicate entries, the lowest matching index is
            // returned.
            if( options[ i ].equals( value ) )
                return i;
        }
        return JOptionPane.CLOSED_OPTION;
    }
}
