/*
 * Builds a search form for DICOM studies from field descriptors: a swappable criteria area, a
 * modality check-box grid, a date picker, Reset and Search buttons and an optional data-source
 * selector. Three criteria panels are made up front (identifier fields only, all fields, and a
 * configurable panel restored from and saved to preferences), and switchToPanel swaps the one
 * shown and records basic or advanced mode. On Search the shown panel's rows, the chosen
 * modalities and the date range are combined into one Clause and fired as a Match.
 */
package MelvaVo;

import DataModels.ModelProperty;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Layouts.GridLayoutPlus;
import GuiUtilities.Util.AbstractCriteriaPanel;
import GuiUtilities.Util.CheckBoxGroupPanel;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.LabelValuePair;
import GuiUtilities.Util.QueryPanel;
import GuiUtilities.Util.RowValue;
import GuiUtilities.Util.SearchCriteriaPanelBuilder;
import GuiUtilities.Util.SearchCriterionDefinition;
import GuiUtilities.Util.SearchDatePicker;

import SoldeRo.Gui.GlobalState;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Preferences.PatientSearchPreferenceProvider;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.patientsearch.lib.PatientNameTreatment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Transformer;

/**
 * GUI panel that supports DICOM queries. Supports Basic and Advanced search modes.
 */
public final class DicomSearchPanel extends QueryPanel {
   private static final int DEFAULT_INSET = 5;
   /**
    * Operators offered for every field in the all-fields and configurable panels.
    */
   private static final Operator[] searchOperators = new Operator[] {Operator.BEGINS, Operator.CONTAINSALL, Operator.EQUALS};
   /**
    * Fields kept by the basic panel: patient name, patient ID and accession number, set once in
    * the static block.
    */
   private static final Set identifierAttributes;
   /**
    * Turns each field descriptor into a criterion offering all three search operators under the
    * descriptor's label; it never returns null.
    */
   private static final Transformer criterionTransformer = new Transformer() {
      public Object transform(Object obj) {
         SearchFieldDescriptor def = (SearchFieldDescriptor) obj;
         return new SearchCriterionDefinition(def.attribute, getSearchOperators(), def.label);
      }
   };

   private JButton searchButton;
   private CheckBoxGroupPanel modalityPanel;
   private SearchDatePicker datePicker;
   private ViewerPreferences criteriaPreferences;
   private JButton resetButton;
   private DataSourcePanel dataSourcePanel;
   private SearchFieldDescriptor[] criteriaDefinitions;
   /**
    * Index into criteriaPanels of the panel on screen; it is changed only through switchToPanel,
    * which clamps it into range.
    */
   private int panelIndex;
   private JPanel searchPanel;
   private JButton toggleButton;
   private List criteriaPanels;
   private PatientSearchPreferenceProvider preferenceProvider;
   private final PatientNameTreatment patientNameTreatment;

   static {
      Set tempSet = new HashSet();
      tempSet.add(DicomAttribute.PatientName);
      tempSet.add(DicomAttribute.PatientID);
      tempSet.add(DicomAttribute.AccessionNumber);
      identifierAttributes = tempSet;
   }

   public DicomSearchPanel(final SearchFieldDescriptor[] inCriteria,
                           final ViewerSession dataSource,
                           final LabelValuePair[] inModalities,
                           final ViewerModel model) {
      SearchSession searchSession = dataSource.searchSession;
      this.preferenceProvider = searchSession.getPreferenceProvider();
      this.patientNameTreatment =  searchSession.getSiteConfiguration().getPatientNameTreatment();
      // A stored mode of "Basic" starts on panel 0; any other value, including null, starts on the
      // all-fields panel 1.
      int startIndex = "Basic".equals(this.preferenceProvider.getSearchMode()) ? 0 : 1;
      this.criteriaDefinitions = inCriteria;
      this.criteriaPreferences = ViewerPreferences.getInstance();
      setLayout(new GridBagLayout());
      this.toggleButton = this.createToggleButton();
      GridBagBuilder gridBagBuilder = new GridBagBuilder();
      add(this.toggleButton, gridBagBuilder.setInsets(5, 0, 0, 0).setLocation(0, 0).setAnchor(GridBagConstraints.EAST).getConstraints());
      this.searchPanel = new JPanel();
      this.searchPanel.setLayout(new GridBagLayout());
      this.searchPanel.setBorder(GuiUtilities.getTitledBorder("Search", Color.ORANGE, Color.BLACK, DEFAULT_INSET));
      GridBagBuilder gridBagBuilder2 = new GridBagBuilder();
      add(this.searchPanel, gridBagBuilder2.setLocation(0, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
      GridBagBuilder gridBagBuilder3 = new GridBagBuilder().setFill(GridBagConstraints.BOTH, 1.0, 0.0).setSize(1, 2).setInsets(0, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);
      List savedCriteria;
      // If preferences can't be read, the configurable panel starts with no saved criteria instead
      // of the constructor failing.
      try {
         savedCriteria = criteriaPreferences.loadCriteria();
      } catch (final BackingStoreException e) {
         savedCriteria = Collections.EMPTY_LIST;
         DebugLog.exception("Error reading DICOM search criteria preferences", e);
      }
      // Index 0: basic panel, 1: all criteria, 2: configurable criteria
      this.criteriaPanels = new ArrayList();
      this.criteriaPanels.add(this.createBasicCriteriaPanel());
      this.criteriaPanels.add(this.createAllCriteriaPanel());
      this.criteriaPanels.add(this.createSearchCriteriaPanel(savedCriteria));
      // Made read-only once filled so the order 0, 1, 2 stays fixed; panel 2 is reached only
      // through the Ctrl+0 shortcut, since the toggle button only moves between 0 and 1.
      this.criteriaPanels = Collections.unmodifiableList(this.criteriaPanels);
      // Must follow creation of toggleButton, searchPanel and all three panels, since switching
      // adds into searchPanel and relabels the button. On this first call panelIndex is still 0,
      // so the basic panel is "removed" though it is not yet in searchPanel, which Swing ignores.
      this.switchToPanel(startIndex);
      this.modalityPanel = createModalityPanel(inModalities);
      this.searchPanel.add(this.modalityPanel, gridBagBuilder3.setFill(GridBagConstraints.NONE, 0.0, 0.0).setLocation(2, 0).setAnchor(GridBagConstraints.NORTH).getConstraints());
      this.datePicker = this.createDatePicker();
      this.searchPanel.add(this.datePicker, gridBagBuilder3.setSize(1, 1).setLocation(3, 0).getConstraints());
      this.searchPanel.add(this.createButtonBar(), gridBagBuilder3.setFill(GridBagConstraints.NONE, 0.0, 0.0).setLocation(2, 1).setInsets(0, 0, DEFAULT_INSET, DEFAULT_INSET).setAnchor(GridBagConstraints.SOUTHEAST).setSize(2, 1).getConstraints());
      this.dataSourcePanel = new DataSourcePanel(model);
      Component selectedDataSources = this.dataSourcePanel;
      final List seriesList = model.getSeriesList();
      // The data-source selector is replaced by empty glue when the source has no config and there
      // is either no data source or exactly one with no children. One data source with an empty
      // child list hides it; two data sources or a non-null config always show it.
      if (model.getSource().getConfig() == null && seriesList.size() <= 1
              && (seriesList.size() == 0 || hasNoFilters((DataSource) seriesList.get(0)))) {
         String parenthetical;
         if (seriesList.size() == 0) {
            parenthetical = "no DataSources.";
         } else {
            parenthetical = new StringBuilder().append("no filters for the only DataSource: ").append(((DataSource) seriesList.get(0)).getDescription()).toString();
         }

         DebugLog.trace("Not showing DataSource selection widget because there are " + parenthetical);
         selectedDataSources = Box.createHorizontalGlue();
      }

      this.searchPanel.add(selectedDataSources, gridBagBuilder3.setFill(GridBagConstraints.BOTH, 1.0, 1.0).setLocation(4, 0).setSize(1, 2).getConstraints());
      KeyStroke switchKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
      // Ctrl+0 anywhere in the focused window cycles through all panels: 0, 1, 2, then back to 0.
      this.registerKeyboardAction(new AbstractAction("Switch") {
         @Override
         public void actionPerformed(ActionEvent e) {
            int newIndex = DicomSearchPanel.getPanelIndex(DicomSearchPanel.this) + 1;
            if (newIndex >= DicomSearchPanel.getPanels(DicomSearchPanel.this).size()) {
               newIndex = 0;
            }

            DicomSearchPanel.setPanelIndex(DicomSearchPanel.this, newIndex);
         }
      }, switchKeyStroke, WHEN_IN_FOCUSED_WINDOW);
   }

   private static boolean hasNoFilters(DataSource dataSource) {
      // Null or empty children both count as having no filters.
      return dataSource.getChildren() != null && !dataSource.getChildren().isEmpty() ? false : true;
   }

   private JButton createToggleButton() {
      Color BLUE = new Color(43, 84, 112);
      // This text is replaced as soon as switchToPanel runs in the constructor.
      JButton button = new JButton("Basic search options...", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/expand.png"));
      button.addActionListener(this.createToggleListener());
      button.setFont(new Font("Default", Font.BOLD, 11));
      button.setBorder(new EmptyBorder(0, 0, 0, 0));
      button.setForeground(BLUE);
      return button;
   }

   private ActionListener createToggleListener() {
      return new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            // Flips between basic and all-fields: from 0 it goes to 1, from 1 or 2 it goes to 0.
            int newIndex = DicomSearchPanel.getPanelIndex(DicomSearchPanel.this) != 0 ? 0 : 1;
            DicomSearchPanel.setPanelIndex(DicomSearchPanel.this, newIndex);
         }
      };
   }

   /**
    * Keeps only identifier fields, each with just BEGINS; the transformer returns null for the
    * rest, and buildCriteriaPanel drops the nulls.
    */
   private AbstractCriteriaPanel createBasicCriteriaPanel() {
      Transformer simpleTransform = new Transformer() {
         public Object transform(Object obj) {
            SearchFieldDescriptor def = (SearchFieldDescriptor) obj;
            if (DicomSearchPanel.getIdentifierAttributes().contains(def.attribute)) {
               return new SearchCriterionDefinition(def.attribute, new Operator[] {Operator.BEGINS}, def.label);
            }

            return null;
         }
      };
      return this.buildCriteriaPanel(simpleTransform);
   }

   private AbstractCriteriaPanel createAllCriteriaPanel() {
      return this.buildCriteriaPanel(criterionTransformer);
   }

   private AbstractCriteriaPanel buildCriteriaPanel(Transformer transform) {
      final List criteria = CollectionUtilities.collectIgnoreNull(Arrays.asList(this.criteriaDefinitions), transform);
      return new SearchCriteriaPanel(criteria);
   }

   private AbstractCriteriaPanel createSearchCriteriaPanel(List savedAttributes) {
      // Uses the all-operators transformer on every field; the builder also gets the saved
      // criteria read from preferences.
      final List advancedCriteria = CollectionUtilities.collect(Arrays.asList(criteriaDefinitions), criterionTransformer);
      SearchCriteriaPanelBuilder builder = new SearchCriteriaPanelBuilder(advancedCriteria, savedAttributes, "Attribute", "Operator") {
         public String getAttributeName(Object attribute) {
            return ((ModelProperty) attribute).getName();
         }

         // Every change to the configurable rows is written straight to preferences; write
         // failures are only logged.
         public void handleSearchAttributesChanged(List searchCriteria) {
            DebugLog.trace("Search criteria changed: " + searchCriteria);
            DicomSearchPanel.this.persistCriteria(searchCriteria);
         }
      };
      return builder.getSearchCriteriaPanel();
   }

   /**
    * Clamps the index, so with three panels -1 becomes 0 and 5 becomes 2, then puts the new panel
    * into the same grid cell the old one held.
    */
   private void switchToPanel(int newIndex) {
      newIndex = Math.max(0, newIndex);
      newIndex = Math.min(newIndex, this.criteriaPanels.size() - 1);
      GridBagBuilder builder = new GridBagBuilder();
      builder.setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH, 1.0, 1.0).setSize(1, 2).setLocation(0, 0).setInsets(0, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);
      Component oldPanel = this.currentPanel();
      this.panelIndex = newIndex;
      Component newPanel = this.currentPanel();
      KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      Component curFocusOwner = focusManager.getFocusOwner();
      // Focus moves to the new panel only if it was inside the old one, so switching doesn't pull
      // focus away from other widgets.
      boolean needToRestoreFocus = false;
      if (curFocusOwner != null) {
         needToRestoreFocus = SwingUtilities.isDescendingFrom(curFocusOwner, oldPanel);
      }

      this.searchPanel.remove(oldPanel);
      this.searchPanel.add(newPanel, builder.getConstraints());
      this.searchPanel.validate();
      newPanel.repaint();
      if (needToRestoreFocus) {
         newPanel.requestFocusInWindow();
      }

      // The button names the other mode: on panel 0 it offers Advanced, on 1 it offers Basic, and
      // on panel 2 it is hidden.
      String extraOptionsName = (panelIndex == 0 ? "Advanced" : "Basic");
      this.toggleButton.setText(extraOptionsName + " search options...");
      this.toggleButton.setVisible(panelIndex <= 1);
      // Panel 2 leaves the stored search mode as it was.
      switch (newIndex) {
         case 0:
            this.preferenceProvider.setAdvancedSearchMode(false);
            break;
         case 1:
            this.preferenceProvider.setAdvancedSearchMode(true);
            break;
      }
   }

   private SearchDatePicker createDatePicker() {
      return new SearchDatePicker() {
         // Minimum equals preferred size so the grid bag layout never squeezes the picker below
         // it.
         public Dimension getMinimumSize() {
            return this.getPreferredSize();
         }
      };
   }

   private static CheckBoxGroupPanel createModalityPanel(LabelValuePair[] modalities) {
      CheckBoxGroupPanel modalityPanel = new CheckBoxGroupPanel(modalities);
      modalityPanel.setGridLayout(new GridLayoutPlus(2, 4));
      return modalityPanel;
   }

   private Component createButtonBar() {
      JPanel buttonBar = new JPanel();
      buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, DEFAULT_INSET, 0));
      this.resetButton = new JButton("Reset", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/reset.png", 16, 16));
      this.resetButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e) {
            DicomSearchPanel.this.resetForm();
         }
      });
      buttonBar.add(this.resetButton);
      this.searchButton = new JButton("Search", IconLoader.loadIcon("search_glass.png"));
      this.searchButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e) {
            DicomSearchPanel.this.fireSearchEvent(new Match(DicomSearchPanel.this.buildSearchClause()));
         }
      });
      this.searchButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
      buttonBar.add(this.searchButton);
      return buttonBar;
   }

   /**
    * Only the panel on screen is reset; the other criteria panels keep their values. Dates go back
    * to all dates, every modality is unchecked and the data-source list is refreshed.
    */
   private void resetForm() {
      this.datePicker.setDate(SearchDatePicker.ALL_DATES);
      AbstractCriteriaPanel currentPanel = this.currentPanel();
      currentPanel.reset();
      this.modalityPanel.selectAll(false);
      this.dataSourcePanel.refresh();
   }

   public final JButton getSearchButton() {
      return this.searchButton;
   }

   /**
    * Terms go in this order: criteria rows, modalities, then the study date range. The modality
    * term is added even with nothing checked, its value then being an empty join; CT and MR
    * checked give "CT MR". ensureTerm runs last, after every other term is in.
    */
   private Clause buildSearchClause() {
      QueryClauseBuilder clauseBuilder = new QueryClauseBuilder();
      Clause clause = new Clause();
      List terms = this.buildTerms();
      for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
         Term term = (Term) iterator.next();
         clause.addTerm(term);
      }

      if (this.modalityPanel != null) {
         List modalities = this.modalityPanel.getSelection();
         clause.addTerm(new Term(DicomAttribute.ModalitiesInStudy.getName(), Operator.CONTAINSANY,
                 StringJoin.listJoin(modalities, " ")));
      }

      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      Date[] dates = this.datePicker.getDates();
      // Dates are formatted as yyyyMMdd, with dates[0] and dates[1] given as the two range bounds.
      clauseBuilder.addDateRangeTerms(clause, DicomAttribute.StudyDate, sdf, dates[0], dates[1]);
      clauseBuilder.ensureTerm(clause);
      return clause;
   }

   /**
    * Makes one term per row of the panel on screen; rows with a blank value are skipped.
    */
   private List buildTerms() {
      List terms = new ArrayList();
      RowValue[] searchRows = this.currentPanel().getRows();

      for (int i = 0; i < searchRows.length; ++i) {
         ModelProperty attribute = (ModelProperty) searchRows[i].getAttribute();
         Operator operator = (Operator) searchRows[i].getOperator();
         String term;
         if (!StringCheck.isStringBlank(term = searchRows[i].getValue())) {
            // Patient names always become a SIMPLE_MATCH pattern: escaped, comma-converted, then
            // wrapped in wildcards by the chosen operator. For a value the escaping leaves
            // unchanged, BEGINS with Smith gives Smith*, CONTAINSALL gives *Smith*, and EQUALS
            // adds no wildcard.
            if (attribute == DicomAttribute.PatientName) {
               term = this.convertPatientName(Operator.escapeForSimpleMatch(term));
               if (operator == Operator.CONTAINSALL) {
                  term = new StringBuilder().append("*").append(term).append("*").toString();
               } else if (operator == Operator.BEGINS) {
                  term = new StringBuilder().append(term).append("*").toString();
               }

               operator = Operator.SIMPLE_MATCH;
            }

            // Other CONTAINSALL values are wrapped in double quotes, so lung nodule becomes "lung
            // nodule"; patient names never get here with CONTAINSALL since they were switched to
            // SIMPLE_MATCH.
            if (operator == Operator.CONTAINSALL) {
               term = new StringBuilder().append("\"").append(term).append("\"").toString();
            }

            terms.add(new Term(attribute.getName(), operator, term));
         }
      }

      return terms;
   }

   private AbstractCriteriaPanel currentPanel() {
      return (AbstractCriteriaPanel) this.criteriaPanels.get(this.panelIndex);
   }

   public final List getSelectedDataSources() {
      return this.dataSourcePanel.getSelectedSources();
   }

   // Replaces the first comma separator of a name without '^' by a wildcard or a '^', depending on the site setting
   private String convertPatientName(String name) {
      // "Smith, John" becomes "Smith*John" with the wildcard setting and "Smith^John" otherwise,
      // spaces around the comma going too; "Smith^John" is returned as is.
      return name.indexOf("^") != -1 ? name :
              PatientNameTreatment.WILDCARD_COMMA.equals(this.patientNameTreatment) ? name.replaceFirst("\\s*,\\s*", "*")
                                                                                    : name.replaceFirst("\\s*,\\s*", "\\^");
   }

   /**
    * Write errors are logged and swallowed, so editing criteria never throws.
    */
   private void persistCriteria(List searchCriteria) {
      try {
         this.criteriaPreferences.saveCriteria(searchCriteria);
      } catch (final BackingStoreException e) {
         DebugLog.exception("Error writing search criteria preferences", e);
      }
   }

   public static Operator[] getSearchOperators() {
      return searchOperators;
   }

   /**
    * This and the static methods below forward to a private member of the given panel, letting the
    * inner listeners and outside code read the index and switch, reset, build, fire and save.
    */
   public static int getPanelIndex(DicomSearchPanel dicomSearchPanel) {
      return dicomSearchPanel.panelIndex;
   }

   /**
    * Returns the read-only panel list, so callers can't reorder or replace panels.
    */
   public static List getPanels(DicomSearchPanel dicomSearchPanel) {
      return dicomSearchPanel.criteriaPanels;
   }

   /**
    * Goes through switchToPanel, so an out-of-range index is clamped rather than rejected.
    */
   public static void setPanelIndex(DicomSearchPanel dicomSearchPanel, int newIndex) {
      dicomSearchPanel.switchToPanel(newIndex);
   }

   public static Set getIdentifierAttributes() {
      return identifierAttributes;
   }

   public static void resetFormFor(DicomSearchPanel dicomSearchPanel) {
      dicomSearchPanel.resetForm();
   }

   public static Clause buildClauseFor(DicomSearchPanel dicomSearchPanel) {
      return dicomSearchPanel.buildSearchClause();
   }

   public static void fireSearch(DicomSearchPanel dicomSearchPanel, Match match) {
      dicomSearchPanel.fireSearchEvent(match);
   }

   public static void saveSearchCriteria(DicomSearchPanel dicomSearchPanel, List list) {
      dicomSearchPanel.persistCriteria(list);
   }
}
