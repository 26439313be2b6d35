/*
 * Describes one wizard panel: an identifier, the Swing component shown, and the LicensingWizard
 * that navigates it. The no-argument form uses a fixed default identifier and an empty JPanel.
 * Subclasses override getState, getData and the onShow, onHide and onDestroy hooks, which do
 * nothing here.
 */
package MelvaVo;

import DataModels.DataModel;

import java.awt.Component;

import javax.swing.JPanel;

public class PanelDescriptor
{
  private static final String defaultIdentifier = "defaultPanelIdentifier";
  public static final FinishIdentifier finishIdentifier;
  public LicensingWizard navigator;
  public Component component;
  public Object identifier;

  public PanelDescriptor()
  {
    this.identifier = "defaultPanelIdentifier";
    this.component = new JPanel();
  }

  public PanelDescriptor(Object panelIdentifier, Component panelComponent)
  {
    this.identifier = panelIdentifier;
    this.component = panelComponent;
  }

  public final Component getComponent()
  {
    return this.component;
  }

  public final void setComponent(Component component)
  {
    this.component = component;
  }

  public final Object getIdentifier()
  {
    return this.identifier;
  }

  public final void setIdentifier(Object identifier)
  {
    this.identifier = identifier;
  }

  public final void setNavigator(LicensingWizard panelNavigator)
  {
    this.navigator = panelNavigator;
  }

  public final LicensingWizard getNavigator()
  {
    return this.navigator;
  }

  public final DataModel getNavigatorState()
  {
    // Needs setNavigator to have been called first. With no navigator this throws a
    // NullPointerException.
    return this.navigator.properties;
  }

  public Object getState()
  {
    return null;
  }

  public Object getData()
  {
    return null;
  }

  public void onShow()
  {
  }

  public void onHide()
  {
  }

  public void onDestroy()
  {
  }

  static
  {
    // Shared finish marker that declares the constant FINISH.
    finishIdentifier = new FinishIdentifier()
    {
      public static final String FINISH = "FINISH";
    };
  }
}
