/*
 * A JTextField whose document carries a DocumentFilter fixed at construction time. Each public
 * constructor builds a BasicDocumentFilter from a regular expression, a maximum, or both, and
 * passes it with the other JTextField arguments to the single private constructor. That
 * constructor installs the filter once super() has created or adopted the document.
 */
package GuiUtilities.Util;

import java.util.regex.PatternSyntaxException;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class ConstrainedTextField extends JTextField
{
   /**
    * Takes a plain Document, but callers pass either an AbstractDocument or null. With null,
    * JTextField creates its default PlainDocument, which is an AbstractDocument, so the cast below
    * holds.
    */
   private ConstrainedTextField(Document doc, String text, int columns, DocumentFilter df)
   {
      super(doc, text, columns);
      // must be an abstract document to have a filter
      ((AbstractDocument) getDocument()).setDocumentFilter(df);
   }

   public ConstrainedTextField(AbstractDocument doc, String text, int columns, String regexp, int max)
           throws PatternSyntaxException
   {
      this(doc, text, columns, new BasicDocumentFilter(regexp, max));
   }

   public ConstrainedTextField(String text, int columns, String regexp, int max)
           throws PatternSyntaxException
   {
      this(null, text, columns, new BasicDocumentFilter(regexp, max));
   }

   public ConstrainedTextField(String text, String regexp, int max)
           throws PatternSyntaxException
   {
      // Zero columns leaves the preferred width to JTextField's default sizing from the text.
      this(null, text, 0, new BasicDocumentFilter(regexp, max));
   }

   public ConstrainedTextField(int columns, String regexp, int max)
           throws PatternSyntaxException
   {
      this(null, null, columns, new BasicDocumentFilter(regexp, max));
   }

   public ConstrainedTextField(String regexp, int max)
           throws PatternSyntaxException
   {
      this(null, null, 0, new BasicDocumentFilter(regexp, max));
   }

   public ConstrainedTextField(String regexp)
           throws PatternSyntaxException
   {
      this(null, null, 0, new BasicDocumentFilter(regexp));
   }

   public ConstrainedTextField(int max)
           throws PatternSyntaxException
   {
      this(null, null, 0, new BasicDocumentFilter(max));
   }

   public ConstrainedTextField(int columns, int max)
           throws PatternSyntaxException
   {
      this(null, null, columns, new BasicDocumentFilter(max));
   }
}
