package SoldeRo.Gui;

import GuiUtilities.Util.AttributeOperatorValueGui;

import SoldeRo.Search.SearchField;
import SoldeRo.Search.SearchTerm;

import javax.swing.JComponent;

/**
 * Allows configuration of the search attribute,
 * the comparator (BEGINS, CONTAINS), and the attribute value.
 *
 */
public class SearchFieldUi {
  /** The prefix for name given to the query parameter that defines the
   * attribute  Examples of parameter name: sf0, sf1, sf3, etc. */
  public static final String SERVLET_FIELD_PARAMETER_NAME_PREFIX = "sf";
  /** The prefix for name given to the query parameter that defines the
   * comparator of a search term. Examples of parameter name: comparator0,
   * comparator1, etc. */
  public static final String SERVLET_COMPARATOR_PARAMETER_NAME_PREFIX = "comparator";

  /** The index of the patient ID search field. */
  public static final int PATIENT_ID_INDEX            = 0;

  /** The index of the patient name search field. */
  public static final int PATIENT_NAME_INDEX          = 1;

  /** The index of the accession number search field. */
  public static final int ACCESSION_NUMBER_INDEX      = 2;

  /** The index of the referring physician search field. */
  public static final int REFERRING_PHYSICIAN_INDEX   = 3;

  /** The index of the study description search field. */
  public static final int STUDY_DESCRIPTION_INDEX     = 4;

  /** The index of the series description search field. */
  public static final int SERIES_DESCRIPTION_INDEX    = 5;

  // User preference keys of the search fields, computed with
  // getUserPreferenceKeyFromIndex.
  static final String PATIENT_ID_KEY          = getUserPreferenceKeyFromIndex(PATIENT_ID_INDEX);
  /**
   * These keys are one-based. For example, index 1 gives "SearchField2", while the servlet names
   * for that field use "sf1".
   */
  static final String PATIENT_NAME_KEY        = getUserPreferenceKeyFromIndex(PATIENT_NAME_INDEX);
  static final String ACCESSION_NUMBER_KEY    = getUserPreferenceKeyFromIndex(ACCESSION_NUMBER_INDEX);
  static final String REFERRING_PHYSICIAN_KEY = getUserPreferenceKeyFromIndex(REFERRING_PHYSICIAN_INDEX);
  static final String STUDY_DESCRIPTION_KEY   = getUserPreferenceKeyFromIndex(STUDY_DESCRIPTION_INDEX);
  static final String SERIES_DESCRIPTION_KEY  = getUserPreferenceKeyFromIndex(SERIES_DESCRIPTION_INDEX);

  private final static String SEARCH_FIELD_USER_PREFERENCE_PREFIX = "SearchField";

  // Key used to manage the user preferences corresponding to this
  // search field ui.
  private String mUserPreferenceKey;

  // The name given to the query parameter that defines the
  // attribute.  Examples of parameter name: sf0, sf1, sf3, etc.
  private String mServletFieldParameterName;
  
  // The name given to the query parameter that defines the
  // attribute's comparator.  Examples of parameter name: comparator0,
  // comparator1, etc.
  private String mServletComparatorParameterName;
  
  // Defines the field that this object represents, and
  // specifies a default comparator type
  private SearchField mSearchField;
  
  private AttributeOperatorValueGui mAttributeOperatorValueGui;
  
  // The three GUI components that make up this searchField Gui
  private JComponent mLabelUi;
  private JComponent mTextFieldUi;
  private JComponent mComparatorUi;
  
  private boolean mUseComparator;

  //----------------------------------------------------------------------
  // Returns a String appropriate for use in retrieving the user
  // preferences defining one instance of a Search Field widget
  // series.
  //----------------------------------------------------------------------
  public static String getUserPreferenceKeyFromIndex(int index) {
    // The key adds one to the zero-based index, so index 0 maps to "SearchField1".
    return SEARCH_FIELD_USER_PREFERENCE_PREFIX + String.valueOf(index + 1);
  }

  /**
   * index_minusOne is zero-based. It feeds the servlet parameter names directly and the preference
   * key with one added.
   */
  SearchFieldUi(SearchField searchField, int index_minusOne, 
    boolean useComparator) {

    mSearchField = searchField;
    mUserPreferenceKey = getUserPreferenceKeyFromIndex(index_minusOne);
    mServletFieldParameterName = SERVLET_FIELD_PARAMETER_NAME_PREFIX + 
      String.valueOf(index_minusOne);
    mServletComparatorParameterName = SERVLET_COMPARATOR_PARAMETER_NAME_PREFIX + 
      String.valueOf(index_minusOne);
    // The operator list always holds both options, even when mUseComparator is false. In that case
    // the choice is ignored.
    mAttributeOperatorValueGui = AttributeOperatorValueGui.createInstance(mSearchField.getLabel(),
     SearchOperatorUi.COMPARATOR_OPTIONS, 10);
    mLabelUi = mAttributeOperatorValueGui.getAttributeComponent();
    mTextFieldUi = mAttributeOperatorValueGui.getValueComponent();
    mComparatorUi = mAttributeOperatorValueGui.getOperatorComponent();
    // The field's operator string is mapped to an option first. Any key other than "BEGINS"
    // preselects CONTAINS.
    mAttributeOperatorValueGui.updateGui(mSearchField.getLabel(),
      SearchOperatorUi.getSearchOperatorUi(mSearchField.getOperator()), "");
    mUseComparator = useComparator;
  }

  public String getUserPreferenceKey() {
    return mUserPreferenceKey;
  }
  
  public JComponent getLabelUi() {
    return mLabelUi;
  }
  
  public JComponent getTextFieldUi() {
    return mTextFieldUi;
  }
  
  public JComponent getComparatorUi() {
    return mComparatorUi;
  }

  private String getSearchOperator() {
    if (mUseComparator) {
      // The selected operator value is cast, so the operator component must only hold
      // SearchOperatorUi objects.
      return ((SearchOperatorUi)mAttributeOperatorValueGui.getOperatorValue()).getKey();
    }
    return mSearchField.getOperator();
  }

  public SearchTerm getSearchTerm() {
    return new SearchTerm(mAttributeOperatorValueGui.getValue(), getSearchOperator(), 
      mServletFieldParameterName, mServletComparatorParameterName);
  }
}
