/*
 * Recolours link elements and swaps the cursor as the mouse enters and leaves them, and hands an
 * activated link's URL to the desktop browser. The two colours are fixed at construction, and
 * colour applies them to the link's element.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Shows the links of an HTML text pane in one colour, in another while the mouse is over one,
 * with a hand cursor, and opens a link that is clicked in the browser.
 */
public final class HyperlinkHighlighter implements HyperlinkListener
{
    private final Color normalColor;
    private final Color activeColor;

    public HyperlinkHighlighter(Color normalColor, Color activeColor)
    {
        this.normalColor = normalColor;
        this.activeColor = activeColor;
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // The event source is cast to JEditorPane, so this listener fits only editor panes.
        JEditorPane pane = (JEditorPane) e.getSource();
        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            colour(pane, e.getSourceElement(), activeColor);
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            pane.setCursor(Cursor.getDefaultCursor());
            colour(pane, e.getSourceElement(), normalColor);
        } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null
            && Desktop.isDesktopSupported()) {
            try {
                // toURI can fail on a malformed URL and browse can fail on an I/O error; both
                // failures are only logged.
                Desktop.getDesktop().browse(e.getURL().toURI());
            } catch (IOException ex) {
                DebugLog.exception("Cannot open " + e.getURL(), ex);
            } catch (URISyntaxException ex) {
                DebugLog.exception("Cannot open " + e.getURL(), ex);
            }
        }
    }

    private static void colour(JEditorPane pane, Element element, Color color)
    {
        // With no source element or a document that is not styled, the colour is left unchanged.
        if (element == null || !(pane.getDocument() instanceof StyledDocument)) {
            return;
        }
        // Passing false merges only the foreground into the existing attributes; an element
        // spanning offsets 10 to 18 recolours 8 characters.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setForeground(attributes, color);
        ((StyledDocument) pane.getDocument()).setCharacterAttributes(element.getStartOffset(),
            element.getEndOffset() - element.getStartOffset(), attributes, false);
    }
}
