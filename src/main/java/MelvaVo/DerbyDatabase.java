/*
 * Starts an Apache Derby network server on a fixed port and checks whether the MelvaVoDB database
 * holds the MELVAVO schema. initialize() first sets the Derby system properties and loads the
 * embedded driver so the engine boots together with the network server. It then pings that server
 * until it answers and opens a create=true connection to scan the schema list. shutdown() stops
 * the whole Derby engine through the shutdown URL.
 */
package MelvaVo;

import LandeNor.DebugManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;

public final class DerbyDatabase {

	private static final int PORT_NUMBER = 5037;

	static {
		// Set in a static initializer so the port property is in place as soon as this class is
		// initialized; startNetworkServer sets it again before booting the engine.
		System.setProperty("derby.drda.portNumber",String.valueOf(PORT_NUMBER));
	}

	private void startServer() throws Exception {
		startNetworkServer();
		waitForServer();
	}

	private static void startNetworkServer() throws Exception {
		System.setProperty("derby.drda.startNetworkServer", "true");
		System.setProperty("derby.drda.portNumber", String.valueOf(PORT_NUMBER));
		// Loading the embedded driver boots the Derby engine, which reads the properties set just
		// above and starts the network server, so those properties must be set first.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
	}

	private static void waitForServer() throws Exception {
		Exception e = null;
		NetworkServerControl server = new NetworkServerControl();
		// Up to ten attempts, one second apart, so about ten seconds in all; even the first ping
		// waits a second. If every ping fails, the exception from the last one is rethrown.
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(1000);
				server.ping();
				DebugManager.getDefault().printTrace("Derby ping ok!");
				return;
			}
			catch(Exception e1) {
				e = e1;
			}
		}
		throw e;
	}

	private static Connection openConnection(String attrs) throws Exception {
		String connname = "jdbc:derby:MelvaVoDB;";
		// attrs is appended after the database name, for example
		// "jdbc:derby:MelvaVoDB;create=true;".
		if (attrs != null) connname += attrs;
		return DriverManager.getConnection(connname); 
	}

	private static void shutdownEngine() {
		try {
			// An empty database name with shutdown=true stops the whole engine; Derby reports a
			// successful shutdown by throwing SQLException, so it is ignored.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		}
		catch(SQLException e) {}
	}

	private boolean hasSchema() {
		Connection conn = null;
		boolean result = false;
		try {
			conn = createConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getSchemas();
			while (rs.next()) {
				String schemaName = rs.getString(rs.findColumn("TABLE_SCHEM"));
				// Derby stores unquoted identifiers in upper case, so the match ignores case.
				if (schemaName.equalsIgnoreCase("melvavo")) {
					result = true;
					break;
				}
			}
			rs.close();
		}
		catch(Exception e) {
			// Any failure, including a failed connection or metadata query, is reported as the
			// schema being absent.
			result = false;
		}
		finally {
			if (conn != null) {
				try { conn.close(); } catch(SQLException e) {}
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the MELVAVO schema exists. Connecting with create=true can
	 * create an empty database, but it does not create that schema.
	 */
	public final boolean initialize() throws Exception {
		startServer();
		return hasSchema();
	}

	public static void shutdown() throws Exception {
		shutdownEngine();
	}
	
	@SuppressWarnings("unused")
	private static boolean isServerRunning() {
		try {
			NetworkServerControl server = new NetworkServerControl();
			server.ping();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	private Connection createConnection() throws Exception {
		return openConnection("create=true;");
	}
	
}
