/*
 * Draws one profile entry of a JList by reconfiguring this single label on each call: the profile
 * name as text, a tooltip naming the backing template, list colours by selection, a check or blank
 * icon, and one of four fonts picked from two flags. The fonts are derived once in the
 * constructor, so each call only chooses among them.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders profile entries within a JList component.
 */
public final class ProfileListCellRenderer extends JLabel {

  public static final ImageIcon checkIcon = IconLoader.loadIcon("ok.png", 12, 12);
  public static final ImageIcon blankIcon = IconLoader.loadIcon("null-16.png", 12, 12);

  private Font boldFont;
  private Font plainFont;
  private Font italicFont;
  private Font boldItalicFont;

  public ProfileListCellRenderer() {
    super();
    // JLabel is transparent by default; making it opaque lets the selection background set per
    // entry actually paint.
    setOpaque(true);
    plainFont = getFont().deriveFont(Font.PLAIN);
    boldFont = plainFont.deriveFont(Font.BOLD);
    italicFont = plainFont.deriveFont(Font.ITALIC);
    boldItalicFont = plainFont.deriveFont(Font.BOLD | Font.ITALIC);
  }

  /**
   * Returns this label set up to render the given profile as a list entry.
   * A selected profile is shown with a check icon and a bold font.
   */
  public Component getListCellRendererComponent(
    JList list, ProfileTemplateCellRenderer value, boolean isSelected) {
    setText(value.profileIdentifier.getProfileName());
    setToolTipText(createToolTip(value));
    setBackground(isSelected ?
        list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ?
        list.getSelectionForeground() : list.getForeground());
    setEnabled(list.isEnabled());
    setIcon(iconFor(value));
    setFont(fontFor(value));
    return this;
  }

  private static String createToolTip(ProfileTemplateCellRenderer headerValue) {
    RoamingTemplateIdentifier templateIdentifier = headerValue.templateIdentifier;
    StringBuffer sb = new StringBuffer();
    if (templateIdentifier != null) {
      sb.append("This profile is backed by the \"").append(templateIdentifier.getTemplateName()).append("\" template.");
    } else {
      sb.append("This profile is not backed by a template.");
    }
    return sb.toString();
  }

  private static ImageIcon iconFor(ProfileTemplateCellRenderer value) {
    final ImageIcon icon;
    if (value.selected) {
      icon = checkIcon;
    } else {
      // The blank icon is loaded at the same 12 by 12 size as the check, so selected and
      // unselected names stay aligned.
      icon = blankIcon;
    }
    return icon;
  }

  private Font fontFor(ProfileTemplateCellRenderer value) {
    boolean bold = false;
    boolean italic = false;
    // Bold follows the entry's selected flag and italic its template match; for example a selected
    // entry that matches its template gets boldItalicFont, and an unselected, non-matching one
    // gets plainFont.
    if (value.selected) {
      bold = true;
    }
    if (value.isTemplateMatch()) {
      italic = true;
    }
    final Font font;
    if (bold && italic) {
      font = boldItalicFont;
    } else if (bold) {
      font = boldFont;
    } else if (italic) {
      font = italicFont;
    } else {
      font = plainFont;
    }
    return font;
  }

  /**
   * Sets the antialiasing hint on the graphics before the label's own painting runs.
   */
  public void paintComponent(Graphics g) {
    ((Graphics2D) g).setRenderingHint(
      RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    super.paintComponent(g);
  }

}//end ProfileListCellRenderer
