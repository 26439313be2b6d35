/*
 * Builds a GridBag form with one row (label, operator box, value field) for each search or date
 * property that has operators and passes the name filter. The rows list is shared by the layout
 * code and by search. Pressing Search turns every non-blank row into a Term of one Clause, wraps
 * it in a Match and hands it to the superclass's fireSearchEvent. Date rows must parse strictly as
 * yyyy-MM-dd, and a bad one cancels the whole search.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.QueryPanel;

import com.syrobex.datamodels.teachingfile.KeywordMatches;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The query form of a teaching-file search: one row per searchable attribute (operator and
 * value), date attributes taking yyyy-MM-dd, and a training-mode switch that hides the findings
 * of the cases opened from the results.
 */
public final class TeachingFileQueryPanel extends QueryPanel
{
    /**
     * Used both in the label hint of each date row and for parsing date values, so the two always
     * match.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final TeachingFileSearchPane owner;
    /**
     * Maps a property type to its Operator[]; a type that is absent or maps to an empty array gets
     * no row.
     */
    private final Map typeOperatorMap;
    private final KeywordMatches keywordMatches;
    private final List rows = new ArrayList();
    private final JButton searchButton = new JButton("Search");
    private final JCheckBox trainingModeBox = new JCheckBox("Training mode");

    public TeachingFileQueryPanel(TeachingFileSearchPane owner, String title, SearchModelProperty[] searchProperties,
                                  SearchModelProperty[] dateProperties, Map typeOperatorMap, String[] searchFieldNames,
                                  KeywordMatches keywordMatches)
    {
        this.owner = owner;
        this.typeOperatorMap = typeOperatorMap;
        this.keywordMatches = keywordMatches;
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(title));
        JPanel form = new JPanel(new GridBagLayout());
        // A null array leaves shown null and an empty array gives an empty list, and addRows
        // offers every field in both cases.
        List shown = searchFieldNames == null ? null : Arrays.asList(searchFieldNames);
        // Search rows go first; the date rows continue the row count below them.
        addRows(form, searchProperties, shown, false);
        addRows(form, dateProperties, shown, true);
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(trainingModeBox);
        buttons.add(searchButton);
        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void addRows(JPanel form, SearchModelProperty[] properties, List shown, boolean date)
    {
        if (properties == null)
        {
            return;
        }
        for (int i = 0; i < properties.length; i++)
        {
            SearchModelProperty property = properties[i];
            // With field names given, only those fields are offered.
            if (shown != null && !shown.isEmpty() && !shown.contains(property.getName()))
            {
                continue;
            }
            // Values of the map are cast to Operator[], so any other value type throws
            // ClassCastException here.
            Operator[] operators = (Operator[]) typeOperatorMap.get(property.getType());
            if (operators == null || operators.length == 0)
            {
                continue;
            }
            // Date fields are 10 columns wide, the length of a yyyy-MM-dd value; other fields get
            // 20.
            Row row = new Row(property, new JComboBox(operators), new JTextField(date ? 10 : 20), date);
            // Taken from rows.size() rather than i, so skipped properties leave no gaps, e.g.
            // three search rows at y 0 to 2 put the first date row at y 3.
            int y = rows.size();
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = y;
            c.insets = new Insets(2, 2, 2, 2);
            c.anchor = GridBagConstraints.WEST;
            form.add(new JLabel(property.getDescription() + (date ? " (" + DATE_FORMAT + ")" : "")), c);
            c.gridx = 1;
            form.add(row.operatorBox, c);
            c.gridx = 2;
            // Only the value column takes extra width.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            form.add(row.valueField, c);
            rows.add(row);
        }
    }

    protected final JButton getSearchButton()
    {
        return searchButton;
    }

    public final boolean isTrainingMode()
    {
        return trainingModeBox.isSelected();
    }

    public final KeywordMatches getKeywordMatches()
    {
        return keywordMatches;
    }

    /**
     * Builds one clause of the filled-in rows and fires the search; a date that does not parse
     * stops the search with a message.
     */
    private void search()
    {
        Clause clause = new Clause();
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = (Row) rows.get(i);
            // Trimmed, so a field of only spaces is skipped; with every row blank, an empty clause
            // still fires a search.
            String value = row.valueField.getText().trim();
            if (value.length() == 0)
            {
                continue;
            }
            // A JComboBox built from a non-empty array selects its first item, so an operator is
            // always chosen.
            Operator operator = (Operator) row.operatorBox.getSelectedItem();
            if (row.date)
            {
                try
                {
                    // A fresh format per value avoids sharing a SimpleDateFormat; non-lenient
                    // parsing rejects a month 13 or day 32 instead of rolling it over.
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                    format.setLenient(false);
                    clause.addTerm(new Term(row.property.getName(), operator, format.parse(value)));
                }
                catch (ParseException e)
                {
                    // Returning here drops the whole search, so no event fires even when the other
                    // rows are valid.
                    JOptionPane.showMessageDialog(owner, "Invalid date for " + row.property.getDescription() + ": " + value,
                            TeachingFileSearchPane.SEARCH_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else
            {
                // Text rows carry the trimmed String, while date rows carry the parsed Date.
                clause.addTerm(new Term(row.property.getName(), operator, value));
            }
        }
        fireSearchEvent(new Match(clause));
    }

    /**
     * Ties a property to its input widgets; date selects how search reads the value.
     */
    private static final class Row
    {
        private final SearchModelProperty property;
        private final JComboBox operatorBox;
        private final JTextField valueField;
        private final boolean date;

        private Row(SearchModelProperty property, JComboBox operatorBox, JTextField valueField, boolean date)
        {
            this.property = property;
            this.operatorBox = operatorBox;
            this.valueField = valueField;
            this.date = date;
        }
    }
}
