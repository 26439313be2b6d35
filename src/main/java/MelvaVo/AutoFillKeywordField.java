package MelvaVo;

import GuiUtilities.Util.AutoFillWidget.TokenizedAutoFillBox;

import java.util.List;

import javax.swing.JComponent;

/**
 * @purpose: implements {@link ListValueField} by simply wrapping around
 *   a {@link TokenizedAutoFillBox} instance.
 * 
 * @dependencies: TokenizedAutoFillBox class.
 */
public final class AutoFillKeywordField implements ListValueField {
	private final TokenizedAutoFillBox box;
	private KeywordFieldFactory owner;
	
	/**
	 * The factory argument is not kept; the owner field stays null.
	 */
	public AutoFillKeywordField(KeywordFieldFactory field, TokenizedAutoFillBox box) {
		this.box = box;
	}

	public final JComponent getComponent() {
		return box;
	}

	public final String getText() {
		return box.getText();
	}

	public final void setText(String text) {
		box.setText(text);
	}

	/**
	 * Values come from the box's own token list, not from splitting the text here.
	 */
	public final List getValues() { //von ListValueField
		return box.getTextList();
	}

	public final void setValues(List values) { //von ListValueField
		box.setTextList(values);
	}

	public final void setEnabled(boolean enabled) {
		box.setEnabled(enabled);
	}
}
