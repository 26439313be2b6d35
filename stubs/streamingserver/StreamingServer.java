/*
 * Stand-in for the image streaming ("wavelet") server that the viewer's CaltaLor clients talk to,
 * which is not part of this tree: a small working server written for the tests from the protocol
 * as the SolneRix messages define it (not from any vendor's server). It serves the DICOM files of
 * one folder on the loopback interface:
 *   ConnectRequest 0x7117   -> ConnectReply 0x7118 (version 0.0, maximum buffer length), or
 *                              Disconnect(4) when the client speaks another major version;
 *   SeriesRequest 1         -> SeriesReply 2 (one single-tile codestream per image),
 *                              SeriesHeader 3 (XML made from the files' attributes), then per
 *                              image KduHeader 4 (the codestream's main header),
 *                              KduHeaderComplete 5 and ImageInfo 2001 (J2cFileSize=<codestream
 *                              length>); or Disconnect(1, "Unable to open series: <uid>");
 *   RoiRequest 8            -> KduIncrement 6 (the whole tile data, in the increment layout of
 *                              kdu_jni.Kdu_cache, once an image), RoiComplete 7 (the request's region),
 *                              ImageComplete 9;
 *   PauseRequest 12         -> PauseReply 13;  DicomRequest 16 -> DicomReply 17 (the zipped files
 *                              of the series, or of one instance) or Disconnect(1, ...);
 *   Disconnect 10           -> Disconnect(0) and the connection is closed;
 *   ProxyRequest 0x7119     -> as the proxy: ProxyReply 0x711a(1) and from then on the bytes are
 *                              relayed to and from the server asked for, or ProxyReply(2) when it
 *                              cannot be reached;
 *   ActiveImageRequest 11   -> for each image not sent yet, the active ones first: KduIncrement 6
 *                              (the whole tile data) and ImageComplete 9;
 *   Resume, NoDataToSend, SeriesSettings and other generic messages are read and ignored.
 * The codestreams are lossless JPEG 2000 made with jai-imageio-jpeg2000 from the pixel data.
 */
package streamingserver;

import SolneRix.ActiveImageRequestMessage;
import SolneRix.ConnectReplyMessage;
import SolneRix.ConnectRequestMessage;
import SolneRix.DicomReplyMessage;
import SolneRix.DicomRequestMessage;
import SolneRix.DisconnectMessage;
import SolneRix.ImageCompleteMessage;
import SolneRix.ImageInfoMessage;
import SolneRix.KduHeaderCompleteMessage;
import SolneRix.KduHeaderMessage;
import SolneRix.KduIncrementMessage;
import SolneRix.Message;
import SolneRix.NoDataToSendMessage;
import SolneRix.PauseReplyMessage;
import SolneRix.PauseRequestMessage;
import SolneRix.ProxyReplyMessage;
import SolneRix.ProxyRequestMessage;
import SolneRix.ResumeRequestMessage;
import SolneRix.RoiCompleteMessage;
import SolneRix.RoiRequestMessage;
import SolneRix.SeriesHeaderMessage;
import SolneRix.SeriesReplyMessage;
import SolneRix.SeriesRequestMessage;
import SolneRix.SeriesSettingsMessage;
import SolneRix.SolneRixException;
import SolneRix.UnknownGenericImageMessage;
import SolneRix.UnknownGenericMessage;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class StreamingServer implements Runnable {

    /** Maximum buffer length told to clients; also bounds the data of one KduIncrement. */
    public static final int MAXIMUM_BUFFER_LENGTH = 16384;

    private static final int TAG_SOP_CLASS_UID = 62;
    private static final int TAG_SOP_INSTANCE_UID = 63;
    private static final int TAG_ACCESSION_NUMBER = 77;
    private static final int TAG_MODALITY = 81;
    private static final int TAG_PATIENT_NAME = 147;
    private static final int TAG_PATIENT_ID = 148;
    private static final int TAG_STUDY_INSTANCE_UID = 425;
    private static final int TAG_SERIES_INSTANCE_UID = 426;
    private static final int TAG_SERIES_NUMBER = 428;
    private static final int TAG_INSTANCE_NUMBER = 430;
    private static final int TAG_SAMPLES_PER_PIXEL = 461;
    private static final int TAG_PHOTOMETRIC_INTERPRETATION = 462;
    private static final int TAG_ROWS = 466;
    private static final int TAG_COLUMNS = 467;
    private static final int TAG_BITS_ALLOCATED = 475;
    private static final int TAG_BITS_STORED = 476;
    private static final int TAG_WINDOW_CENTER = 487;
    private static final int TAG_WINDOW_WIDTH = 488;
    private static final int TAG_PIXEL_DATA = 1184;

    private final File mDicomDirectory;
    private final ServerSocket mServerSocket;
    private final Thread mThread;

    /** Listens on a free loopback port for clients asking for series of the given folder. */
    public StreamingServer(File dicomDirectory) throws IOException {
        this(dicomDirectory, 0);
    }

    /** Listens on the given loopback port (0: a free one). */
    public StreamingServer(File dicomDirectory, int port) throws IOException {
        mDicomDirectory = dicomDirectory;
        mServerSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        mThread = new Thread(this, "StreamingServer");
        mThread.setDaemon(true);
        mThread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void close() throws IOException {
        mServerSocket.close();
    }

    public void run() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                Thread handler = new Thread("StreamingServer connection") {
                    public void run() {
                        serve(socket);
                    }
                };
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(final Socket socket) {
        boolean relaying = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            List series = null;
            List codestreams = null;
            Set sent = new HashSet();
            byte[] inputBuffer = new byte[65536];
            boolean open = true;
            while (open) {
                int code;
                try {
                    code = in.readUnsignedShort();
                } catch (EOFException e) {
                    break;
                }
                switch (code) {
                case 0x7117: {
                    ConnectRequestMessage request = new ConnectRequestMessage();
                    request.read(in);
                    if (request.getMajorVersionNumber() != 0) {
                        send(out, new DisconnectMessage(4, "Protocol version 0.0 is not compatible with protocol version "
                            + request.getMajorVersionNumber() + "." + request.getMinorVersionNumber()));
                        open = false;
                    } else {
                        send(out, new ConnectReplyMessage(MAXIMUM_BUFFER_LENGTH));
                    }
                    break;
                }
                case 0x7119: {
                    ProxyRequestMessage request = new ProxyRequestMessage();
                    request.read(in);
                    Socket destination;
                    try {
                        destination = new Socket(request.getServerHost(), request.getServerPort());
                    } catch (IOException e) {
                        send(out, new ProxyReplyMessage(ProxyReplyMessage.REJECTED_STATUS, e.toString()));
                        open = false;
                        break;
                    }
                    send(out, new ProxyReplyMessage(ProxyReplyMessage.ACCEPTED_STATUS, "Connected"));
                    relay(in, destination.getOutputStream(), destination);
                    relay(destination.getInputStream(), out, socket);
                    relaying = true;
                    open = false;
                    break;
                }
                case 1: {
                    SeriesRequestMessage request = new SeriesRequestMessage();
                    request.read(in);
                    series = findSeries(request.getSeriesUid(), null);
                    if (series.isEmpty()) {
                        send(out, new DisconnectMessage(1, "Unable to open series: " + request.getSeriesUid()));
                        open = false;
                        break;
                    }
                    codestreams = new ArrayList();
                    int[] tiles = new int[series.size()];
                    for (int i = 0; i < series.size(); i++) {
                        codestreams.add(encode((DicomObject) series.get(i)));
                        tiles[i] = 1;
                    }
                    send(out, new SeriesReplyMessage(series.size(), tiles));
                    send(out, new SeriesHeaderMessage(seriesHeaderXml(series, codestreams)));
                    for (int i = 0; i < codestreams.size(); i++) {
                        sendMainHeader(out, i, (byte[]) codestreams.get(i));
                    }
                    break;
                }
                case 8: {
                    RoiRequestMessage request = new RoiRequestMessage(inputBuffer);
                    request.read(in);
                    int index = request.getImageIndex();
                    byte[] roi = Arrays.copyOf(inputBuffer, request.getCurrentBufferLength());
                    if (codestreams == null || index < 0 || index >= codestreams.size()) {
                        send(out, new DisconnectMessage(2, "No image " + index));
                        open = false;
                        break;
                    }
                    if (sent.add(Integer.valueOf(index))) {
                        sendCodestream(out, index, (byte[]) codestreams.get(index));
                    }
                    send(out, new RoiCompleteMessage(roi, index, roi.length));
                    send(out, new ImageCompleteMessage(index));
                    break;
                }
                case 10: {
                    new DisconnectMessage().read(in);
                    send(out, new DisconnectMessage(0, "Disconnected"));
                    open = false;
                    break;
                }
                case 11: {
                    // Without a region request the series is sent whole (lossless), each image once,
                    // the active images first.
                    ActiveImageRequestMessage request = new ActiveImageRequestMessage();
                    request.read(in);
                    List order = new ArrayList(request.getActiveImages().size());
                    for (Iterator i = request.getActiveImages().iterator(); i.hasNext();) {
                        order.add(i.next());
                    }
                    for (int i = 0; codestreams != null && i < codestreams.size(); i++) {
                        order.add(Integer.valueOf(i));
                    }
                    for (Iterator i = order.iterator(); i.hasNext() && codestreams != null;) {
                        int index = ((Integer) i.next()).intValue();
                        if (index >= 0 && index < codestreams.size() && sent.add(Integer.valueOf(index))) {
                            sendCodestream(out, index, (byte[]) codestreams.get(index));
                            send(out, new ImageCompleteMessage(index));
                        }
                    }
                    break;
                }
                case 12:
                    new PauseRequestMessage().read(in);
                    send(out, new PauseReplyMessage());
                    break;
                case 14:
                    new ResumeRequestMessage().read(in);
                    break;
                case 15:
                    new NoDataToSendMessage().read(in);
                    break;
                case 16: {
                    DicomRequestMessage request = new DicomRequestMessage();
                    request.read(in);
                    List objects = findSeries(request.getSeriesInstanceUid(), request.getSopInstanceUid());
                    if (objects.isEmpty()) {
                        send(out, new DisconnectMessage(1, "Unable to open series: " + request.getSeriesInstanceUid()));
                        open = false;
                    } else {
                        send(out, new DicomReplyMessage(objects));
                    }
                    break;
                }
                case 1001:
                    new SeriesSettingsMessage().read(in);
                    break;
                default:
                    if (code > 1000 && code < 2000) {
                        new UnknownGenericMessage(code).read(in);
                    } else if (code > 2000 && code < 3000) {
                        new UnknownGenericImageMessage(code).read(in);
                    } else {
                        send(out, new DisconnectMessage(3, "Unknown message code: [" + code + "]"));
                        open = false;
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } catch (SolneRixException e) {
            // a malformed message ends the connection
        } catch (DicomException e) {
            // an unreadable file ends the connection
        } finally {
            try {
                if (!relaying) {
                    socket.close();
                }
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** Copies the bytes of one direction of a proxied connection until its end, then closes. */
    private static void relay(final InputStream from, final java.io.OutputStream to, final Socket toSocket) {
        Thread relay = new Thread("StreamingServer relay") {
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                        to.write(buffer, 0, n);
                        to.flush();
                    }
                } catch (IOException e) {
                    // either side went away
                } finally {
                    try {
                        toSocket.close();
                    } catch (IOException e) {
                        // closed anyway
                    }
                }
            }
        };
        relay.setDaemon(true);
        relay.start();
    }

    private static void send(DataOutputStream out, Message message) throws IOException, SolneRixException {
        out.writeShort(message.getCode());
        message.write(out);
        out.flush();
    }

    /** The main header (SOC up to the first SOT) goes in one KduHeader, then the size of all. */
    private static void sendMainHeader(DataOutputStream out, int index, byte[] codestream)
        throws IOException, SolneRixException {
        int headerLength = mainHeaderLength(codestream);
        send(out, new KduHeaderMessage(Arrays.copyOf(codestream, headerLength), index, headerLength));
        send(out, new KduHeaderCompleteMessage(index));
        ImageInfoMessage info = new ImageInfoMessage(index);
        info.setJ2cFileSize(codestream.length);
        send(out, info);
    }

    /**
     * The tile data goes in KduIncrements, each "tile 0, offset, length" as 7-bit groups (high bit
     * on the last byte), a last-piece flag byte, then the bytes.
     */
    private static void sendCodestream(DataOutputStream out, int index, byte[] codestream)
        throws IOException, SolneRixException {
        int headerLength = mainHeaderLength(codestream);
        int dataLength = codestream.length - headerLength;
        int chunk = MAXIMUM_BUFFER_LENGTH - 32;
        for (int offset = 0; offset < dataLength; offset += chunk) {
            int length = Math.min(chunk, dataLength - offset);
            ByteArrayOutputStream increment = new ByteArrayOutputStream();
            writeNumber(increment, 0);
            writeNumber(increment, offset);
            writeNumber(increment, length);
            increment.write(offset + length == dataLength ? 1 : 0);
            increment.write(codestream, headerLength + offset, length);
            byte[] bytes = increment.toByteArray();
            send(out, new KduIncrementMessage(bytes, index, bytes.length));
        }
    }

    private static void writeNumber(ByteArrayOutputStream out, int value) {
        int groups = 1;
        while ((value >>> (7 * groups)) != 0 && groups < 5) {
            groups++;
        }
        for (int g = groups - 1; g >= 0; g--) {
            int bits = (value >>> (7 * g)) & 0x7f;
            out.write(g == 0 ? (bits | 0x80) : bits);
        }
    }

    private static int mainHeaderLength(byte[] codestream) {
        // Markers after SIZ carry a 16-bit length; SOT (FF 90) ends the main header.
        int pos = 2;
        while (pos + 4 <= codestream.length) {
            int marker = ((codestream[pos] & 0xff) << 8) | (codestream[pos + 1] & 0xff);
            if (marker == 0xff90) {
                return pos;
            }
            int length = ((codestream[pos + 2] & 0xff) << 8) | (codestream[pos + 3] & 0xff);
            pos += 2 + length;
        }
        return codestream.length;
    }

    /** The files of the folder in the series (and with this SOP instance UID if one is given). */
    private List findSeries(String seriesUid, String sopInstanceUid) throws IOException, DicomException {
        List result = new ArrayList();
        if (seriesUid == null) {
            return result;
        }
        for (Iterator i = readFolder(mDicomDirectory, true).values().iterator(); i.hasNext();) {
            DicomObject dicom = (DicomObject) i.next();
            if (seriesUid.equals(dicom.getS(TAG_SERIES_INSTANCE_UID))
                && (sopInstanceUid == null || sopInstanceUid.equals(dicom.getS(TAG_SOP_INSTANCE_UID)))) {
                result.add(dicom);
            }
        }
        return result;
    }

    /**
     * The DICOM objects of the folder's files by file, in name order, with their pixel data if asked
     * (the PACS stand-in reads its folder with this too); files that are not DICOM are left out.
     */
    public static Map readFolder(File folder, boolean pixelData) {
        Map result = new LinkedHashMap();
        File[] files = folder.listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile()) {
                continue;
            }
            DicomObject dicom = new DicomObject();
            try (InputStream in = new BufferedInputStream(new FileInputStream(files[i]))) {
                dicom.read(in, pixelData);
                result.put(files[i], dicom);
            } catch (Exception notDicom) {
                // not a DICOM file
            }
        }
        return result;
    }

    /** Lossless JPEG 2000 codestream of the image's pixels (8 or 16 bit grey, or 8 bit RGB). */
    private static byte[] encode(DicomObject dicom) throws IOException, DicomException {
        int rows = dicom.getI(TAG_ROWS);
        int columns = dicom.getI(TAG_COLUMNS);
        int samples = dicom.getSize(TAG_SAMPLES_PER_PIXEL) > 0 ? dicom.getI(TAG_SAMPLES_PER_PIXEL) : 1;
        int bitsAllocated = dicom.getI(TAG_BITS_ALLOCATED);
        byte[] pixels = (byte[]) dicom.get(TAG_PIXEL_DATA);
        BufferedImage image;
        if (samples == 3) {
            image = new BufferedImage(columns, rows, BufferedImage.TYPE_3BYTE_BGR);
        } else if (bitsAllocated > 8) {
            image = new BufferedImage(columns, rows, BufferedImage.TYPE_USHORT_GRAY);
        } else {
            image = new BufferedImage(columns, rows, BufferedImage.TYPE_BYTE_GRAY);
        }
        WritableRaster raster = image.getRaster();
        int i = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                for (int s = 0; s < samples; s++) {
                    int value;
                    if (bitsAllocated > 8) {
                        value = (pixels[i] & 0xff) | ((pixels[i + 1] & 0xff) << 8);
                        i += 2;
                    } else {
                        value = pixels[i++] & 0xff;
                    }
                    raster.setSample(x, y, s, value);
                }
            }
        }
        ImageWriter writer = new J2KImageWriterSpi().createWriterInstance(null);
        J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
        param.setWriteCodeStreamOnly(true);
        param.setLossless(true);
        // with the default five wavelet levels some codestreams do not decode to the same samples
        param.setNumDecompositionLevels(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        writer.setOutput(out);
        writer.write(null, new IIOImage(image, null, null), param);
        out.close();
        writer.dispose();
        return bytes.toByteArray();
    }

    private static String seriesHeaderXml(List series, List codestreams) throws DicomException {
        DicomObject first = (DicomObject) series.get(0);
        StringBuffer xml = new StringBuffer("<SERIESHEADER>");
        xml.append("<SYROBEX><HEADERVERSION>1</HEADERVERSION></SYROBEX>");
        xml.append("<PATIENT>");
        element(xml, "NAME", first.getS(TAG_PATIENT_NAME));
        element(xml, "ID", first.getS(TAG_PATIENT_ID));
        xml.append("</PATIENT><STUDY>");
        element(xml, "INSTANCEUID", first.getS(TAG_STUDY_INSTANCE_UID));
        element(xml, "ACCESSIONNUMBER", first.getS(TAG_ACCESSION_NUMBER));
        xml.append("</STUDY><SERIES>");
        element(xml, "INSTANCEUID", first.getS(TAG_SERIES_INSTANCE_UID));
        element(xml, "NUMBER", first.getS(TAG_SERIES_NUMBER));
        element(xml, "MODALITY", first.getS(TAG_MODALITY));
        xml.append("</SERIES><COMMONIMAGE>");
        element(xml, "PHOTOMETRICINTERPRETATION", first.getS(TAG_PHOTOMETRIC_INTERPRETATION));
        xml.append("</COMMONIMAGE>");
        for (int i = 0; i < series.size(); i++) {
            DicomObject dicom = (DicomObject) series.get(i);
            xml.append("<IMAGE>");
            element(xml, "SOPCLASSUID", dicom.getS(TAG_SOP_CLASS_UID));
            element(xml, "INSTANCEUID", dicom.getS(TAG_SOP_INSTANCE_UID));
            element(xml, "INSTANCENUMBER", dicom.getS(TAG_INSTANCE_NUMBER));
            element(xml, "ROWS", dicom.getS(TAG_ROWS));
            element(xml, "COLUMNS", dicom.getS(TAG_COLUMNS));
            element(xml, "BITSSTORED", dicom.getS(TAG_BITS_STORED));
            int[] range = pixelRange(dicom);
            element(xml, "PIXELMINIMUM", "" + range[0]);
            element(xml, "PIXELMAXIMUM", "" + range[1]);
            xml.append("<WINDOWLEVEL>");
            element(xml, "CENTRE", dicom.getSize(TAG_WINDOW_CENTER) > 0 ? dicom.getS(TAG_WINDOW_CENTER) : "" + (range[0] + range[1]) / 2.0);
            element(xml, "WIDTH", dicom.getSize(TAG_WINDOW_WIDTH) > 0 ? dicom.getS(TAG_WINDOW_WIDTH) : "" + Math.max(1, range[1] - range[0]));
            xml.append("</WINDOWLEVEL>");
            element(xml, "J2CFILENAME", dicom.getS(TAG_SOP_INSTANCE_UID) + ".j2c");
            xml.append("</IMAGE>");
        }
        return xml.append("</SERIESHEADER>").toString();
    }

    /** The smallest and largest stored value of the pixel data (first sample). */
    private static int[] pixelRange(DicomObject dicom) throws DicomException {
        int samples = dicom.getSize(TAG_SAMPLES_PER_PIXEL) > 0 ? dicom.getI(TAG_SAMPLES_PER_PIXEL) : 1;
        int bytesPerSample = dicom.getI(TAG_BITS_ALLOCATED) > 8 ? 2 : 1;
        byte[] pixels = (byte[]) dicom.get(TAG_PIXEL_DATA);
        int[] range = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int i = 0; i + bytesPerSample <= pixels.length; i += samples * bytesPerSample) {
            int value = bytesPerSample == 2 ? (pixels[i] & 0xff) | ((pixels[i + 1] & 0xff) << 8) : pixels[i] & 0xff;
            range[0] = Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
        }
        return range;
    }

    private static void element(StringBuffer xml, String name, String value) {
        if (value == null) {
            return;
        }
        xml.append('<').append(name).append('>');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '<') {
                xml.append("&lt;");
            } else if (c == '&') {
                xml.append("&amp;");
            } else if (c == '>') {
                xml.append("&gt;");
            } else {
                xml.append(c);
            }
        }
        xml.append("</").append(name).append('>');
    }
}
