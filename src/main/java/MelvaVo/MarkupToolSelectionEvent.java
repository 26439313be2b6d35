/*
 * Event fired for a markup annotation tool in an image view. The view is the event source, and the
 * event carries the tool and a flag for whether this is the completion notice.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class MarkupToolSelectionEvent extends EventObject
{
	public final Annotation markupTool;
	public final boolean completed;

	public MarkupToolSelectionEvent(ImageView imageView, Annotation markupTool, boolean completed)
	{
		super(imageView);
		this.markupTool = markupTool;
		this.completed = completed;
	}

	public ImageView getImageView()
	{
		// The cast holds because the constructor only accepts an ImageView as source.
		return (ImageView) getSource();
	}

	public Annotation getMarkupTool()
	{
		return markupTool;
	}

	public boolean isCompletionEvent()
	{
		return completed;
	}

	public String toString()
	{
		return "MarkupToolSelectionEvent[source = " + getSource() + ", markup tool = " + markupTool + ", completion event = " + completed + "]";
	}
}
