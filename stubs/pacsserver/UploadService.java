/*
 * Part of the PACS web server stand-in (stubs/pacsserver), which stands in for the PACS web server
 * the viewer logs in to; that server is outside code that can't be had. This file is the DICOM
 * upload servlet (/SelvaZa/upload).
 */
package pacsserver;

import com.archimed.dicom.DicomObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Takes a zip of DICOM objects (key image series, presentation states, teaching case images) and
 * stores each object as a file <SOP instance UID>.dcm in the DICOM folder, where searches and the
 * streaming stand-in find it. Answers 201 with the number stored, or 400 with a text/plain reason.
 */
final class UploadService implements HttpHandler {

    private final File mDicomFolder;
    private final TeachingFileService mTeachingFiles;

    UploadService(File dicomFolder, TeachingFileService teachingFiles) {
        mDicomFolder = dicomFolder;
        mTeachingFiles = teachingFiles;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            int stored = 0;
            String error = null;
            String user = BurlapServiceHandler.parameter(query, "username");
            boolean teachingCase = "teaching_case".equals(BurlapServiceHandler.parameter(query, "uploadType"));
            ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
            for (ZipEntry entry = zip.getNextEntry(); entry != null && error == null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                zip.transferTo(bytes);
                try {
                    DicomObject dicom = new DicomObject();
                    dicom.read(new ByteArrayInputStream(bytes.toByteArray()), true);
                    String sopInstanceUid = dicom.getS_ge(0x0008, 0x0018);
                    if (sopInstanceUid == null || sopInstanceUid.trim().length() == 0) {
                        error = entry.getName() + " has no SOP instance UID";
                    } else {
                        File file = new File(mDicomFolder, sopInstanceUid.trim() + ".dcm");
                        // An instance already stored is kept as it is: the viewer sends the
                        // images a key image series or teaching case refers to along with it.
                        if (!file.exists()) {
                            OutputStream out = new FileOutputStream(file);
                            try {
                                out.write(bytes.toByteArray());
                            } finally {
                                out.close();
                            }
                        }
                        stored++;
                        if (teachingCase && !"PR".equals(dicom.getS_ge(0x0008, 0x0060))) {
                            mTeachingFiles.uploaded(user, dicom.getS_ge(0x0020, 0x000E));
                        }
                    }
                } catch (Exception e) {
                    error = entry.getName() + " is not a DICOM object: " + e.getMessage();
                }
            }
            byte[] body = (error == null ? String.valueOf(stored) : error).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(error == null ? 201 : 400, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }
}
