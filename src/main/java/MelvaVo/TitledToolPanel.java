/*
 * Abstract tool panel that sets a titled border from its title at construction and keeps the
 * dialog and protocol it was given for subclasses.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import javax.swing.JPanel;

/**
 *  Panel with a titled border for a tool
 */
abstract public class TitledToolPanel extends JPanel
{
	public static final int BORDER_STYLE = 1;
	public LayoutProtocolDialog toolContext;
	public LayoutProtocol viewerContext;
	
	public TitledToolPanel( String title, LayoutProtocolDialog toolContext, LayoutProtocol viewerContext )
	{
		this.toolContext = toolContext;
		this.viewerContext = viewerContext;
		
		// The abstract methods are not called here, so a subclass decides when to run
		// initComponents and layoutPanel.
		setBorder( GuiUtilities.getTitledBorder( title, BORDER_STYLE ) );
	}
	
	abstract public void refreshContents();
	abstract public void layoutPanel();
	abstract public void initComponents();
}
