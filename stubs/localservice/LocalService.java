/*
 * Stand-in for the local DICOM storage service, the separate program the viewer works with, which
 * is not part of this tree. Written from what the viewer's clients ask of it (not from any vendor's
 * service), it runs in the viewer's install folder (datadir.config, workstation.config) and uses
 * the project's own pieces for the work:
 *   5037  Derby's network server, started through MelvaVo.DerbyDatabase (database MelvaVoDB); the
 *         MELVAVO schema is built by the project's schema classes (SqlMapDao.create().canUpgrade());
 *   5035  DICOM storage SCP: Debian's dcmtk storescp (workstation AE title and DICOM SCP port) hands
 *         each received file on; the file goes into the data folder (DicomFileStore) and the
 *         database (DicomStore.storeFile);
 *   5036  one command a connection (ProtocolMessages format): status, restart (the SCP restarts and
 *         startupTime changes), rebuildDatabase (DatabaseManager.rebuildLocalDatabase over the data
 *         folder), importDicomdir (stores the Filename files; the SeriesInstanceUid series
 *         queued as IMPORTING become PENDING and are sent), storescu (sends the PENDING outgoing
 *         series' files to their node with dcmtk storescu, SENT or FAILED), reloadConfiguration
 *         (the data folder, AE title and SCP port are read again and the SCP restarts);
 *   5038  the Burlap event stream of DicomStorageSignalProtocol2: AddSopInstanceEvent for each stored
 *         file, KeepAliveEvent every 10 seconds.
 * Start (in the install folder): java --add-opens java.base/java.lang=ALL-UNNAMED
 *   -cp <viewer classpath> localservice.LocalService
 */
package localservice;

import MelvaVo.AddSopInstanceEvent;
import MelvaVo.DataDirConfig;
import MelvaVo.DatabaseManager;
import MelvaVo.DerbyDatabase;
import MelvaVo.DicomFileStore;
import MelvaVo.DicomStore;
import MelvaVo.KeepAliveEvent;
import MelvaVo.LocalDatabaseAccess;
import MelvaVo.MultiValueMaps;
import MelvaVo.OutgoingSeriesStore;
import MelvaVo.ProtocolMessages;
import MelvaVo.ResponseType;
import MelvaVo.ServerCommand;
import MelvaVo.SqlMapDao;
import MelvaVo.StatusKey;
import MelvaVo.TempDirectoryManager;
import MelvaVo.ViewerFileUtils;
import MelvaVo.WorkstationConfig;

import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.burlap.io.BurlapOutput;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;
import com.syrobex.viewer.dicomstorage.event.DicomStorageSignalProtocol2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class LocalService {

    private static final String NAME = "localservice";
    private static final int COMMAND_PORT = 5036;
    private static final int EVENT_PORT = 5038;

    private final List<BurlapOutput> eventClients = new ArrayList<BurlapOutput>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final Set<String> imported = Collections.synchronizedSet(new HashSet<String>());
    private volatile long startupTime = System.currentTimeMillis();
    private Process scp;
    private File spool;

    public static void main(String[] args) throws Exception {
        final LocalService service = new LocalService();
        service.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                service.stopScp();
            }
        });
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    /** Starts the database, the 5036 and 5038 listeners and the SCP; returns once they run. */
    public void start() throws Exception {
        DataDirConfig config = loadConfiguration();
        System.setProperty("derby.system.home", config.getDatabaseDirectory(ViewerFileUtils.getInstallDir().getAbsolutePath()));
        if (!new DerbyDatabase().initialize() && !SqlMapDao.create().canUpgrade()) {
            throw new IOException("Cannot create the local database schema");
        }
        SqlMapDao.create().upgrade();
        listen(COMMAND_PORT, true);
        listen(EVENT_PORT, false);
        startScp();
        Thread keepAlive = new Thread("KeepAlive") {
            public void run() {
                while (!servers.get(0).isClosed()) {
                    sendEvent(new KeepAliveEvent(NAME));
                    try {
                        if (schedule()) sendPending();
                    } catch (Exception e) {
                        System.err.println("Cannot send the imported series: " + e);
                    }
                    try { Thread.sleep(10000); } catch (InterruptedException e) { return; }
                }
            }
        };
        keepAlive.setDaemon(true);
        keepAlive.start();
    }

    /**
     * Reads datadir.config, the data folder (blank: the system's temporary folder) the files go
     * to, and workstation.config's AE title and DICOM SCP port, as the DICOM page saves them.
     */
    private DataDirConfig loadConfiguration() throws Exception {
        File workstation = new File(ViewerFileUtils.getInstallDir(), WorkstationConfig.configFileName);
        if (workstation.isFile()) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream(workstation)) {
                settings.load(in);
            }
            if (settings.getProperty(WorkstationConfig.aeTitleKey) != null) {
                WorkstationConfig.getInstance().setAeTitle(settings.getProperty(WorkstationConfig.aeTitleKey));
            }
            if (settings.getProperty("melvavo.dicom_scp_port") != null) {
                WorkstationConfig.getInstance().setDicomScpPort(Integer.parseInt(settings.getProperty("melvavo.dicom_scp_port")));
            }
        }
        DataDirConfig config = new DataDirConfig();
        config.load();
        String dataDir = config.getDataDirectory().trim();
        if (dataDir.length() > 0) {
            dataDir = new File(dataDir).getAbsolutePath();
            new File(dataDir).mkdirs();
        }
        TempDirectoryManager.getInstance().setBaseDataDir(dataDir);
        spool = TempDirectoryManager.getInstance().getSpoolDirectory();
        return config;
    }

    /** Stops the listeners and the SCP; the Derby engine stays up in this process. */
    public synchronized void stop() throws IOException {
        for (ServerSocket server : servers) server.close();
        stopScp();
        synchronized (eventClients) {
            eventClients.clear();
        }
    }

    private void listen(int port, final boolean commands) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        Thread thread = new Thread("LocalService:" + port) {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        if (commands) {
                            handleCommand(socket);
                        } else {
                            synchronized (eventClients) {
                                eventClients.add(new BurlapOutput(socket.getOutputStream(), DicomStorageSignalProtocol2.getInstance()));
                            }
                        }
                    } catch (Exception e) {
                        if (!server.isClosed()) e.printStackTrace();
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private void sendEvent(Object event) {
        synchronized (eventClients) {
            for (Iterator<BurlapOutput> it = eventClients.iterator(); it.hasNext();) {
                try {
                    it.next().writeObject(event);
                } catch (IOException e) {
                    it.remove();
                }
            }
        }
    }

    /** Reads one command (type=, lines=n, n key=value lines) and does its work. */
    private void handleCommand(Socket socket) throws Exception {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            ServerCommand command = ServerCommand.fromName(MultiValueMaps.parseKeyValue(in.readLine())[1]);
            int lines = Integer.parseInt(MultiValueMaps.parseKeyValue(in.readLine())[1]);
            List<String> files = new ArrayList<String>();
            List<String> seriesUids = new ArrayList<String>();
            for (int i = 0; i < lines; i++) {
                String[] pair = MultiValueMaps.parseKeyValue(in.readLine());
                if (pair[0].equals(StatusKey.FILENAME.toString())) files.add(pair[1]);
                if (pair[0].equals(StatusKey.SERIES_INSTANCE_UID.toString())) seriesUids.add(pair[1]);
            }
            if (command == ServerCommand.STATUS) {
                List<String> status = new ArrayList<String>();
                status.add(StatusKey.STARTUP_TIME + "=" + startupTime);
                status.add(StatusKey.CURRENT_TIME + "=" + System.currentTimeMillis());
                String rebuild = DatabaseManager.getInstance().getRebuildStatus();
                if (rebuild != null) status.add(StatusKey.DATABASE_REBUILD_STATUS + "=" + rebuild);
                status.add(StatusKey.DICOM_SCP_SERVER_STATUS + "=" + (scp != null && scp.isAlive() ? "running" : "stopped"));
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                ProtocolMessages.writeMessage(out, ResponseType.RESPONSE, status);
                out.flush();
            } else if (command == ServerCommand.RESTART || command == ServerCommand.RELOAD_CONFIGURATION) {
                if (command == ServerCommand.RELOAD_CONFIGURATION) loadConfiguration();
                stopScp();
                startScp();
                startupTime = System.currentTimeMillis();
            } else if (command == ServerCommand.REBUILD_DATABASE) {
                DatabaseManager.getInstance().rebuildLocalDatabase(TempDirectoryManager.getInstance().getDicomDirectory());
            } else if (command == ServerCommand.IMPORT_DICOMDIR) {
                for (String file : files) store(new File(file), false);
                imported.addAll(seriesUids);
                schedule();
                sendPending();
            } else if (command == ServerCommand.STORESCU) {
                sendPending();
            }
        } finally {
            socket.close();
        }
    }

    private synchronized void startScp() throws IOException {
        WorkstationConfig config = WorkstationConfig.getInstance();
        // setpriv (util-linux) ends storescp with this process.
        ProcessBuilder builder = new ProcessBuilder("setpriv", "--pdeathsig", "KILL", "storescp", "-aet", config.getAeTitle(), "+xa", "-uf",
                "-od", spool.getPath(), "-xcr", "echo stored #p/#f", String.valueOf(config.getDicomScpPort()));
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        scp = process;
        Thread reader = new Thread("storescp") {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = in.readLine()) != null;) {
                        if (line.startsWith("stored ")) store(new File(line.substring(7)), true);
                        else System.err.println("storescp: " + line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            try {
                new Socket("127.0.0.1", config.getDicomScpPort()).close();
                return;
            } catch (IOException e) {
                try { Thread.sleep(50); } catch (InterruptedException e1) { return; }
            }
        }
    }

    private synchronized void stopScp() {
        if (scp != null) {
            scp.destroy();
            try { scp.waitFor(); } catch (InterruptedException e) { }
            scp = null;
        }
    }

    /** Puts a file into its series folder of the data folder, stores it in the database and tells the viewers. */
    private synchronized void store(File file, boolean move) {
        try {
            DicomObject object = JdtUtil.readDicomObject(file, false);
            DicomDataModel model = new DicomDataModel(object);
            AddSopInstanceEvent event = new AddSopInstanceEvent(NAME);
            event.sopInstanceUid = (String) model.getProperty(DicomAttribute.SOPInstanceUID);
            event.seriesInstanceUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
            event.studyInstanceUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);
            event.patientId = (String) model.getProperty(DicomAttribute.PatientID);
            event.accessionNumber = (String) model.getProperty(DicomAttribute.AccessionNumber);
            File target = DicomFileStore.dicomFileFor(new DicomFileStore().createSeriesDirectory(
                    event.studyInstanceUid, event.seriesInstanceUid), event.sopInstanceUid);
            if (move) Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (DicomStore.getInstance().storeFile(target)) sendEvent(event);
        } catch (Exception e) {
            System.err.println("Cannot store " + file + ": " + e);
        }
    }

    /**
     * The imported series that wait to be sent (IMPORTING) may now be sent (PENDING); true when
     * there were such. Runs after each import and every 10 seconds, as the viewer queues them
     * after asking for the import.
     */
    private synchronized boolean schedule() throws Exception {
        boolean scheduled = false;
        OutgoingSeriesStore store = new OutgoingSeriesStore();
        for (Object row : store.getAllSeries()) {
            OutgoingSeries series = (OutgoingSeries) row;
            if (series.getState() == OutgoingSeries.IMPORTING
                    && imported.contains(series.getProperty(DicomAttribute.SeriesInstanceUID))) {
                series.setState(OutgoingSeries.PENDING);
                store.saveSeries(series);
                scheduled = true;
            }
        }
        return scheduled;
    }

    /** Sends each PENDING outgoing series' files with dcmtk storescu to its node. */
    private synchronized void sendPending() throws Exception {
        OutgoingSeriesStore store = new OutgoingSeriesStore();
        LocalDatabaseAccess database = new LocalDatabaseAccess();
        for (Object row : store.getAllSeries()) {
            OutgoingSeries series = (OutgoingSeries) row;
            if (series.getState() != OutgoingSeries.PENDING) continue;
            series.setState(OutgoingSeries.SENDING);
            store.saveSeries(series);
            String seriesUid = (String) series.getProperty(DicomAttribute.SeriesInstanceUID);
            List<String> command = new ArrayList<String>();
            command.add("storescu");
            command.add("-aet");
            command.add(WorkstationConfig.getInstance().getAeTitle());
            command.add("-aec");
            command.add((String) series.getProperty(OutgoingSeries.DestinationAeTitle));
            command.add((String) series.getProperty(OutgoingSeries.DestinationHost));
            command.add(String.valueOf(series.getProperty(OutgoingSeries.DestinationPort)));
            File folder = database.getSeriesPath(seriesUid);
            File[] files = folder == null ? null : folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) command.add(files[i].getPath());
            String error = null;
            if (files == null || files.length == 0) {
                error = "No files of series " + seriesUid + " in the local database";
            } else {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                String output = new String(process.getInputStream().readAllBytes());
                if (process.waitFor() != 0) error = output.trim();
            }
            if (error == null) {
                series.setState(OutgoingSeries.SENT);
            } else {
                series.setState(OutgoingSeries.FAILED);
                series.setProperty(OutgoingSeries.LastError, error);
            }
            store.saveSeries(series);
        }
    }
}
