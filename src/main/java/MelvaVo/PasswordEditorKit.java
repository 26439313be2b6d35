/*
 * Text-field UI that renders its element through Swing's PasswordView and reports the
 * "PasswordField" prefix for looking up its UI defaults.
 */
package MelvaVo;

import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

public final class PasswordEditorKit extends BlueTextFieldUI
{
	public PasswordEditorKit()
	{
		super();
	}

	public final String getPropertyPrefix()
	{
		return "PasswordField";
	}

	@Override
	public final View create(Element element)
	{
		return new PasswordView(element);
	}
}
