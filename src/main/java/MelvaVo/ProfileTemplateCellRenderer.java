/*
 * Pairs a profile with an optional roaming template as a list entry that carries its own selection
 * flag. It renders such entries by passing them to a shared ProfileListCellRenderer. equals and
 * hashCode use only the two identifiers, so neither the flag nor the renderer affects lookups in
 * sets or maps.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ProfileTemplateCellRenderer
 * <p/>
 * List entry pairing a profile with a roaming template; also renders such entries.
 */
public final class ProfileTemplateCellRenderer implements ListCellRenderer {
	// fields
	public static final ProfileListCellRenderer DEFAULT_RENDERER = new ProfileListCellRenderer();

	public final ProfileIdentifier profileIdentifier;
	public final RoamingTemplateIdentifier templateIdentifier;
	private final ProfileListCellRenderer renderer;

	/**
	 * The entry's own selection; it plays no part in equals or hashCode.
	 */
	public boolean selected = false;

	public ProfileTemplateCellRenderer(final ProfileIdentifier profileIdentifier, final RoamingTemplateIdentifier templateIdentifier) {
		this(profileIdentifier, templateIdentifier, DEFAULT_RENDERER);
	}

	private ProfileTemplateCellRenderer(final ProfileIdentifier profileIdentifier, final RoamingTemplateIdentifier templateIdentifier,
			final ProfileListCellRenderer renderer) {
		this.profileIdentifier = profileIdentifier;
		this.templateIdentifier = templateIdentifier;
		this.renderer = renderer;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final ProfileIdentifier getProfileIdentifier() {
		return profileIdentifier;
	}

	public final RoamingTemplateIdentifier getTemplateIdentifier() {
		return templateIdentifier;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The value is cast to this type, so the list must hold only these entries. Swing's
		// isSelected flag is passed on, but the index and focus flag are not.
		final ProfileTemplateCellRenderer pt = (ProfileTemplateCellRenderer) value;
		return renderer.getListCellRendererComponent(list, pt, isSelected);
	}

	public final boolean isTemplateMatch() {
		// False when there is no template. Otherwise it is true only when the profile name equals
		// the template name exactly, and the profile must be non-null.
		return (templateIdentifier != null) && (profileIdentifier.getProfileName().equals(templateIdentifier.getTemplateName()));
	}

	public final int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// The standard 31-based combination; a null identifier adds 0, which matches how equals
		// treats null.
		result = PRIME * result + ((profileIdentifier == null) ? 0 : profileIdentifier.hashCode());
		result = PRIME * result + ((templateIdentifier == null) ? 0 : templateIdentifier.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ProfileTemplateCellRenderer other = (ProfileTemplateCellRenderer) obj;
		if (profileIdentifier == null) {
			if (other.profileIdentifier != null)
				return false;
		} else if (!profileIdentifier.equals(other.profileIdentifier))
			return false;
		if (templateIdentifier == null) {
			if (other.templateIdentifier != null)
				return false;
		} else if (!templateIdentifier.equals(other.templateIdentifier))
			return false;
		return true;
	}

}
