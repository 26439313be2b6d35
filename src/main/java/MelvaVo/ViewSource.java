package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Color;
import java.util.List;

/**
 * Read-only view of a source's layout, colours, state and per-modality series, study and patient
 * lists.
 */
public interface ViewSource
{
    public int getRows();
    public Color getBackgroundColor();
    public boolean isVisible();
    public int getColumns();
    public int getIndex();
    public Counter getState();
    public Color getForegroundColor();
    public int getCount();
    public boolean isEnabled();
    public boolean isSupported(Modality modality);
    public List getSeriesForModality(Modality modality);
    public List getStudiesForModality(Modality modality);
    public List getPatientsForModality(Modality modality);
}
