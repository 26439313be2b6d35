package GuiUtilities.Dialog;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog displaying a text field that can be validated.
 */
public class ValidatingInputDialog extends EnhancedDialog
{
	private final JTextField mTextField;
	private final JButton mOkButton;
	private final JButton mCancelButton;
	private final ValueValidator mValueValidator;
	private final JLabel mWarningLabel;
	private boolean mIsCancelled;
	private final Dialog mParent;

	/** Constructor. */
	public ValidatingInputDialog( Dialog parent, boolean modal, String title, String label,
		String okLabel, String currentValue, Icon warningIcon, ValueValidator valueValidator )
	{
		super( parent, title, modal );

		mParent = parent;
		mValueValidator = valueValidator;

		getContentPane().setLayout( new java.awt.BorderLayout() );

		// build gui
		mWarningLabel = new JLabel();
		mWarningLabel.setVisible( false );
		// The label is still empty here, so this minimum reflects an empty label, not the later
		// warning text.
		mWarningLabel.setMinimumSize( mWarningLabel.getPreferredSize() );
		if( warningIcon != null )
			mWarningLabel.setIcon( warningIcon );

		mOkButton = new JButton( okLabel );
		mOkButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ok();
			}
		} );

		mCancelButton = new JButton( "Cancel" );
		mCancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cancel();
			}
		} );

		mTextField = new JTextField();
		mTextField.setColumns( 15 );

		// Set before the document listener is attached, so this text does not trigger validation;
		// the explicit check at the end of the constructor covers it instead.
		setInitialValue( currentValue );

		// Revalidates on every edit so the warning, OK button and text colour always match the
		// current text.
		mTextField.getDocument().addDocumentListener( new DocumentListener()
		{
			public void changedUpdate( DocumentEvent e )
			{
				validateValue( mTextField.getText() );
			}

			public void removeUpdate( DocumentEvent e )
			{
				validateValue( mTextField.getText() );
			}

			public void insertUpdate( DocumentEvent e )
			{
				validateValue( mTextField.getText() );
			}
		} );

		getContentPane().add( createCenterPanel( label ), java.awt.BorderLayout.CENTER );
		getContentPane().add( createBottomPanel(), java.awt.BorderLayout.SOUTH );

		// With a null initial value nothing is validated, so the OK button starts enabled and no
		// warning shows until the first edit.
		if( currentValue != null )
			validateValue( currentValue );
	}

	public void setInitialValue( String value )
	{
		mTextField.setText( value );
	}

	/**
	 * Pops up the dialog and waits until either the ok or cancel button is pressed.
	 *
	 * @return The text if the ok button was pressed, null in case of a cancel.
	 */
	public String askValue()
	{
		// Modal, so show() returns only after ok() or cancel() has disposed the dialog and
		// isCancelled() below does not throw.
		setModal( true );
		show();

		if( isCancelled() )
			return null;

		return getValue();
	}

	public void show()
	{
		GuiUtilities.centerWindowOnParent( mParent, this );
		// Cleared on each show so a previous cancel does not carry over to a reuse of the dialog.
		mIsCancelled = false;
		super.show();
	}

	/**
	 * @return True if cancel was pressed.
	 * @exception IllegalStateException This call requires the dialog to be disposed.
	 */
	public boolean isCancelled()
	{
		// The flag is only final once the dialog is no longer showing; asking earlier would report
		// a value still in progress.
		if( isShowing() )
			throw new IllegalStateException( "Only use isCancelled() once the dialog was disposed." );

		return mIsCancelled;
	}

	/**
	 * Called when the cancel button was pressed.
	 */
	public void cancel()
	{
		// when cancel was pressed, we don't care about the value at all.
		mIsCancelled = true;
		dispose();
	}

	/**
	 * Called when the ok button was pressed.
	 */
	public void ok()
	{
		// Runs the validator again rather than trusting the button state, so an invalid value
		// never closes the dialog.
		if( isValueValid( getValue() ) )
		{
			mIsCancelled = false;
			dispose();
		}
	}

	/**
	 * @return The value entered by the user.
	 */
	public String getValue()
	{
		return mTextField.getText();
	}

	/**
	 * @return True if the specified value was valid.
	 */
	private boolean isValueValid( String value )
	{
		String errorMessage = mValueValidator.validateValue( value );

		// A null or empty message both count as valid; any other text is the error to show.
		return  ( ( errorMessage == null ) || errorMessage.equals( "" ) );
	}

	/**
	 * Enables or disables the ok button if the value entered is valid.
	 */
	private void validateValue( String value )
	{
		// The validator is called twice per check, once here for the message and once in
		// isValueValid, so it should have no side effects.
		String errorMessage = mValueValidator.validateValue( value );
		boolean isValid = isValueValid( value );

		mWarningLabel.setText( errorMessage );
		mWarningLabel.setVisible( !isValid );

		mOkButton.setEnabled( isValid );

		mTextField.setForeground( ( isValid ? java.awt.Color.black : java.awt.Color.red ) );
	}

	private Component createCenterPanel( String label )
	{
		JPanel panel = new JPanel();
		JLabel jlbl = new JLabel( label );

		jlbl.setHorizontalTextPosition( SwingConstants.RIGHT );

		panel.setLayout( new java.awt.GridBagLayout() );

		panel.add( jlbl,
			new GridBagBuilder().setLocation( 0, 0 ).setAnchor( GridBagConstraints.EAST ).
			setFill( GridBagConstraints.HORIZONTAL, 0.2, 0.0 ).setInsets( 10, 15, 10, 0 ).setSize( 1, 1 ).getConstraints() );

		panel.add( mTextField,
			new GridBagBuilder().setLocation( 1, 0 ).setAnchor( GridBagConstraints.WEST ).
			setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 ).setInsets( 10, 2, 10, 15 ).setSize( 1, 1 ).getConstraints() );

		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout( new GridLayout( 1, 1 ) );
		// Wrapping the label in a one-cell grid keeps the warning row sized to the text field
		// column when the label is shown.
		layoutPanel.add( mWarningLabel );

		panel.add( layoutPanel,
			new GridBagBuilder().setLocation( 1, 1 ).setAnchor( GridBagConstraints.NORTH ).
			setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 ).setInsets( 0, 0, 0, 0 ).setSize( 1, 1 ).getConstraints() );

		return panel;
	}

	private Component createBottomPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout( new FlowLayout() );

		panel.add( mOkButton );
		panel.add( mCancelButton );

		return panel;
	}
}
