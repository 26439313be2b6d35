/*
 * A contract for objects that may carry a teaching case, with a check for whether one is present.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;

public interface TeachingCaseHolder {
    TeachingCase getTeachingCase();

    boolean hasTeachingCase();
}
