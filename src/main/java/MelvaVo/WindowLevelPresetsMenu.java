/*
 * Fills a popup menu with window/level choices for the image selected in the viewer, rebuilding it
 * each time it is shown. Items come in a fixed order: the description's own preset when present,
 * the DICOM value, the series presets and a full-range entry, then custom presets for the modality
 * and per instance, then a separator and an Invert entry. Each item runs a WindowLevelPresetAction
 * on the viewer, and the item equal to the current window/level gets a shortcut key.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Popup menu listing the window/level presets of the selected image.
 */
public final class WindowLevelPresetsMenu extends JPopupMenu
{
	private BaseViewerFrame viewer;

	public WindowLevelPresetsMenu(BaseViewerFrame viewer)
	{
		super("Window Level Presets");
		this.viewer = viewer;
		rebuildMenu();
	}

	/**
	 * Appends the bracketed window/level text when defined, takes a shortcut label from a positive
	 * preset index, and disables the item when the preset has no window/level.
	 */
	private ToolMenuItem createPresetMenuItem(String label, boolean defined,
		WindowLevelPreset preset)
	{
		if (defined)
		{
			label += " [" + preset.windowLevel.getUiString() + "]";
		}

		String shortcutKey = "";
		if (preset.index > 0)
		{
			shortcutKey = KeyEvent.getKeyText(preset.index);
		}

		ToolMenuItem item = new ToolMenuItem(
			"WINDOW-LEVEL-PRESETS",
			MenuStrings.fromLabel(shortcutKey),
			label,
			IconLoader.loadIcon("windowlevel.png"),
			0,
			new WindowLevelPresetAction(viewer, preset));
		item.setEnabled(defined);
		return item;
	}

	// The preset matching the current window/level gets the key code 113 (F2) as shortcut
	private ToolMenuItem createItemForPreset(WindowLevelPreset preset,
		WindowLevel current)
	{
		String displayName = preset.label;
		if (current.equals(preset.windowLevel))
		{
			// The copy keeps label and window/level but carries the shortcut index, and the item's
			// action receives this copy.
			preset = new WindowLevelPreset(113, preset.label, preset.windowLevel);
		}
		// displayName was taken before the swap; a preset with no window/level yields a disabled
		// item.
		return createPresetMenuItem(displayName, (preset.windowLevel != null), preset);
	}

	private void rebuildMenu()
	{
		ViewingArea imageArea = viewer.imageArea;
		// Without an image area the menu keeps its previous items.
		if (imageArea == null)
		{
			return;
		}

		DatasetItem cell = imageArea.getSelectedCell();
		SeriesView loader = cell.loader;
		SeriesViewDescription desc = cell.context;
		ViewportModel viewport = loader.getSelectedView().getDisplayState();
		DatasetSeries inst = viewport.getSeries();
		ImageId id = viewport.getImageId();

		// Old items are removed before new ones are added, so repeated shows do not pile up
		// entries.
		removeAll();
		setBorder(BorderFactory.createTitledBorder(getLabel()));
		// Server-backed series report their own window/level; others resolve it from the view
		// description.
		WindowLevel current = inst.isServerBacked() ? inst.getWindowLevel(id) : WindowLevels.resolveWindowLevel(desc, inst, id);
		WindowLevelPreset preset = findCurrentPreset(desc);
		if (preset != null)
		{
			add(this.createItemForPreset(preset, current));
		}

		add(this.createItemForPreset(
			new WindowLevelPreset("DICOM", inst.getWindowLevel(id)), current));

		WindowLevelPreset[] presets = inst.getWindowLevelPresets(id);
		for (int i = 0; i < presets.length; i++)
		{
			add(this.createItemForPreset(presets[i], current));
		}

		add(this.createItemForPreset(
			new WindowLevelPreset("Full Range",
				inst.getDefaultWindowLevel(id)), current));

		// Custom Windows
		Modality modality = viewer.imageArea.getSelectedSeriesView().getSelectedView().getDataset().getModality();
		addCustomPresets(viewer.session.preferenceStore.forModality(modality).getWindowLevel());

		// Custom Windows per instance
		List raw = desc.getWindowLevelPresets();
		if (raw != null && raw.size() > 0)
		{
			// Custom presets have a negative index
			WindowLevelPreset ivPreset = (WindowLevelPreset)raw.get(0);
			// When the first entry's index is zero or positive, none of the description's presets
			// are added here.
			if (ivPreset.index < 0)
			{
				addCustomPresets(desc);
			}
		}
		addSeparator();

		add(new ToolMenuItem("INVERT",
			MenuStrings.CTRL_I, "Invert", IconLoader.loadIcon("invert.png"), 0,
			new InvertColorsAction(viewer)));
	}

	private void addCustomPresets(SeriesViewDescription m_desc) {
        List customs = m_desc.getWindowLevelPresets();
		// A separator is added only when there is at least one entry; entries with a null or empty
		// label are skipped, and the rest are added as enabled items.
		if (customs.size() > 0)
		{
			addSeparator();
		}

		Iterator iter = customs.iterator();
		while (iter.hasNext())
		{
			WindowLevelPreset customPreset = (WindowLevelPreset)iter.next();
			String customLabel = customPreset.label;
			if (customLabel != null && !customLabel.equals(""))
			{
				add(this.createPresetMenuItem(customLabel, true, customPreset));
			}
		}
	}

	/**
	 * Returns the description's preset only when no window/level setting is stored; otherwise
	 * null, and rebuildMenu adds no item for it.
	 */
	private static WindowLevelPreset findCurrentPreset(SeriesViewDescription desc)
	{
		if (desc.getWindowLevelSetting() != null)
		{
			return null;
		}
		else
		{
			return desc.getWindowLevel();
		}
	}

	public final void show(Component invoker, int x, int y)
	{
		// Rebuilding here makes the menu reflect the selection at the moment it opens.
		rebuildMenu();
		repaint();
		super.show(invoker, x, y);
	}
}
