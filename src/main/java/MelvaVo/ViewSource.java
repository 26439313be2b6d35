package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Color;
import java.util.List;

/**
 * Read-only view of the text overlay's settings: its owner, styles, colours and the per-modality
 * annotation lists of three corners.
 */
public interface ViewSource
{
    public Counter getOwner();
    public boolean isVisibleFor(Modality modality);
    public int getDateStyle();
    public int getTimeStyle();
    public int getFontStyle();
    public int getFontSize();
    public Color getForegroundColor();
    public Color getLabelColor();
    public boolean isShowProgressArc();
    public List getTopLeftAnnotations(Modality modality);
    public List getTopRightAnnotations(Modality modality);
    public List getBottomRightAnnotations(Modality modality);
}
