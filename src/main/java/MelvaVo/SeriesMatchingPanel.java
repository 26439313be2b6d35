/*
 * Editor panel for named series matches, with an editable name combo, a prior-study checkbox, a
 * series-description term editor and a one-based dataset field. Selecting a name loads that
 * match's single clause into the editors. Leaving a name writes the edited description term and
 * the zero-based dataset index back as one clause. Typing an unknown name either creates a match
 * or renames the one just left. layoutPanel and the name handlers read editState, so setEditState
 * must have supplied one first.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Layouts.ParagraphLayout;

import StringUtilities.StringConverter;

import XmlSchema.MatchExpression.NamedMatch;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public final class SeriesMatchingPanel extends ProtocolSettingsPanel implements ItemListener
{
	private static final String EMPTY = "";

	/**
	 * The name selected before the current selection event. Blank means there was none, so an
	 * unknown typed name creates a match instead of renaming.
	 */
	private String previousName;

	private SearchTermPanel matchEditor;

	private Term descriptionTerm;

	private Term datasetIndexTerm;

	/**
	 * Cleared by setEditState while it changes the selection, so the outgoing name is recorded
	 * without its edits being written back.
	 */
	private boolean notifyListeners = true;

	private SeriesMatchEditState editState;

	private JComboBox matchNameBox;

	private JCheckBox priorStudyBox;

	private JLabel datasetLabel;

	private JFormattedTextField datasetIndexField;

	public SeriesMatchingPanel(SeriesMatchModel model, LayoutProtocol entry)
	{
		super("Series Matching", model, entry);
	}

	public final void refreshContents()
	{
		setLayout(new ParagraphLayout());
		Vector matchNames = model.getMatchNames();
		// A blank first entry lets the user clear the selection; selecting it resets the editors.
		matchNames.add(0, "");
		matchNameBox = new JComboBox(matchNames);
		matchNameBox.addItemListener(this);
		// Editable, so a typed name arrives as a new item, which selectMatchName treats as a
		// create or a rename.
		matchNameBox.setEditable(true);
		matchNameBox.setPrototypeDisplayValue("A really big match name");
		add(matchNameBox);
		priorStudyBox = new JCheckBox("Prior study");
		priorStudyBox.addItemListener(this);
		add(priorStudyBox);
		matchEditor = new SearchTermPanel();
		add(matchEditor.getAttributeComponent(), ParagraphLayout.NEW_PARAGRAPH);
		add(matchEditor.getOperatorComponent());
		add(matchEditor.getValueComponent());
		matchEditor.setTerm(StudyOperandLookup.SERIES_DESCRIPTION_OPERAND, Operator.CONTAINSALL, "");
		datasetLabel = new JLabel("      Dataset");
		datasetIndexField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		datasetIndexField.setColumns(3);
		add(datasetLabel);
		add(datasetIndexField);
	}

	public final void layoutPanel()
	{
		matchNameBox.setSelectedItem(getCurrentMatch().getName());
		priorStudyBox.setSelected(editState.priorStudy);
		loadMatch(getCurrentMatch());
	}

	private void resetFields()
	{
		setEditingLocked(false);
		matchEditor.setTerm(StudyOperandLookup.SERIES_DESCRIPTION_OPERAND, Operator.CONTAINSALL, "");
		// "1" is the one-based display of dataset index 0.
		datasetIndexField.setText("1");
	}

	private void loadMatch(NamedMatch newMatch)
	{
		// The all-series match has nothing to edit, so the editors are locked and left as they
		// are.
		if (newMatch == SeriesMatchModel.ALL_SERIES_MATCH)
		{
			setEditingLocked(true);
			return;
		}
		// reloadMatch parses editState's current match, not newMatch, so callers set
		// editState.matchName first.
		reloadMatch();
		setEditingLocked(false);
		matchEditor.setTerm(descriptionTerm);
		int datasetIndex = StringConverter.parseInt(datasetIndexTerm.getValue(), 0);
		// the stored index is zero-based, the field shows it one-based
		datasetIndexField.setText(Integer.toString(datasetIndex + 1));
	}

	public final void initComponents()
	{
		// Writes the combo's current selection back into editState.
		applyMatchName((String) matchNameBox.getSelectedItem());
	}

	private void applyMatchName(String name)
	{
		// A blank name has no match to update.
		if (name == "")
		{
			return;
		}
		boolean isAllMatch = false;
		editState.matchName = name;
		if (name.equals(SeriesMatchModel.ALL_SERIES_MATCH.getName()))
		{
			isAllMatch = true;
		}
		else
		{
			NamedMatch existingMatch;
			// With matchName just set, a null from getMatch() means the combo and the edit state
			// disagree.
			if ((existingMatch = editState.getMatch()) == null)
			{
				throw new IllegalStateException("GUI in invalid state: unknown series match " + name); }
			Term editedTerm = matchEditor.getTerm();
			int datasetIndex;
			// The one-based field is stored zero-based: "3" becomes 2, and "0", which gives -1, is
			// clamped to 0.
			if ((datasetIndex = StringConverter.parseInt(datasetIndexField.getText(), 0) - 1) < 0)
			{
				datasetIndex = 0;
			}
			Term datasetIndexNode = new Term("DatasetIndex", Operator.EQUALS, Integer.toString(datasetIndex));
			Clause clause;
			(clause = new Clause()).addTerm(editedTerm);
			clause.addTerm(datasetIndexNode);
			existingMatch.setClauseList(clause);
			// For ordinary matches nonDefault ends up true only when the dataset index is above 0.
			// The all-series match always sets it.
			isAllMatch = datasetIndex > 0;
		}
		editState.nonDefault = isAllMatch;
		editState.priorStudy = priorStudyBox.isSelected();
	}

	private NamedMatch getCurrentMatch()
	{
		return editState.getMatch();
	}

	private void reloadMatch()
	{
		try
		{
			loadMatchClauses(getCurrentMatch());
		} catch (SeriesMatchException caught)
		{
			// The checked exception becomes unchecked. Its stack trace is copied, but it is not
			// attached as the cause.
			IllegalStateException stateError = new IllegalStateException("GUI state inconsistent");
			stateError.setStackTrace(caught.getStackTrace());
			throw stateError;
		}
	}

	public final void loadMatchClauses(NamedMatch existingMatch)
			throws SeriesMatchException
	{
		Clause clause;
		// No clauses is treated as an empty clause, so both terms fall back to their defaults.
		// More than one clause is rejected.
		if (existingMatch.getNumberOfClauses() == 0)
		{
			clause = new Clause();
		} else
		{
			if (existingMatch.getNumberOfClauses() == 1)
			{
				clause = existingMatch.getClause(0);
			} else
				throw new SeriesMatchException("Too many clauses in series match:" + existingMatch.getNumberOfClauses());
		}
		// Cleared first so terms from a previously loaded match neither survive nor trip the
		// duplicate checks.
		descriptionTerm = null;
		datasetIndexTerm = null;
		Iterator termIterator = clause.termIterator();
		while (termIterator.hasNext())
		{
			Term term;
			String attributeName;
			if ((attributeName = (term = (Term) termIterator.next()).getAttribute()).equals(StudyOperandLookup.SERIES_MODALITY_OPERAND))
			{
				// Modality terms go to applyModalityTerm with the model's modality list and are
				// not kept.
				applyModalityTerm(term, model.modalities);
			} else
			{
				if (attributeName.equals(StudyOperandLookup.SERIES_DESCRIPTION_OPERAND))
				{
					if (descriptionTerm != null)
					{
						throw new SeriesMatchException("Multiple description terms not supported.");
					}
					descriptionTerm = term;
				} else
				{
					if (attributeName.equals("DatasetIndex"))
					{
						if (datasetIndexTerm != null)
						{
							throw new SeriesMatchException("Multiple dataset index terms not supported.");
						}
						datasetIndexTerm = term;
					} else
					{
						// Any attribute other than modality, description or DatasetIndex is
						// rejected, and reloadMatch turns that into an IllegalStateException.
						throw new SeriesMatchException("Unsupported term in series match: " + term);
					}
				}
			}
		}
		// Missing terms get the same defaults as resetFields: a contains-all description of "" and
		// dataset index "0". Terms that were found are passed to applyTerm.
		if (descriptionTerm == null)
		{
			descriptionTerm = new Term(StudyOperandLookup.SERIES_DESCRIPTION_OPERAND, Operator.CONTAINSALL, "");
		} else
		{
			applyTerm(descriptionTerm);
		}
		if (datasetIndexTerm == null)
		{
			datasetIndexTerm = new Term("DatasetIndex", Operator.EQUALS, "0");
		} else
		{
			applyTerm(datasetIndexTerm);
		}
	}

	public final void setEditState(SeriesMatchEditState state)
	{
		// Runs before editState is replaced, so pending edits are saved into the outgoing state.
		initComponents();
		editState = state;
		// Selecting the new name fires DESELECTED for the old one. With notifications off, that
		// event only records previousName.
		notifyListeners = false;
		matchNameBox.setSelectedItem(editState.getMatch().getName());
		notifyListeners = true;
		layoutPanel();
	}

	private void setEditingLocked(boolean isViewEntireStudy)
	{
		matchNameBox.setEditable(!isViewEntireStudy);
		matchEditor.setEnabled(!isViewEntireStudy);
		datasetLabel.setEnabled(!isViewEntireStudy);
		datasetIndexField.setEnabled(!isViewEntireStudy);
	}

	public final void itemStateChanged(ItemEvent event)
	{
		if (event.getSource() == matchNameBox)
			onMatchNameChanged(event);
		else if (event.getSource() == priorStudyBox)
			onPriorStudyChanged(event);
		else
			DebugLog.error("Unexpected itemStateChanged event, from " + event.getSource());
	}

	private void onPriorStudyChanged(ItemEvent event)
	{
		String selectedName = (String) matchNameBox.getSelectedItem();
		// The prior-study flag is stored in the model under the name currently shown in the combo.
		model.setPriorStudy(selectedName, event.getStateChange() == ItemEvent.SELECTED);
	}

	private void onMatchNameChanged(ItemEvent event)
	{
		String matchName = (String) event.getItem();
		// The name being left is saved. Any other state is handled as a selection.
		if (event.getStateChange() == ItemEvent.DESELECTED)
		{
			// Swing sends DESELECTED for the old item before SELECTED for the new one, so
			// previousName is ready when selectMatchName runs.
			storePendingName(matchName);
		} else
		{
			selectMatchName(matchName);
		}
	}

	private void selectMatchName(String name)
	{
		// resetFields or loadMatch below settles the lock state. Only an unresolved name leaves
		// this setting in place.
		setEditingLocked(name != SeriesMatchModel.ALL_SERIES_MATCH.getName());
		if (name == "")
		{
			resetFields();
			return;
		}
		NamedMatch match;
		if ((match = model.findMatch(name)) == null)
		{
			// an unknown name is either a new match or a rename of the previous one
			if (previousName == "")
			{
				// With no previous name, the typed text becomes a new match added to both the
				// model and the combo.
				match = new NamedMatch(name);
				model.addMatch(match);
				matchNameBox.addItem(name);
			} else
			{
				// Otherwise the name just left is renamed in the model and replaced in place in
				// the combo.
				model.renameMatch(previousName, name);
				replaceItem(matchNameBox, previousName, name);
				match = model.findMatch(name);
			}
		}
		if (match == null)
		{
			String operation = previousName == "" ? "create" : "rename";

			DebugLog.error("Confused editor state: " + operation + " failed?");
			return;
		}
		// Set before loadMatch, because loadMatch reads the current match through editState.
		editState.matchName = name;
		loadMatch(match);
		model.selectMatch(match, name);
	}

	private void storePendingName(String text)
	{
		previousName = text;
		if (notifyListeners)
		{
			applyMatchName(text);
			return;
		}
	}

	private static void replaceItem(JComboBox comboBox, Object oldItem, Object newItem)
	{
		// Each equal item is replaced at its own index, so the list order and the item count stay
		// the same.
		for (int i = 0; i < comboBox.getItemCount(); i++)
		{
			if (comboBox.getItemAt(i).equals(oldItem))
			{
				comboBox.removeItemAt(i);
				comboBox.insertItemAt(newItem, i);
			}
		}
	}
}
