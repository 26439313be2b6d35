/*
 * Part of the PACS web server stand-in (stubs/pacsserver), which stands in for the PACS web server
 * the viewer logs in to; that server is outside code that can't be had. This file registers the
 * teaching file and roaming profile Burlap services and the DICOM upload servlet.
 */
package pacsserver;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.roamingprofiles.RoamingProfileProtocol2;
import com.syrobex.teachingfile.TeachingFileProtocol2;

import java.io.File;

/**
 * The services of the stand-in that keep state of their own: teaching cases and collections,
 * roaming profiles (in memory) and uploaded DICOM objects (files in the DICOM folder).
 */
public final class PacsServices {

    private PacsServices() {
    }

    public static void register(com.sun.net.httpserver.HttpServer server, java.io.File dicomFolder) {
        TeachingFileService teachingFiles = new TeachingFileService(dicomFolder);
        server.createContext("/TeachingFile/Services", new BurlapServiceHandler(teachingFiles,
                new com.syrobex.lib.serialization.protocol.Protocol[] { TeachingFileProtocol2.getInstance() }));
        server.createContext("/RoamingProfiles/Services", new BurlapServiceHandler(new RoamingProfileService(),
                new com.syrobex.lib.serialization.protocol.Protocol[] { RoamingProfileProtocol2.getInstance() }));
        server.createContext("/SelvaZa/upload", new UploadService(dicomFolder, teachingFiles));
    }
}
