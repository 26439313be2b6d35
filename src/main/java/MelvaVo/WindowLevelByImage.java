package MelvaVo;

import SolneRix.ImageId;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * Defines an interface for extracting a WindowLevel object based on an image.
 */
public interface WindowLevelByImage 
{

    /** Get a window level by image. */
    WindowLevel windowLevelOf(ImageId image);
}
