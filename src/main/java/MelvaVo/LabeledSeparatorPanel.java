/*
 * Builds a 400x150 preferred-size panel that stacks a heading label, a smaller description label
 * and a horizontal separator at its top, in north, center and south order.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class LabeledSeparatorPanel extends JPanel{

	public LabeledSeparatorPanel(String labelText, String mainText){
		
		this.setLayout(new BorderLayout(20, 20));
		
		this.setPreferredSize(new Dimension(400, 150));
		
		JPanel labeledSeparator = new JPanel(new BorderLayout(5, 5));
		
		JLabel label = new JLabel(labelText);
		labeledSeparator.add(label, BorderLayout.NORTH);
		
		JLabel mainLabel = new JLabel(mainText);
		
		Font labelFont = mainLabel.getFont();
		// Keeps the default label font family but forces a plain 10-point style.
		mainLabel.setFont(labelFont.deriveFont(Font.PLAIN, 10.0f));
		
		labeledSeparator.add(mainLabel, BorderLayout.CENTER);
		
		labeledSeparator.add(new JSeparator(), BorderLayout.SOUTH);
	 
		this.add(labeledSeparator, BorderLayout.NORTH);
    }
}
