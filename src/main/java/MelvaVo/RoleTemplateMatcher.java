/*
 * Chooses a roaming template by role: templates are walked in TemplateSorter's order, and the
 * first one whose "role" attribute is among the configured roles is returned, or null when none
 * matches.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RoleTemplateMatcher implements RoamingTemplateResolver {
	
	private List roles;
	
	public RoleTemplateMatcher(List roles) {
		// Copies the list so later changes to the caller's list don't affect matching.
		this.roles = new ArrayList(roles);
	}

	public final RoamingTemplateIdentifier resolve(RoamingTemplateAttributes attrs) {
		
		final List sorted = TemplateSorter.sortTemplates(attrs.getTemplateIdentifiers());
		final Iterator it = sorted.iterator();
		while (it.hasNext()) {
			final RoamingTemplateIdentifier id = (RoamingTemplateIdentifier) it.next();
			final String role = attrs.getAttribute(id, "role");
			if (role != null) {
				if (roles.contains(role)) {
					return id;
				}
			}
		}
		return null;
	}
}
