/*
 * The round-trip test writes each message with write(), reads those bytes into a fresh instance
 * and writes that again, expecting identical bytes. The connection tests use clientOf, which
 * starts a one-shot loopback peer that reads the client's connect request and then sends canned
 * bytes. clientOf connects a WaveletDicomClient to that peer through a ProxyClient, and
 * serviceAssociation processes the canned bytes. The DICOM reply test zips one object, runs the
 * reply class's main on the zip and reads the output zip back.
 */
package SolneRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import CaltaLor.ProxyClient;
import CaltaLor.WaveletConnectionParameters;
import CaltaLor.WaveletDicomClient;

import LandeNor.Debug;

import com.archimed.dicom.DicomObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The streaming protocol's messages as they go over the wire, and its error paths.
 */
public class MessageTest {

    /** Each message, read back into a new instance, is written again byte for byte. */
    @Test
    public void messagesAreReadBackByteForByte() throws Exception {
        // serialize fills the 64-byte buffer and returns how many bytes it used, and the ROI
        // messages take that count as their length.
        byte[] roi = new byte[64];
        int roiLength = new RegionOfInterest(0, 1, 1, 8, 16, 320, 240, 0.5).serialize(roi, roi.length);
        SeriesSettingsMessage settings = new SeriesSettingsMessage();
        settings.setDefaultCompressionFraction(0.25);
        // Each pair is a filled message and an empty one to read into. Positions matter, because
        // pairs[2] and pairs[7] are inspected after the loop.
        Message[][] pairs = {
            {new SeriesRequestMessage("1.2.3.4"), new SeriesRequestMessage()},
            {new SeriesReplyMessage(2, new int[] {1, 4}), new SeriesReplyMessage()},
            {new RoiRequestMessage(roi, 3, roiLength), new RoiRequestMessage(new byte[64])},
            {new RoiCompleteMessage(roi, 3, roiLength), new RoiCompleteMessage(new byte[64])},
            {new ResumeRequestMessage(), new ResumeRequestMessage()},
            {new ProxyRequestMessage("client", "pacs.example", 5020), new ProxyRequestMessage()},
            {new ProxyReplyMessage(ProxyReplyMessage.ACCEPTED_STATUS, "ok"), new ProxyReplyMessage()},
            {settings, new SeriesSettingsMessage()},
        };
        for (int i = 0; i < pairs.length; i++) {
            byte[] written = write(pairs[i][0]);
            // getLength must equal the number of bytes actually written.
            assertEquals(pairs[i][0].toString(), pairs[i][0].getLength(), written.length);
            // write() emits no message code, so the bytes start at the body, which is where read
            // expects to begin.
            pairs[i][1].read(new DataInputStream(new ByteArrayInputStream(written)));
            assertArrayEquals(pairs[i][0].toString(), written, write(pairs[i][1]));
        }
        // The read-back request keeps the region in its buffer; 320 and 0.5 are the values given
        // to the constructor above.
        RegionOfInterest region = new RegionOfInterest(((ImageBufferMessage) pairs[2][1]).getBufferReference());
        assertEquals(320, region.getWidth());
        assertEquals(0.5, region.getCompressionFraction(), 1e-9);
        assertEquals(0.25, ((SeriesSettingsMessage) pairs[7][1]).getDefaultCompressionFraction(), 1e-9);

        // The header round trip is compared by value, not by bytes.
        SeriesHeaderMessage header = new SeriesHeaderMessage("<SERIESHEADER><SERIES><MODALITY>CT</MODALITY></SERIES></SERIESHEADER>");
        SeriesHeaderMessage headerRead = new SeriesHeaderMessage();
        headerRead.read(new DataInputStream(new ByteArrayInputStream(write(header))));
        assertEquals(header.getSeriesHeader(), headerRead.getSeriesHeader());
    }

    @Test
    public void dicomReplyMainRewritesTheZippedFiles() throws Exception {
        DicomObject dicom = new DicomObject();
        // Values stored under the keys 63 and 147 are the ones checked in the output.
        dicom.set(62, "1.2.840.10008.5.1.4.1.1.7");
        dicom.set(63, "1.2.3.4.5");
        dicom.set(147, "Test^Patient");
        File in = File.createTempFile("reply", ".zip");
        File out = File.createTempFile("reply", ".zip");
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(in));
            zip.putNextEntry(new ZipEntry("a.dcm"));
            dicom.write(zip, true);
            zip.close();
            // main takes the input zip path and the output zip path.
            DicomReplyMessage.main(new String[] {in.getPath(), out.getPath()});
            List objects = DicomReplyMessage.readZippedDicom(new FileInputStream(out));
            assertEquals(1, objects.size());
            assertEquals("1.2.3.4.5", ((DicomObject) objects.get(0)).getS(63));
            assertEquals("Test^Patient", ((DicomObject) objects.get(0)).getS(147));
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** A server speaking a lower major version is answered with a version disconnect. */
    @Test
    public void olderServerVersionIsDisconnected() throws Exception {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(reply);
        // The same leading code as the connect reply written in the next test. The fields after it
        // are written by hand so that the client rejects them, and the expected status is
        // INCOMPATIBLE_VERSION.
        data.writeShort(0x7118);
        data.writeShort(-1);
        data.writeShort(0);
        data.writeInt(2048);
        WaveletDicomClient client = clientOf(reply.toByteArray());
        client.serviceAssociation();
        assertEquals(Association.INCOMPATIBLE_VERSION, client.getDisconnectMessage().getStatus());
    }

    /** A message cut off by the end of the connection ends the association with an error. */
    @Test
    public void truncatedMessageAbortsTheAssociation() throws Exception {
        byte[] disconnect = write(new DisconnectMessage(1, "Unable to open series: 1.2.3"));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(reply);
        // A complete connect reply comes first, so the client gets past connecting.
        data.write(write(new ConnectReplyMessage(2048), 0x7118));
        // Then the code 10 and the disconnect's bytes minus their last five, so the reader runs
        // out of input inside that message.
        data.writeShort(10);
        data.write(disconnect, 0, disconnect.length - 5);
        WaveletDicomClient client = clientOf(reply.toByteArray());
        try {
            client.serviceAssociation();
            fail("a truncated disconnect was accepted");
        } catch (SolneRixException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    private static WaveletDicomClient clientOf(final byte[] serverBytes) throws Exception {
        // Backlog 1 and port 0, on loopback only; the chosen port is passed to the connection
        // parameters below.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    // The answer goes out once the client's ConnectRequest has been read.
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The peer reads a two-byte code and then the request body, the layout that
                    // write(message, code) produces.
                    in.readUnsignedShort();
                    new ConnectRequestMessage().read(in);
                    socket.getOutputStream().write(serverBytes);
                    socket.getOutputStream().flush();
                    Thread.sleep(500);
                    socket.close();
                    server.close();
                } catch (Exception e) {
                    // the test fails on the client's side
                }
            }
        };
        // A daemon thread left blocked in accept does not keep the JVM from exiting.
        peer.setDaemon(true);
        peer.start();
        WaveletConnectionParameters parameters = new WaveletConnectionParameters(
            "test", false, "", 0, false, "user", "session");
        parameters.setDestinationHost("127.0.0.1");
        parameters.setDestinationPort(server.getLocalPort());
        // This timeout and the read timeout below are both 5000 ms, which bounds how long a test
        // waits if the peer never answers.
        parameters.setTimeout(5000);
        ProxyClient proxyClient = new ProxyClient(parameters);
        proxyClient.setReadTimeout(5000);
        proxyClient.connect();
        WaveletDicomClient client = new WaveletDicomClient(proxyClient, "1.2.3");
        client.setDebug(new Debug("MessageTest", "stdout", "ERROR"));
        return client;
    }

    /**
     * Gives only the bytes of message.write, with no leading code.
     */
    private static byte[] write(Message message) throws IOException, SolneRixException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        message.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * Prefixes the two-byte code that the peer and the client read before a message body.
     */
    private static byte[] write(Message message, int code) throws IOException, SolneRixException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeShort(code);
        bytes.write(write(message));
        return bytes.toByteArray();
    }
}
