/*
 * Recolours an HTML link as the pointer enters or leaves it, and opens the link's URL through an
 * external launcher when it is activated.
 */
package MelvaVo;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.Color;
import java.io.IOException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

public final class HyperlinkActivator implements HyperlinkListener {
  private final Color exitColor;
  private final Color enterColor;

  public HyperlinkActivator(final Color exitColor, final Color enterColor) {
    this.exitColor = exitColor;
    this.enterColor = enterColor;
  }
  
  public void hyperlinkUpdate(final HyperlinkEvent e) {
    final HyperlinkEvent.EventType eventType = e.getEventType();
    if (HyperlinkEvent.EventType.ENTERED.equals(eventType)) {
      setLinkColor(e, enterColor);
    } else if (HyperlinkEvent.EventType.EXITED.equals(eventType)) {
      setLinkColor(e, exitColor);
    } else if (HyperlinkEvent.EventType.ACTIVATED.equals(eventType)) {
      System.out.println("HyperlinkActivator: activated; launching "+e.getURL());
      try {
        new UrlLauncher(e.getURL(), "hyperlink-label", true).launch();
      } catch (IOException ioe) {
        // Launch failures surface as an unchecked exception from the listener.
        throw new RuntimeException(ioe);
      }
    }
  }

  private static void setLinkColor(final HyperlinkEvent e, final Color color) {
    final Element elem = e.getSourceElement();
    // Starts from a copy of the link element's own attributes, so only the colour changes when
    // they replace the run's attributes.
    final MutableAttributeSet attrs =
      new SimpleAttributeSet(elem.getAttributes());
    StyleConstants.setForeground(attrs, color);
    // The CSS colour is removed so that the foreground set above is the colour left on the run.
    attrs.removeAttribute(CSS.Attribute.COLOR);
    // The cast requires the source element to belong to an HTMLDocument.
    final HTMLDocument doc = (HTMLDocument) elem.getDocument();
    final int offset = elem.getStartOffset();
    doc.setCharacterAttributes
      (offset, elem.getEndOffset() - offset, attrs, true);
  }
}
