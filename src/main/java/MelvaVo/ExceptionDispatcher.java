/*
 * Sends exceptions reported through a RebroadcastDispatcher to a viewer session. A single instance
 * is created eagerly and registers itself as its own exception handler. Each report then goes to
 * the exception handler of the first session in the registry's copy of viewers, and to DebugLog
 * when there is no session. Off-screen image errors are dropped before any of this happens.
 */
package MelvaVo;

import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.Event.RebroadcastDispatcher;

import java.util.EventObject;
import java.util.List;

public final class ExceptionDispatcher extends RebroadcastDispatcher implements ExceptionHandler
{
   private static final ExceptionDispatcher instance;

   private ExceptionDispatcher()
   {
      // Because of this registration, exceptions the dispatcher catches come back through
      // handleException below.
      setExceptionHandler(this);
   }

   public static ExceptionDispatcher getInstance()
   {
      return instance;
   }

   public final void handleException(EventObject object, String message, Throwable throwable, Exception exception)
   {
      // ignore off screen image load errors
      if (ExceptionReporter.isOffScreenImageError(throwable))
      {
         return;
      }

      final List viewerSessions = ViewerRegistry.getInstance().copyViewers();
      ViewerSession session = null;
      // An empty list leaves session null, and the report is then written to DebugLog.
      if (viewerSessions.size() > 0)
      {
         session = (ViewerSession) viewerSessions.get(0);
      }
      if (session != null)
      {
         session.exceptionHandler.handleException(object, message, throwable, exception);
      }
      else
      {
         DebugLog.exception(message, throwable);
      }
   }

   static
   {
      instance = new ExceptionDispatcher();
   }
}
