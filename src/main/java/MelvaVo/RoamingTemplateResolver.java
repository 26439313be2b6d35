/*
 * A single lookup contract: given a set of roaming template attributes, an implementation returns
 * the matching template identifier.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

public interface RoamingTemplateResolver {
    RoamingTemplateIdentifier resolve(RoamingTemplateAttributes attributes);
}
