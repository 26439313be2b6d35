/*
 * Declares one operation that loads studies with filters for a viewer window, returning a
 * Cancellable.
 */
package MelvaVo;

import SoldeRo.View.LoadRequestType;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.List;

public interface LoadRequestFactory {

  Cancellable load(
      ViewerWindow window,
      LoadRequestType requestType,
      List studies,
      List filters );

}
