/*
 * Abstract base for viewer items identified by a name given at construction; subclasses supply the
 * view, title, icon and cursor, and the default presenter wraps the item in a ViewerToolAdapter.
 */
package MelvaVo;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public abstract class NamedViewerItem {
  public String name;

  public NamedViewerItem(String name) {
    this.name = name;
  }

  public MouseTool createPresenter() {
    return new ViewerToolAdapter(this);
  }

  public final String getName() {
    return name;
  }

  public String toString() {
    return name + " (" + getTitle() + ")";
  }

  public abstract ItemResolver createView();

  public abstract String getTitle();

  public abstract ImageIcon getIcon();

  public abstract Cursor getCursor();
}
