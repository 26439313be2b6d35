package GuiUtilities.Util;

import StringUtilities.StringCheck;

import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A basic document filter supporting an insertString method. Any text that contains 
    a disallowed token will never be inserted. Any text that would cause the document 
    to exceed a given length will never be inserted.
    
        
*/
public class BasicDocumentFilter extends DocumentFilter
{
  /**
   * Zero or less means no length limit, because the check requires a positive maximum.
   */
  private int mMaximumLength = 0;
  private Pattern mDisallowedPattern = null;
  
  /** Construct a basic document filter that disallows the specified tokens and text that
      contains disallowed tokens.
      
          @param disallowedTokens The disallowed tokens string. Set to null to allow all tokens.
          @param maximumLength The maximum length this document should be. Set to 0 for unlimited
          length.
  */
  public BasicDocumentFilter(String disallowedTokens, int maximumLength)
  {
    if (!StringCheck.isStringEmpty(disallowedTokens)) {
      // The tokens are a regular expression, not a literal string; an invalid pattern throws
      // PatternSyntaxException from the constructor.
      mDisallowedPattern = Pattern.compile(disallowedTokens);
    }
    
    mMaximumLength = maximumLength;
  }
	
  /** Construct a basic document filter that disallows the specified tokens and text that
      contains disallowed tokens.
      
          @param disallowedTokens The disallowed tokens string. Set to null to allow all tokens.
  */
  public BasicDocumentFilter(String disallowedTokens)
  {
  	this(disallowedTokens, 0);
  }


  /** Construct a basic document filter that does not disallow any tokens but will limit the length
      of text in the document to the specified maximum length.
      
          @param maximumLength The maximum length this document should be. Set to 0 for unlimited
          length.
  */
  public BasicDocumentFilter(int maximumLength)
  {
  	this(null, maximumLength);
  }
    
  public void insertString(DocumentFilter.FilterBypass filterBypass, int offset,
    String text, AttributeSet attributeSet) throws BadLocationException
  {
    // Inserting is handled as replacing zero characters, so both paths apply the same checks.
    replace(filterBypass, offset, 0, text, attributeSet);
  }
	
  public void replace(DocumentFilter.FilterBypass filterBypass, int offset, int length,
    String text, AttributeSet attributeSet) throws BadLocationException
  {
    int textLength = (text == null) ? 0 : text.length();
    // Length after the edit: a 10-character document, replacing 3 characters with 5, gives 12.
    int resultingLength = filterBypass.getDocument().getLength() - length + textLength;
      
    // Don't allow bad tokens
    if ((text != null && mDisallowedPattern != null && mDisallowedPattern.matcher(text).find()) || 
      (mMaximumLength > 0 && resultingLength > mMaximumLength)) { 
      // Invalid input, don't let it affect the associated text document
      Toolkit.getDefaultToolkit().beep();
      // Rejected edits leave the document unchanged and only beep.
      return;
    }
    super.replace(filterBypass, offset, length, text, attributeSet);
  }
}
