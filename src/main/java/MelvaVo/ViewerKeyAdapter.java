/*
 * Routes key events on an image view to a multi-line text tool. keyPressed handles Escape and the
 * navigation and editing keys, and keyTyped inserts printable characters. After a handled key,
 * only the text's screen area is repainted and the event is consumed. Keys it does not handle are
 * left untouched for other listeners.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Process navigation and editing keys for the text tool

public final class ViewerKeyAdapter extends KeyAdapter {
  private AnnotationSet viewer;
  private MultiLineTextTool navigator;

  public ViewerKeyAdapter(AnnotationSet viewer, MultiLineTextTool navigator) {
    this.viewer = viewer;
    this.navigator = navigator;
  }

  public final void keyPressed(KeyEvent e) {
    int keyCode = e.getKeyCode();

    // Finds the ImageView the event belongs to by its class, which is loaded once and then cached
    // in imageViewClass.
    ImageView v = (ImageView) EventUtil.findComponent(e, imageViewClass == null ? (imageViewClass = loadClass("Viewer.Gui.ViewingArea.ImageView")) : imageViewClass);

    if (keyCode == KeyEvent.VK_ESCAPE) {
      // Escape changes no text; it only repaints the active tool through the annotation set, then
      // still falls through to the repaint and consume below.
      viewer.repaintActiveTool(v);

    } else if (keyCode == KeyEvent.VK_LEFT) {
      this.navigator.moveLeft();

    } else if (keyCode == KeyEvent.VK_RIGHT) {
      this.navigator.moveRight();

    } else if (keyCode == KeyEvent.VK_UP) {
      this.navigator.moveUp();

    } else if (keyCode == KeyEvent.VK_DOWN) {
      this.navigator.moveDown();

    } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
      this.navigator.backspace();

    } else if (keyCode == KeyEvent.VK_DELETE) {
      this.navigator.deleteChar();

    } else if (keyCode == KeyEvent.VK_HOME) {
      this.navigator.moveToLineStart();

    } else if (keyCode == KeyEvent.VK_END) {
      this.navigator.moveToLineEnd();

    } else if (keyCode == KeyEvent.VK_ENTER) {
      this.navigator.newLine();

    } else {
      // Unhandled keys return before the repaint and consume, so the event is not marked consumed.
      return;
    }

    repaintAfterKey(v, navigator);

    e.consume();
  }

  public final void keyTyped(java.awt.event.KeyEvent e) {
    char c = e.getKeyChar();
    // control characters and action keys are handled in keyPressed
    if (Character.isISOControl(c) || e.isActionKey())
      return;

    ImageView v = (ImageView) EventUtil.findComponent(e, imageViewClass == null ? (imageViewClass = loadClass("Viewer.Gui.ViewingArea.ImageView")) : imageViewClass);

    // Reached only for printable characters; for example, Backspace also yields a typed '\b',
    // which is an ISO control character and so is handled only by keyPressed.
    this.navigator.insertChar(c);

    repaintAfterKey(v, navigator);

    e.consume();
  }

  public static void repaintAfterKey(ImageView v, MultiLineTextTool navigator) {
    // A null Graphics, for example when the view is not displayable, means nothing is repainted.
    Graphics2D g2 = (Graphics2D) v.getGraphics();
    if (g2 == null) {
      return;
    }
    ImageViewTransform model = v.getDisplayState().geometry;
    // repaint these lines on the screen, measured in the font the text is drawn in
    navigator.applyStyle(g2);
    Rectangle bounds = navigator.getBounds(g2, model);
    if (navigator.bounds != null) {
      // The union with the tool's stored bounds makes the repaint cover both rectangles.
      bounds.add(navigator.bounds);
    }
    v.repaint(bounds);
  }

  // cached ImageView class used to find the view a key event belongs to
  public static Class imageViewClass;
  private static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // The checked exception is rethrown as an unchecked NoClassDefFoundError that keeps the
        // original as its cause.
        throw((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
      }
    } finally {}
  }
}
