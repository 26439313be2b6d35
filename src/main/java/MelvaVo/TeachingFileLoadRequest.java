/*
 * A load-request event for a teaching case that also carries a list of cases and a multi-case
 * flag. createLoader decides what gets loaded. A single-case request yields
 * PredicateProvider.TRUE_PROVIDER, and a multi-case request yields a TeachingCaseSeriesFilter
 * built from the case and the list.
 */
package MelvaVo;

import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.Window;
import java.util.List;

public class TeachingFileLoadRequest extends LoadRequestEvent
{
   public final TeachingCase teachingCase;
   /**
    * Read only by createLoader, and only when multiCase is true.
    */
   private final List cases;
   public final boolean multiCase;

   public TeachingFileLoadRequest(Window sourceWindow, TeachingCase teachingCase,
	       List cases, LoadRequestType loadRequestType, boolean multiCase)
   {
      super(sourceWindow, loadRequestType);
      this.teachingCase = teachingCase;
      this.cases = cases;
      this.multiCase = multiCase;
   }

   public final TeachingCase getTeachingCase()
   {
      return teachingCase;
   }

   public final boolean isMultiCase()
   {
      return multiCase;
   }

   public final PredicateProvider createLoader()
   {
      if (!multiCase)
      {
         return PredicateProvider.TRUE_PROVIDER;
      }
      return new TeachingCaseSeriesFilter(teachingCase, cases);
   }
}
