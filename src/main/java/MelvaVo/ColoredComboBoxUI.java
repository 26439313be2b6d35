package MelvaVo;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look for boxes drawn over the dark image area: the box keeps the colours set on it,
 * and its arrow button is drawn in them too.
 */
public final class ColoredComboBoxUI extends BasicComboBoxUI
{
    protected JButton createArrowButton()
    {
        // The colours are read once, when the button is created. Set them on the box before
        // installing this UI.
        Color background = comboBox.getBackground();
        Color foreground = comboBox.getForeground();
        // The arrow is painted in the dark-shadow colour, which is the box's foreground here;
        // every other part is in the background colour.
        JButton button = new BasicArrowButton(BasicArrowButton.SOUTH, background, background, foreground, background);
        button.setName("ComboBox.arrowButton");
        return button;
    }
}
