/*
 * Draws each action in a combo-box list as a left-aligned label showing the action's comment text
 * and an icon looked up by its keyword. Each call builds a new JLabel, and the selected and
 * focused states are not shown.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

@SuppressWarnings({"ClassTooDeepInInheritanceTree", "InnerClassFieldHidesOuterClassField"})
public final class ActionChoiceRenderer implements ListCellRenderer {

    private ProMedicusSettingsDialog owner;

    private ActionChoiceRenderer(ProMedicusSettingsDialog owner) {
    }

    // Shows the action's comment as text with an icon loaded by its keyword, left aligned.
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                        boolean cellHasFocus) {
        // The value must be a PromedicusAction; it is read through its ProtocolEntry type for the
        // comment and keyword fields.
        ProtocolEntry entry = (PromedicusAction) value;
        return new JLabel(entry.comment, IconLoader.loadIcon(entry.keyword), SwingConstants.LEFT);
    }

    // The arg parameter only gives this public signature its distinct type; the call goes through
    // to the private constructor.
    public ActionChoiceRenderer(ProMedicusSettingsDialog dialog, ActionChoiceRendererArg arg) {
        this(dialog);
    }


}
