/*
 * Sorts a Set of RoamingTemplateIdentifier objects into a new List ordered by template name,
 * ignoring case, through the shared comparator below.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Sort a bunch of Templates by Name.
 */

public final
class TemplateSorter
{
    public static final Comparator TEMPLATE_NAME_COMPARATOR = new Comparator()
    {
        // Elements that are not RoamingTemplateIdentifier throw ClassCastException; names
        // differing only in case, such as "CT" and "ct", compare as equal.
        public final int compare( final Object o1, final Object o2 )
        {
            RoamingTemplateIdentifier t1 = (RoamingTemplateIdentifier)o1;
            RoamingTemplateIdentifier t2 = (RoamingTemplateIdentifier)o2;

            return String.CASE_INSENSITIVE_ORDER.compare( t1.getTemplateName(), t2.getTemplateName() );
        }
    };

    public static List sortTemplates( final Set templateSet )
    {
        List list = new ArrayList( templateSet );

        Collections.sort( list, TEMPLATE_NAME_COMPARATOR );

        return list;

    } // end of sortTemplates()

} // end of TemplateSorter class
