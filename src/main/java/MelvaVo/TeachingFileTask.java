package MelvaVo;

import GuiUtilities.Worker.Worker;

import com.syrobex.lib.burlap.client.BurlapServiceFactory;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.teachingfile.TeachingFileProtocol1;
import com.syrobex.teachingfile.TeachingFileProtocol2;
import com.syrobex.teachingfile.TeachingFileServices;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable implementation of the {@linkplain Worker asynchronous task} interface
 * to connect to a
 * {@linkplain TeachingFileServices teaching file server}
 * and perform an operation in the background.
 */
public abstract class TeachingFileTask implements Worker {

   /** The session settings for the teaching file server connection. */
   private ViewerSession settings;

   /**
    * @param settings the session settings for the teaching file server connection.
    */
   public TeachingFileTask(final ViewerSession settings) {
      this.settings = settings;
   }

   /**
    * Establishes a connection to the teaching file server and calls the server-specific
    * {@link #execute(TeachingFileServices)} method
    * to fulfill the request.
    *
    * @return the result of the server request.
    * @throws Exception in case of service errors.
    */
   public Object call()
         throws Exception {
      // Protocol handlers are tried in list order, so version 2 is listed ahead of version 1 as
      // the preferred protocol.
      BurlapServiceFactory factory = BurlapServiceFactory.getInstance();
      List protocolHandlers = new ArrayList();
      protocolHandlers.add(TeachingFileProtocol2.getInstance());
      protocolHandlers.add(TeachingFileProtocol1.getInstance());

      // A new proxy is built on every call, so each task connects with the session's current
      // server URL, user name and session id.
      TeachingFileServices service = (TeachingFileServices)factory.createService(
                                     settings.serverUrl.toString(),
                                     "/TeachingFile/Services",
                                     settings.username,
                                     settings.sessionId,
                                     protocolHandlers
                                 ).createProxy();

      // Any exception from connecting or from the subclass propagates to the caller;
      // errorMessageFor can turn it into a user-facing message.
      return execute(service);
   }

   /**
    * Implemented by subclasses to perform the desired operation on the teaching file server.
    *
    * @param service the teaching file server service stub.
    * @return the operation's result.
    * @throws Exception in case of service errors.
    */
   public abstract Object execute(TeachingFileServices service)
         throws Exception;

   /**
    * Translates exceptions thrown during the execution of this task into user-friendly error messages.
    *
    * @param exception        the exception thrown by {@link #call()}.
    * @param defaultErrorMsg  the error message to return if the exception is not one of the known
    *                         user errors.
    * @return an error message suitable for display in a dialog box.
    */
   public static String errorMessageFor(Exception exception, String defaultErrorMsg) {
      String errorMessage = null;
      // These two exception types carry messages meant for the user, so their text is shown
      // unchanged.
      if ((exception instanceof UnsupportedProtocolException) || (exception instanceof AuthorizationException)) {
         errorMessage = exception.getMessage();
      }
      else if (exception instanceof CommunicationException) {
         errorMessage = "Unable to connect to teaching file server.";
      }
      else if (exception instanceof ServiceException) {
         errorMessage = "Teaching file server error fulfilling request.";
      }

      // A null errorMessage means the exception was not one of the known kinds, so the caller's
      // default text is used.
      return (errorMessage != null) ? errorMessage : defaultErrorMsg;
   }
}
