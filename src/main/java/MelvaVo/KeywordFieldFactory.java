package MelvaVo;

import GuiUtilities.Util.AttributeOperatorValueGui;
import GuiUtilities.Util.AutoFillWidget.TokenizedAutoFillBox;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.util.List;

/**
 * @purpose: creates one of two variants of a ListValueField.
 * 
 *   This field allows for comma-separated entry of one or more
 *   keywords.
 *   
 *   If the settings property <code>autoFillEnabled</code> is true,
 *   the {@link #createField()} method will return a field with autoFill
 *   support.  If the property is false, it will return a plain
 *   comma-separated text field without autoFill.
 */
public final class KeywordFieldFactory {
	
	/** data model used for the autofill variant. */
	private EditorSettings settings;
	
	/**
	 * @purpose: implements a comma-delimited text field for keywords.
	 * 
	 * @references: {@link StringSplit}, {@link StringJoin}.
	 */
	private final class CommaSeparatedTextField 
		extends AttributeOperatorValueGui.SimpleTextValueField implements ListValueField {
		
		private KeywordFieldFactory owner;
		
		public CommaSeparatedTextField() {
			// Ten is the column width of the text field.
			super(10);
		}
		
		//Get the keywords (tokens) in this field.
		public final List getValues() {
			// The field is split on commas only; the two flags are passed as they stand to the
			// splitter.
			return StringSplit.split(
				getText(),	
				SEPARATOR,	
				true,
				true
			);
		}
		
		//Set the keywords (tokens) in this field
		public final void setValues(List keywords) {
			// Joined with comma-space, so values written and read back round-trip through the
			// split above.
			setText( StringJoin.listJoin(keywords, (SEPARATOR + " ")) );
		}
	} //end class CommaSeparatedTextField
	
	private static final String SEPARATOR = ",";
	
	/**
	 * @purpose: create a factory for fields using the given settings.
	 */
	public KeywordFieldFactory( EditorSettings settings ) {
		this.settings = settings;
	}
	
	/**
	 * decide whether to return a comma separated text field or an AutoComplete Box.
	 */
	public final ListValueField createField() {
		//variant on which field type gets created
		if ( settings.supportsProtocol2 )
			return createAutoFillField();
		
		//otherwise, return a simple comma-separated text field
		return new CommaSeparatedTextField();
	}
	
	/**
	 * @purpose: create an auto-complete field for browsing keywords.
	 */
	private ListValueField createAutoFillField() {
		//supplies the keywords matching the typed text
		KeywordMatchProducer producer = new KeywordMatchProducer( settings.keywordMatches, null );
		
		TokenizedAutoFillBox field = new TokenizedAutoFillBox( producer, SEPARATOR );
		// Auto-select is turned on for the autofill box before it is wrapped.
		field.setAutoSelect(true);
		
		//wrap the autofill box as a ListValueField
		return new AutoFillKeywordField( this, field );
	}
}
