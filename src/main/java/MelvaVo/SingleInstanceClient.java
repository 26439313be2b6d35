/*
 * Opens a TCP connection to port 5030 on the loopback address and sends each command as a line,
 * flushing after each one. It then half-closes the output to mark the end of the request. Reply
 * lines are read until the viewer closes the connection and are appended to receivedLines. The
 * method returns true only when the whole exchange completes. A refused connection, which means no
 * viewer is listening, and any other I/O error both return false.
 */
package MelvaVo;

import StringUtilities.StringJoin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/*
 * Passes a command line to a viewer already running on the local machine and
 * collects the lines it answers with.
 */
public final class SingleInstanceClient {

	private static final int VIEWER_PORT = 5030;

	/**
	 * Lines are appended on every call and never cleared, so a reused client accumulates replies
	 * from all its exchanges.
	 */
	private List receivedLines = new ArrayList();

	public final boolean sendToExistingViewer(String[] commands) {

		InetSocketAddress socketAddress = null;
		Socket clientSocket = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {

			socketAddress = new InetSocketAddress(InetAddress
					.getByName("127.0.0.1"), VIEWER_PORT);
			DebugLog.trace("Trying to connect to existing viewer client...");
			clientSocket = new Socket(socketAddress.getHostName(),
					socketAddress.getPort());
			DebugLog.trace("Connected to a viewer client @ localhost:127.0.0.1, port 5030");
			out = new DataOutputStream(clientSocket.getOutputStream());

			DebugLog.trace("Sending new command line ...");
			for (int i = 0; i < commands.length; i++) {
				// getBytes uses the platform default charset, so the viewer must decode with the
				// same one.
				out.write(commands[i].getBytes());
				out.write('\n');
				out.flush();
			}
			// Shutting down only the output lets the viewer see end of stream while this side can
			// still read the reply.
			clientSocket.shutdownOutput();
			in = new BufferedReader(new InputStreamReader(clientSocket
					.getInputStream()));
			DebugLog.trace("Receiving ...");

			String buf;
			// readLine returns null only when the viewer closes its side, so this loop blocks
			// until the viewer has finished answering.
			while ((buf = in.readLine()) != null) {
				DebugLog.trace("Received: [" + buf + "]");
				receivedLines.add(buf);
			}
			DebugLog.trace("Done.");
			return true;
		} catch (ConnectException e) {
			DebugLog
					.trace("Unable to connect: no existing viewer client running on localhost:127.0.0.1, port 5030");
			return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the socket also closes its streams, so closing out afterwards has
				// nothing left to release.
				if (clientSocket != null)
					clientSocket.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void sendAndLog(String[] commands) {
		// Runs one exchange on a new client and logs every reply line, whether or not the exchange
		// succeeded.
		SingleInstanceClient client = new SingleInstanceClient();

		client.sendToExistingViewer(commands);
		DebugLog.trace("Received data:\n"
				+ StringJoin.listJoin(client.receivedLines, "\n"));
	}

}
