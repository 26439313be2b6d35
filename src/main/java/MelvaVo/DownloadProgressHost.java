/*
 * Supplies a ProgressMeter for each URL and can be dismissed as a whole.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import java.net.URL;

public interface DownloadProgressHost
{

    public abstract ProgressMeter getProgressMeter(URL url);

    public abstract void dismiss();
}
