/*
 * Runs the streaming clients against a StreamingServer on loopback that serves a temporary
 * directory of two DICOM files from one series. Before each test, setUp writes the files and
 * starts the server; after each test, tearDown closes the server and deletes the files. parameters
 * points both the connection and its destination at one port. The tests ping the server, fetch the
 * DICOM objects through a second server used as a proxy, stream and decode both images with
 * WaveletClientManager, and expect a connection to a closed port to fail.
 */
package CaltaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import SolneRix.SolneRixConnectException;

import LandeNor.Debug;

import com.archimed.dicom.DicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import streamingserver.StreamingServer;

/**
 * The streaming clients against the stand-in server (stubs/streamingserver) on loopback.
 */
public class WaveletClientTest {
    /**
     * Each image's SOP UID is this value followed by ".1" or ".2", and writeImage also stores this
     * value followed by ".0" under 425.
     */
    static final String SERIES_UID = "1.2.826.0.1.3680043.2.1125.7.1";

    private File mDir;
    private StreamingServer mServer;

    @Before
    public void setUp() throws Exception {
        // createTempFile yields an unused name. Deleting that file and making a directory with the
        // same name gives each test a fresh directory.
        mDir = File.createTempFile("streaming", "");
        mDir.delete();
        mDir.mkdir();
        for (int i = 1; i <= 2; i++) {
            // Writes i1.dcm and i2.dcm, each 64 columns by 48 rows, whose SOP UIDs end in .1 and
            // .2.
            writeImage(new File(mDir, "i" + i + ".dcm"), SERIES_UID, SERIES_UID + "." + i, 64, 48);
        }
        mServer = new StreamingServer(mDir);
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
        // The files are deleted first because File.delete does not remove a directory that still
        // has entries.
        File[] files = mDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        mDir.delete();
    }

    @Test
    public void pingIsAnsweredWithTheRefusalOfTheBogusSeries() throws Exception {
        // There is no assertion, so the test fails only if ping throws.
        new WaveletPingTool(5000, debug()).ping(parameters(mServer.getPort()));
    }

    /** Asked through a proxy (a second stand-in relaying to the first), as a client behind one is. */
    @Test
    public void dicomClientReceivesTheFilesOfTheSeriesThroughTheProxy() throws Exception {
        // The proxy serves the same directory as the main server.
        StreamingServer proxy = new StreamingServer(mDir);
        try {
            WaveletConnectionParameters parameters = parameters(mServer.getPort());
            parameters.setProxy("127.0.0.1", proxy.getPort(), true);
            ProxyClient proxyClient = new ProxyClient(parameters);
            proxyClient.setReadTimeout(5000);
            proxyClient.connect();
            WaveletDicomClient client = new WaveletDicomClient(proxyClient, SERIES_UID);
            client.setDebug(debug());
            client.serviceAssociation();

            List objects = client.getDicomObjectList();
            assertEquals(2, objects.size());
            // The second object holds, under 63, the SOP UID that writeImage stored for i2.dcm.
            assertEquals(SERIES_UID + ".2", ((DicomObject) objects.get(1)).getS(63));
            // A clean end of the association is expected to report status 0.
            assertEquals(0, client.getDisconnectMessage().getStatus());
        } finally {
            proxy.close();
        }
    }

    @Test
    public void managerStreamsTheImagesOfTheSeries() throws Exception {
        final short[][] decoded = new short[2][];
        final WaveletClientManager[] manager = new WaveletClientManager[1];
        WaveletClientListener listener = new WaveletClientListener() {
            // mRequested makes sure the two images are requested only once, however often
            // updateImages is called.
            private boolean mRequested = false;

            public void prepareForDataTransfer() {
            }

            public void considerImageUpdate(DataCacheContainer dataCache) {
                // Only complete images are copied; incomplete updates are ignored.
                if (!dataCache.isImageComplete()) {
                    return;
                }
                final short[] pixels = new short[dataCache.getWidth() * dataCache.getHeight()];
                try {
                    dataCache.copyImage(new WritableImageBuffer() {
                        public int size() {
                            return pixels.length;
                        }

                        public void setImagePixels(short[] data, int offset, int length, int sliceIndex) {
                            System.arraycopy(data, 0, pixels, offset, length);
                        }
                    }, 1, 1.0, 0.0);
                } catch (DataCacheException e) {
                    throw new RuntimeException(e);
                }
                synchronized (decoded) {
                    // Each image is stored by its cache's image index, and the waiting test thread
                    // is woken on every arrival.
                    decoded[dataCache.getImageIndex()] = pixels;
                    decoded.notifyAll();
                }
            }

            public void updateImages() {
                DataCacheContainer[] caches = manager[0].getDataCaches();
                // The requests wait until the manager has caches and both of them are open.
                if (!mRequested && caches != null && caches[0].isOpen() && caches[1].isOpen()) {
                    mRequested = true;
                    manager[0].requestFullImage(0);
                    manager[0].requestFullImage(1);
                }
            }

            public void reportError(Throwable details) {
            }
        };
        manager[0] = new WaveletClientManager(debug(), parameters(mServer.getPort()), SERIES_UID, listener);
        // The reference taken here is given back by the decrement in the finally block below.
        manager[0].incrementReferenceCount();
        // The manager runs on its own thread, while getSeriesHeader is called from the test
        // thread.
        new Thread(manager[0]).start();
        try {
            SolneRix.SeriesHeader header = manager[0].getSeriesHeader();
            assertEquals(2, header.getNumberOfImages());
            assertEquals(SERIES_UID + ".2", header.getImageSopInstanceUid(1));
            synchronized (decoded) {
                long end = System.currentTimeMillis() + 10000;
                // Polls every 200 ms for up to ten seconds. If time runs out, an entry stays null
                // and the indexing below fails with a NullPointerException.
                while ((decoded[0] == null || decoded[1] == null) && System.currentTimeMillis() < end) {
                    decoded.wait(200);
                }
            }
            // the gradient written by writeImage: pixel i holds (i * 7) % 4096
            assertEquals(100 * 7, decoded[1][100]);
            // Index 3000 wraps: 3000 * 7 = 21000, and 21000 - 5 * 4096 = 520. Index 100 gives 700
            // without wrapping.
            assertEquals((3000 * 7) % 4096, decoded[0][3000]);
        } finally {
            manager[0].decrementReferenceCount();
        }
    }

    @Test
    public void refusedConnectionFailsToConnect() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket leaves nothing listening
        // on it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        try {
            // parameters uses this closed port both for the connection and for the destination.
            new ProxyClient(parameters(port)).connect();
            fail("connected to a closed port");
        } catch (SolneRixConnectException expected) {
            // the proxy is tried last and refuses as well
        }
    }

    static WaveletConnectionParameters parameters(int port) {
        WaveletConnectionParameters parameters =
            new WaveletConnectionParameters("test", false, "127.0.0.1", port, false, "user", "session");
        // The destination is the same loopback host and port as the connection itself.
        parameters.setDestinationHost("127.0.0.1");
        parameters.setDestinationPort(port);
        parameters.setTimeout(5000);
        return parameters;
    }

    static Debug debug() {
        return new Debug("WaveletClientTest", "stdout", "ERROR");
    }

    /** A 16 bit grey secondary capture image with a gradient. */
    static void writeImage(File file, String seriesUid, String sopUid, int columns, int rows) throws Exception {
        DicomObject dicom = new DicomObject();
        dicom.set(62, "1.2.840.10008.5.1.4.1.1.7");
        dicom.set(63, sopUid);
        dicom.set(147, "Test^Patient");
        dicom.set(148, "PID1");
        dicom.set(425, seriesUid + ".0");
        dicom.set(426, seriesUid);
        dicom.set(81, "OT");
        // Stores the last part of the SOP UID, "1" or "2" for the files written in setUp, under
        // 430.
        dicom.set(430, sopUid.substring(sopUid.lastIndexOf('.') + 1));
        dicom.set(461, new Integer(1));
        dicom.set(462, "MONOCHROME2");
        dicom.set(466, new Integer(rows));
        dicom.set(467, new Integer(columns));
        dicom.set(475, new Integer(16));
        dicom.set(476, new Integer(12));
        dicom.set(477, new Integer(11));
        dicom.set(478, new Integer(0));
        byte[] pixels = new byte[rows * columns * 2];
        for (int i = 0; i < rows * columns; i++) {
            // Each value is (i * 7) % 4096 and is stored low byte first. For example, i = 100
            // gives 700 = 0x2BC, stored as 0xBC and then 0x02.
            int value = (i * 7) % 4096;
            pixels[2 * i] = (byte) value;
            pixels[2 * i + 1] = (byte) (value >> 8);
        }
        dicom.set(1184, pixels);
        OutputStream out = new FileOutputStream(file);
        dicom.write(out, true);
        out.close();
    }
}
