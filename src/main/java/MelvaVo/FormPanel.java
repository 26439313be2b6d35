/*
 * Base for form pages that lay out rows in a GridBagLayout with two columns: labels in the first,
 * value widgets in the second. Every add method takes the next grid row from the shared row
 * counter, so rows appear in the order they are added. Label cells get no horizontal weight and
 * value cells get weight 1, so spare width goes to the values. Full-width, boxed and glue rows
 * span all columns. Subclasses hook onInitialize, run once on the first showPanel, and onCleanup,
 * run on each hidePanel after that.
 */
package MelvaVo;

import GuiUtilities.Util.LabeledSeparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class FormPanel extends JPanel implements ViewerComponent

{

	/**
	 * Set on the first showPanel and never cleared here, so onInitialize runs at most once per
	 * instance.
	 */
	public boolean initialized;

	public GridBagLayout layout;

	/**
	 * Next free grid row; each add method uses it and then increments it by one.
	 */
	public int row;

	public String title;

	public ModalityToolConfig page;

	/**
	 * Stored and reported only; showPanel and hidePanel neither read nor change it.
	 */
	public boolean active = false;

	public FormPanel(String name, ModalityToolConfig page) {
		title = name;
		this.page = page;
		setLayout(layout = new GridBagLayout());
		setBorder(new EmptyBorder(8, 8, 8, 8));
	}

	/**
	 * Overrides Component.getName to return the form title given to the constructor.
	 */
	public String getName()

	{
		return title;
	}

	public final ModalityToolConfig getPage()

	{
		return page;
	}

	public void onInitialize()

	{
	}

	public void onCleanup()

	{
	}

	public boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final Component getComponent() {
		return this;
	}

	public final void showPanel()

	{
		if (!initialized) {
			initialized = true;
			onInitialize();
		}
	}

	public final void hidePanel()

	{
		// Skipped before the first showPanel, then runs on every hide, so onCleanup must tolerate
		// repeated calls.
		if (initialized)
			onCleanup();
	}

	public final void addLabeledWithTip(String desc, Component c,
			String hint)

	{
		JLabel l = new JLabel(desc);
		// The 12-pixel right border keeps the label text clear of its value widget.
		l.setBorder(new EmptyBorder(0, 0, 0, 12));
		l.setToolTipText(hint);
		addRowFilledWithTip(l, c, GridBagConstraints.BOTH, hint);
	}

	public final void addLabeled(String desc, Component c)

	{
		addLabeledWithTip(desc, c, null);
	}

	public final void addLabeledRowWithTip(String desc, Component c,
			int fill, String hint)

	{
		JLabel l = new JLabel(desc);
		l.setToolTipText(hint);
		l.setBorder(new EmptyBorder(0, 0, 0, 12));
		addRowFilledWithTip(l, c, fill, hint);
	}

	public final void addLabeledRow(String desc, Component c, int fill)

	{
		addLabeledRowWithTip(desc, c, fill, null);
	}

	public final void addRowWithTip(Component label, Component valueWidget,
			String hint)

	{
		addRowFilledWithTip(label, valueWidget, GridBagConstraints.BOTH,
				hint);
	}

	public final void addRow(Component l, Component c)

	{
		addRowFilledWithTip(l, c, GridBagConstraints.BOTH, null);
	}

	public final void addRowFilledWithTip(Component label,
			Component valueWidget, int fill, String hint)

	{
		GridBagConstraints g = new GridBagConstraints();
		// The label keeps the default RELATIVE gridx, which on a fresh row places it in column 0.
		g.gridy = row++;
		g.gridheight = 1;
		g.gridwidth = 1;
		g.weightx = 0;
		g.insets = new Insets(1, 0, 1, 0);
		// The label always fills its cell; the caller's fill applies only to the value widget,
		// below.
		g.fill = GridBagConstraints.BOTH;
		// GridBagLayout copies the constraints it is given, so the same object can be changed and
		// reused for the value widget.
		layout.setConstraints(label, g);
		if (label instanceof JComponent)
			((JComponent) label).setToolTipText(hint);
		add(label);
		g.fill = fill;
		g.gridx = 1;
		// Weight 1 here against 0 for the label means all extra width goes to the value column.
		g.weightx = 1.0;
		layout.setConstraints(valueWidget, g);
		add(valueWidget);
	}

	public final void addRowFilled(Component l, Component c, int fill)

	{
		addRowFilledWithTip(l, c, fill, null);
	}

	public final void addFullWidthWithTip(Component c, String tip)

	{
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = row++;
		g.gridheight = 1;
		g.gridwidth = GridBagConstraints.REMAINDER;
		// NONE with a WEST anchor keeps the component at its preferred size at the left, even
		// though it spans every column.
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		g.weightx = 1.0;
		g.insets = new Insets(1, 0, 1, 0);
		layout.setConstraints(c, g);
		if (c instanceof JComponent)
			((JComponent) c).setToolTipText(tip);
		add(c);
	}

	public final void addFullWidth(Component c)

	{
		addFullWidthWithTip(c, null);
	}

	public final void addSeparator(String name)

	{
		// The 6-pixel gap goes in only when rows already exist, so a separator on the first row
		// sits flush at the top.
		if (row != 0)
			addFullWidth(Box.createVerticalStrut(6));
		addBoxedRow(new LabeledSeparator(name));
	}

	public final void addBoxedRow(Component c)

	{
		Box centre = new Box(BoxLayout.X_AXIS);
		centre.add(c);
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = row++;
		g.gridheight = 1;
		g.gridwidth = GridBagConstraints.REMAINDER;
		// The horizontal Box wrapper fills the whole row, so the separator or other component can
		// stretch across both columns.
		g.fill = GridBagConstraints.BOTH;
		g.anchor = GridBagConstraints.WEST;
		g.weightx = 1.0;
		g.insets = new Insets(1, 0, 1, 0);
		layout.setConstraints(centre, g);
		add(centre);
	}

	public final void addVerticalGlue()

	{
		Component glue = Box.createVerticalGlue();
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = row++;
		// A REMAINDER height makes the glue the last item in its column, and its vertical weight
		// takes up leftover height so the rows above stay at the top.
		g.gridheight = GridBagConstraints.REMAINDER;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.BOTH;
		g.anchor = GridBagConstraints.WEST;
		g.weightx = 1.0;
		g.weighty = 1.0;
		layout.setConstraints(glue, g);
		add(glue);
	}

	public final void setEnabledRecursive(Container c, boolean enabled) {
		// Components implementing Enableable2 are told once through applyEnabled and their
		// children are not visited. Other components are set directly, and if they are containers
		// the walk continues into their children. For example, a plain JPanel holding a text field
		// disables both.
		Component[] kids = c.getComponents();
		for (int i = 0; i < kids.length; i++) {
			if (kids[i] instanceof Enableable2)
				((Enableable2) kids[i]).applyEnabled(enabled);
			else
				kids[i].setEnabled(enabled);
			if (kids[i] instanceof Container
					&& !(kids[i] instanceof Enableable2))
				setEnabledRecursive((Container) kids[i], enabled);
		}
	}

	public void setPanelEnabled(boolean enabled)

	{
		setEnabledRecursive(this, enabled);
	}
}
