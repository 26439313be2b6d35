/*
 * Event object whose source is an AWT component.
 */
package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

public class ComponentEventObject extends EventObject
{
	public ComponentEventObject(Component source)
	{
		super(source);
	}
}
