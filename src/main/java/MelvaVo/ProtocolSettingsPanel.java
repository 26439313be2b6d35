package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;
import GuiUtilities.Util.GuiUtilities;
import com.syrobex.lib.dicomtools.Modality;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;

/**
 * Panel with a titled border that edits the series matches of a layout protocol.
 */
public abstract class ProtocolSettingsPanel extends JPanel
{
	public final SeriesMatchModel model;
	public final LayoutProtocol protocol;

	public ProtocolSettingsPanel(String title, SeriesMatchModel model, LayoutProtocol protocol)
	{
		this.model = model;
		this.protocol = protocol;
		setBorder(GuiUtilities.getTitledBorder(title, TitledToolPanel.BORDER_STYLE));
	}

	public abstract void refreshContents();
	public abstract void layoutPanel();
	public abstract void initComponents();

	/**
	 * Checks a term read from a series match: its operator must be one the editor offers.
	 */
	protected void applyTerm(Term term) throws SeriesMatchException
	{
		try
		{
			TermChecks.checkOperator(term);
		} catch (InvalidTermException e)
		{
			// Only the message is carried over into the new exception.
			throw new SeriesMatchException(e.getMessage());
		}
	}

	/**
	 * Checks a modality term of a series match: EQUALS and one of the protocol's modalities.
	 */
	protected void applyModalityTerm(Term term, List modalities) throws SeriesMatchException
	{
		// Checked before the list, so a wrong operator fails even when the value would match.
		if (term.getOperator() != Operator.EQUALS)
		{
			throw new SeriesMatchException("Modality check should use operator EQUALS, got: " + term.getOperator());
		}
		for (Iterator it = modalities.iterator(); it.hasNext();)
		{
			Object modality = it.next();
			// Entries may be Modality objects or plain values; both are compared by their string
			// form with the term's value.
			String name = modality instanceof Modality ? ((Modality) modality).getModalityString() : String.valueOf(modality);
			if (name.equals(term.getValue()))
			{
				// The first match accepts the term.
				return;
			}
		}
		// An empty list always ends here.
		throw new SeriesMatchException("Modality " + term.getValue() + " is not one of the protocol's " + modalities);
	}
}
