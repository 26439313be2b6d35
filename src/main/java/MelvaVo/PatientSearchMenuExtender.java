/*
 * Adapts the patient search extension point to a workspace frame by forwarding each menu extension
 * request, with its menu type and target menu, to contributeMenu, which decides whether anything
 * is added.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Gui.PatientSearchExtender;

/**
 * Forwards patient search menu extension to an {@link WorkspaceFrame}.
 */
public final class PatientSearchMenuExtender extends PatientSearchExtender
{
	private final WorkspaceFrame menuHandler;
	
	public PatientSearchMenuExtender(WorkspaceFrame menuHandler)
	{
		this.menuHandler = menuHandler;
	}
	
	public final boolean extendMenu(PatientSearchExtender.PatientMenuType menuType, MinimalMenuInterface menuInterface)
	{
		return menuHandler.contributeMenu(menuType, menuInterface);
	}
	
}
