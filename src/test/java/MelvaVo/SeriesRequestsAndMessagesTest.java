package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The request queue behind the queue manager, the key=value messages of the local DICOM service,
 * and the names of cached DICOM files.
 */
public class SeriesRequestsAndMessagesTest {

    /** A request is listed when registered, reports progress, and leaves once completed. */
    @Test
    public void registeredRequestReportsProgressAndIsRemovedWhenCompleted() {
        RequestRegistry registry = new RequestRegistry();
        final List batches = new ArrayList();
        final List removed = new ArrayList();
        final List changes = new ArrayList();
        registry.addListener(new DataCallback() {
            public void onItem(TaskProperty task) { changes.add(task); }
            public void onBatch(List tasks) { batches.add(tasks); }
            public void onPair(List remaining, List gone) { removed.addAll(gone); }
        });
        final boolean[] cancelled = new boolean[1];
        RequestKind send = new RequestKind("Send to", "Send");
        ProgressTask task = registry.register(send, new Cancellable() {
            public void cancel() { cancelled[0] = true; }
        });

        // Registering delivers a batch whose first item is the row for the new request.
        LoadTask row = (LoadTask) ((List) batches.get(0)).get(0);
        assertSame(send, row.getRequest());
        task.setStatusText("1/2 Series");
        task.advanceMeter(0.5);
        assertEquals("1/2 Series", row.getStatus());
        assertEquals(0.5, row.getProgress(), 1e-9);
        // One MESSAGE change and then one PROGRESS change, in the order of the two setters.
        assertEquals(Arrays.asList(new TaskProperty[] { TaskProperty.MESSAGE, TaskProperty.PROGRESS }), changes);

        // Before completion, removeCompleted removes nothing.
        registry.removeCompleted();
        assertTrue(removed.isEmpty());
        task.setCompleted(true);
        registry.removeCompleted();
        assertEquals(Arrays.asList(new Object[] { row }), removed);

        // Cancelling the row reaches the Cancellable passed to register.
        row.cancel();
        assertTrue(cancelled[0]);
    }

    /** A written message reads back; its line count covers every value of multi-valued keys. */
    @Test
    public void headerMessageRoundTripsAndRejectsLinesWithoutEquals() throws Exception {
        Map properties = new LinkedHashMap();
        properties.put("SopInstanceUid", Arrays.asList(new String[] { "1.2.3", "1.2.4" }));
        properties.put("Url", "http://localhost/a=b");
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        new DicomHeaderWriter(properties).write(out);
        out.flush();

        // Three lines: the two SopInstanceUid values plus Url.
        assertTrue(text.toString().contains("lines=3"));
        Map read = ProtocolMessages.readMessage(new BufferedReader(new StringReader(text.toString())));
        // A repeated key keeps the last value read; a value may itself hold '='.
        assertEquals("1.2.4", read.get("SopInstanceUid"));
        assertEquals("http://localhost/a=b", read.get("Url"));

        try {
            // "lines" has no '=', so reading must throw ProtocolException.
            ProtocolMessages.readMessage(new BufferedReader(new StringReader("type=response\nlines\n")));
            fail("a line without '=' is a protocol error");
        }
        catch (ProtocolException expected) {
        }
    }

    /** Only ".dcm" files named by a UID are taken as cached DICOM files. */
    @Test
    public void dicomFileFilterAcceptsUidNamedFilesOnly() {
        DicomFileFilter filter = new DicomFileFilter();
        File dir = new File(".");
        assertTrue(filter.accept(dir, "1.2.840.10008.1.dcm"));
        // A UID with an empty component is rejected, as are names that are not UIDs and other
        // extensions.
        assertFalse(filter.accept(dir, "1..2.dcm"));
        assertFalse(filter.accept(dir, "image.dcm"));
        assertFalse(filter.accept(dir, "1.2.840.raw"));
    }
}
