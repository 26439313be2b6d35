/*
 * Builds a dialog that warns the user when their account or password is close to expiry. The
 * constructor lays out a warning icon, an HTML text pane and an OK button. It then asks User which
 * expiry state each date is in and turns each expiring date into a two-line message taken from the
 * MESSAGES table. The messages are joined into one HTML document, set on the pane, and the dialog
 * is packed and centred. OK and cancel both dispose the dialog.
 */
package MelvaVo;

import DataModels.UserModels.User;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class AccountStatusDialog extends EnhancedDialog {

	private static final String TITLE = "Account Status";

	/**
	 * Results of getExpiryStatus. STATUS_NONE means no message is built, STATUS_EXPIRING shows the
	 * weekday of expiry, and STATUS_EXPIRING_SOON shows the "tonight" text.
	 */
	private static final int STATUS_NONE = 0;
	private static final int STATUS_EXPIRING = 1;
	private static final int STATUS_EXPIRING_SOON = 2;

	/**
	 * lookupMessage builds each key as type, then ".", then suffix. For example, "password" and
	 * "expires.on" give "password.expires.on". A {0} in a value is a MessageFormat slot that is
	 * filled in later.
	 */
	private static final Map MESSAGES;

	private static TextFormatter linkFormatter;

	static {
		MESSAGES = new HashMap();

		MESSAGES.put( "account.expires.tonight", "Your account expires tonight." );
		MESSAGES.put( "account.expires.on", "Your account expires on {0}." );
		MESSAGES.put( "account.expires.action", "Contact your PACS administrator to extend it." );

		MESSAGES.put( "password.expires.tonight", "Your password expires tonight." );
		MESSAGES.put( "password.expires.on", "Your password expires on {0}." );
		MESSAGES.put( "password.expires.action", "<a href=\"{0}\">Login to InteleBrowser</a> to change it." );

		// Returns the text unchanged. It is used for the account message, whose action text has no
		// {0} slot to fill.
		linkFormatter = new TextFormatter() {
						public final String format( final String message ) {
							return message;
						}
					};
	}

	private JTextPane messagePane;

	public AccountStatusDialog( final UserExpiryInfo userExpiryInfo, final Frame parent ) {
		super( parent, TITLE, true );
		// buildLayout must run first, because showMessages writes to messagePane, which
		// buildLayout creates. In the reverse order that field would still be null.
		buildLayout();
		addMessages( userExpiryInfo );
	}

	private void addMessages( final UserExpiryInfo userExpiryInfo ) {
		final List messages = new ArrayList();
		String text = null;

		if( ( text = buildExpiryMessage( userExpiryInfo.accountExpiry, "account", linkFormatter ) ) != null ) {
			messages.add( text );
		}
		// The formatter below reads url only when buildExpiryMessage calls it. That happens only
		// when the password date is expiring, so url is not touched otherwise.
		final UserExpiryInfo expiryCopy = userExpiryInfo; 
		if( ( text = buildExpiryMessage( userExpiryInfo.passwordExpiry, "password",
				new TextFormatter() {
					public final String format( final String message ) {
						return MessageFormat.format( message, new String[] { expiryCopy.url.toString() } );
					}
				} ) ) != null ) {
			messages.add( text );
		}
		// If no date is expiring, the pane keeps no text and the dialog is neither packed nor
		// centred here.
		if( messages.size() > 0 ) {
			showMessages( messages );
		}
	}

	private void showMessages( final List messages ) {
		final StringBuffer html = new StringBuffer();

		for( final Iterator m = messages.iterator(); m.hasNext(); ) {			
			// Line breaks inside a message become <br>, and a <p> goes between messages but not
			// after the last. For example, "a\nb" and "c\nd" become "a<br>b<p>c<br>d".
			html.append( ( (String)m.next() ).replaceAll( "\n", "<br>" ) );
			if( m.hasNext() ) {
				html.append( "<p>" );
			}
		}
		messagePane.setText( "<html><font size=-1>" + html.toString() + "</font></html>" );
		pack();
		GuiUtilities.centerWindow( this );
	}

	/**
	 * Returns null for STATUS_NONE. Otherwise it returns the status line, a newline, and the
	 * action text passed through the given formatter. For example, a password in STATUS_EXPIRING
	 * that ends on a Friday gives "Your password expires on Friday." followed by the action text
	 * with the url filled in for {0}.
	 */
	private static String buildExpiryMessage( final Date expiry, final String field, final TextFormatter linkFormatter ) {

		final int expiryStatus = getExpiryStatus( expiry );
		if( expiryStatus == STATUS_NONE ) {
			return null;
		}
		StringBuffer message = new StringBuffer(); 

		switch( expiryStatus ) {
			case STATUS_EXPIRING:
				message.append( formatExpiryDate( expiry, field ) );
				break;
			case STATUS_EXPIRING_SOON:
				message.append( lookupMessage( field, "expires.tonight" ) );
				break;
		}
		message.append( '\n' );
		message.append( linkFormatter.format( lookupMessage( field, "expires.action" ) ) );

		return message.toString();
	}

	private static String lookupMessage( final String type, final String field ) {
		return (String)MESSAGES.get( type + "." + field );
	}

	private static String formatExpiryDate( final Date expiry, final String field ) {
		// The pattern "EEEE" yields only the full weekday name in the default locale, so the
		// message names no calendar date.
		final SimpleDateFormat displayFormat = new SimpleDateFormat( "EEEE", Locale.getDefault() );
		final String dayOfWeek = displayFormat.format( expiry );
		return MessageFormat.format( lookupMessage( field, "expires.on" ), new String[] { dayOfWeek } );
	}

	private static int getExpiryStatus( final Date accountExpiry ) {
		int expiryStatus = STATUS_NONE;

		// The very-soon test is consulted only once the date already counts as expiring. The same
		// test is applied to the password date.
		if( User.isAccountExpiring( accountExpiry ) ) {
			expiryStatus = User.isAccountExpiringVerySoon( accountExpiry ) ? STATUS_EXPIRING_SOON : STATUS_EXPIRING;
		}
		return expiryStatus;
	}

	private void buildLayout() {
		final Container content = getContentPane();

		final JPanel messagePanel = new JPanel();
		messagePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );
		messagePanel.setLayout( new GridBagLayout() );

		final JLabel iconLabel = new JLabel( IconLoader.loadIcon( "warning.png" ) );
		// The grid puts the icon at column 0 with a 10-pixel gap to its right, the text at column
		// 1, and the button row at row 2 spanning both columns.
		final GridBagBuilder iconConstraints = new GridBagBuilder()
				.setLocation( 0, 0 ).setSize( 1, 1 ).setInsets( 0, 0, 0, 10 ).setAnchor( GridBagConstraints.NORTHWEST );
		messagePanel.add( iconLabel, iconConstraints.getConstraints() );

		messagePane = new JTextPane();
		messagePane.setBorder( null );
		messagePane.setContentType( "text/html" );
		messagePane.setOpaque( false );
		messagePane.setEditable( false );
		messagePane.addHyperlinkListener( new HyperlinkHighlighter( Color.BLUE, Color.BLUE ) );
		final GridBagBuilder labelConstraints = new GridBagBuilder()
				.setLocation( 1, 0 ).setSize( 1, 1 ).setAnchor( GridBagConstraints.NORTHWEST );
		messagePanel.add( messagePane, labelConstraints.getConstraints() );

		final ActionListener okListener = new ActionListener() {
				public final void actionPerformed( final ActionEvent e ) {
					AccountStatusDialog.this.ok();
				}
			};
		final JButton b = new JButton( "Ok" );
		b.addActionListener( okListener );
		final GridBagBuilder buttons = new GridBagBuilder().setLocation( 0, 2 ).setSize( 2, 1 );
		messagePanel.add( createButtonPanel( b ), buttons.getConstraints() );

		content.add( messagePanel, BorderLayout.CENTER );
		// Making OK the default button lets the Enter key close the dialog.
		getRootPane().setDefaultButton( b );
		setResizable( false );
	}

	private static JPanel createButtonPanel( final JButton b ) {
		final JPanel pan = new JPanel();
		pan.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );
		pan.setLayout( new FlowLayout( FlowLayout.CENTER ) );

		pan.add( b );
		return pan;
	}

	/**
	 * Cancel ends the dialog exactly as OK does, since both just dispose it.
	 */
	public final void cancel() {
		ok();
	}

	public final void ok() {
		super.dispose();
	}

}
