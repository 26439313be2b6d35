/*
 * Read-only multi-line label attached to a measurement annotation, whose first line is shown
 * prefixed with the parent's result label; copying and setting a result index are refused because
 * the numbering belongs to the parent.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public final class MeasurementTextTool extends MultiLineTextTool
{
	private static final String MEASUREMENT_SEPARATOR = ") ";
	private final Annotation parentTool;

	public MeasurementTextTool(Annotation parentTool, Coordinate4D point)
	{
		super(point);
		this.parentTool = parentTool;
		setModified(true);
	}

	public MeasurementTextTool(Annotation parentTool, MeasurementTextTool copyNode)
	{
		super(copyNode.anchor, copyNode.copyTexts());
		this.parentTool = parentTool;
		setModified(true);
	}

	@Override
	public final Annotation copy()
	{
		throw new UnsupportedOperationException();
	}

	public final void setResultIndex(int textIndex)
	{
		throw new UnsupportedOperationException("MeasurementText uses the result index of its parent tool");
	}

	@Override
	public final boolean isEditable()
	{
		return false;
	}

	@Override
    public final String[] getTexts()
    {
	    if (!hasText())
	    {
	        return copyTexts();
	    }

	    if (hasText())
	    {
	    	String[] texts = copyTexts();
	        // With parent label "3" and first line "12 mm", the line shown becomes "3) 12 mm"; the
	        // stored texts stay unchanged because a copy is edited.
	        texts[0] = getParentResultText() + ") " + texts[0];
	        return texts;
	    }

	    return new String[] { getParentResultText() };
    }

	private String getParentResultText()
	{
		return parentTool.getResultLabel();
	}

	@Override
    public final void attach(ImageView view, boolean doEvents)
	{
        super.attach(view, doEvents);
    }

	@Override
    public final void detach()
    {
    	super.detach();
    }

	@Override
	public final void setTexts(String[] newLines)
	{
		// Input without any text is stored as a single empty line.
		if (MultiLineTextTool.containsText(newLines))
		{
	    	super.setTexts(newLines);
		}
		else
		{
			super.setTexts(new String[] {""});
		}
	}
}
