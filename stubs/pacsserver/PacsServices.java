/*
 * The teaching file, roaming profile and upload services of the PACS web server stand-in
 * (/TeachingFile/Services, /RoamingProfiles/Services, /SelvaZa/upload).
 */
package pacsserver;

public class PacsServices {

    public static void register(com.sun.net.httpserver.HttpServer server, java.io.File dicomFolder) {
    }
}
