/*
 * Operations a progress display exposes: numeric progress, messages, status text, hiding and
 * disposal.
 */
package MelvaVo;

import java.awt.Component;

public interface ProgressView {

	void setProgress(int i);
	void setMessage(String message);
	void dispose();
	void setStatus(String summary, String details);
	void hide();
	Component getComponent();
}
