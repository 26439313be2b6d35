package MelvaVo;

/**
 * Interface to verify that a connection can be made to a host and port using the 
 * specified ssl setting.
 */
public interface ConnectionVerifier {

   /**
    * Attempt to contact the specified host on the specified port using the specified ssl setting.
    * 
    * @param host destination host name
    * @param port destination port
    * @param doSSL set to true if SSL should be used.
    * @return true if the host can be contacted, false otherwise
    */
   public boolean verify(final String host, final int port, final boolean doSSL);

}
