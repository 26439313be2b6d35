package SoldeRo.Gui;

import GuiUtilities.Util.GuiUtilities;

/**
 *
 * Encapsulates a concrete search comparison operator (CONTAINS,
 * BEGINS) that can be displayed on the GUI.
 *
 */
public class SearchOperatorUi {
  /**
   * The keys "BEGINS" and "CONTAINS" are the operator strings sent in search terms and matched in
   * getSearchOperatorUi.
   */
  static final SearchOperatorUi BEGINS_WITH =
      new SearchOperatorUi("BEGINS", GuiUtilities.getHtmlLabel(
          "begins with", "/SoldeRo/Gui/Icons/begins.png"));

  static final SearchOperatorUi CONTAINS =
      new SearchOperatorUi("CONTAINS", GuiUtilities.getHtmlLabel(
          "contains", "/SoldeRo/Gui/Icons/contains.png"));

  static final SearchOperatorUi[] COMPARATOR_OPTIONS =
  {
    SearchOperatorUi.BEGINS_WITH,
    SearchOperatorUi.CONTAINS
  };

  // The key for this search operator
  private String mKey;
  
  // The label for this search operator
  private String mLabel;
  
  private SearchOperatorUi(String key, String label) {
    mKey = key;
    mLabel = label;
  }
  
  public String getKey() {
    return mKey;
  }
  
  public String getLabel() {
    return mLabel;
  }
  
  /**
   * The combo box shows the HTML label, so toString returns the label rather than the key.
   */
  public String toString() {
    return mLabel;
  }

  //----------------------------------------------------------------------
  // @param key the string that defines the search operator (e.g. CONTAINS).
  // @return the SearchOperatorUi that corresponds to the passed in key.
  //----------------------------------------------------------------------
  static final SearchOperatorUi getSearchOperatorUi(final String key) {
    if ("BEGINS".equals(key)) {
      return BEGINS_WITH;
    }
    // Every key except "BEGINS", including null, falls back to CONTAINS.
    return CONTAINS;
  }
}
