package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * Defines an interface for extracting a WindowLevel object using a String name
 */
public interface WindowLevelByName 
{

    /** Get a window level by name. */
    WindowLevel windowLevelNamed(String name);
}
