package MelvaVo;

/**
 * Read-only accessors for host, port, user, password, title, locale, and secure and enabled flags.
 */
public interface ViewerInfo {
   boolean isSecure();
   String getHost();
   String getPort();
   String getUser();
   String getPassword();
   String getTitle();
   String getLocale();
   boolean isEnabled();
}
