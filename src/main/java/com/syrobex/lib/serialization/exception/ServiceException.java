/*
 * Root checked exception that the library's other exception types extend.
 */
package com.syrobex.lib.serialization.exception;

public class ServiceException extends Exception {
  public ServiceException() {
    super();
  }

  public ServiceException(ServiceException ex) {
    super(ex.getMessage());
  }

  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(Throwable cause) {
    // The cause is kept only as text appended to this message.
    super("Unexpected Service Error caused by: " + cause);
  }
}
