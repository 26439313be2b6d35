/*
 * Command-line backend for inspecting and editing one user's layout protocols, which are grouped
 * per modality. main takes a username and a command name and builds a ProtocolCommands around that
 * user's ModalityToolConfig. It then dispatches to a private helper that prints, writes, reads or
 * removes protocols through the LayoutProtocols of a modality. Missing command arguments show up
 * as ArrayIndexOutOfBoundsException and print the usage text. Lookups that find nothing throw
 * RuntimeException, whose message alone is printed.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for managing viewing preferences (for advanced users).
 *
 * @exclude
 */
public final class ProtocolCommands {

	/**
	 * Per-user store that supplies each modality's LayoutProtocols; set once by the constructor.
	 */
	private ModalityToolConfig config;

	/**
	 * Hangs on to state.
	 */
	private ProtocolCommands(ModalityToolConfig config) {
		this.config = config;
	}

	private static void printProtocol(LayoutProtocol protocol) {
		System.out.println("Protocol: " + protocol.getName());
		// Uses the same write method as the file export, so dump output has the same form as an
		// exported file.
		protocol.write(System.out);
	}

	private void printLayoutProtocol(String modality, String protocolName) {
		LayoutProtocol protocol = getLayoutProtocol(modality, protocolName);
		printProtocol(protocol);
	}
	
	private void removeAllProtocols() {
		for (Iterator i = Modality.getAllModalities().iterator(); i.hasNext();) {
			Modality modality = (Modality) i.next();
			LayoutProtocols layouts = config.forModality(modality);
			layouts.clear();
			// Saving after each clear persists the empty list for every modality that
			// Modality.getAllModalities returns.
			layouts.save();
		}
	}

	private void removeProtocol(String modality, String protocolName) {
		LayoutProtocols layouts = getModalityLayouts(modality);
		layouts.removeProtocol(protocolName);
	}

	// list protocols
	// -----------------------------------------------------------------------

	private static void printProtocolNames(List list) {
		for (Iterator i=list.iterator(); i.hasNext(); ) {
			LayoutProtocol p = (LayoutProtocol)i.next();
			System.out.println("    " + p.getName());
		}
	}
	
	private void printModalityProtocols(LayoutProtocols layouts) {
		List protocols = layouts.getProtocols(); 
		// A modality with no protocols prints nothing, not even its heading, so listAll shows only
		// modalities that have at least one protocol.
		if (protocols.isEmpty()) return;
		System.out.println("Modality: " + layouts.modality.getModalityString());
		printProtocolNames(protocols);
	}
	
	private void listProtocols(String modalityString) {
		Modality modality = Modality.getInstance(modalityString);
		LayoutProtocols layouts = config.forModality(modality);
		printModalityProtocols(layouts);
	}

	private void listAllProtocols() {
		for (Iterator i = Modality.getAllModalities().iterator(); i.hasNext();) {
			Modality modality = (Modality) i.next();
			LayoutProtocols layouts = config.forModality(modality);
			printModalityProtocols(layouts);
		}
	}
	
	// export / import
	// -----------------------------------------------------------------------
	
	private void exportDefaultProtocol(String modality, String outFile) throws java.io.FileNotFoundException {
		LayoutProtocol protocol = getDefaultProtocol(modality);
		protocol.write(new java.io.FileOutputStream(outFile));
	}

	private void dumpDefaultProtocol(String modality) {
		LayoutProtocol protocol = getDefaultProtocol(modality);
		printProtocol(protocol);
	}
	
	private void exportProtocol(String modality, String protocolName, String outFile) 
			throws java.io.FileNotFoundException {
		System.out.println("Exporting protocol " + modality + "/" + protocolName 
				+ " to file '" + outFile + "'");
		LayoutProtocol protocol = getLayoutProtocol(modality, protocolName);
		protocol.write(new FileOutputStream(outFile));
	}
	
	private static LayoutProtocol readProtocolFile(String inFile) throws java.io.FileNotFoundException {
		FileInputStream input = new FileInputStream(inFile);
		// The LayoutProtocol constructor builds the protocol from the stream opened on inFile.
		return new LayoutProtocol(input);
	}

	private void importProtocol(String modality, String inFile) throws java.io.FileNotFoundException {
		LayoutProtocol protocol = readProtocolFile(inFile);
		LayoutProtocols layouts = getModalityLayouts(modality);
		// Adds the protocol to the modality's list, whereas importDefaultProtocol replaces the
		// default instead.
		layouts.addProtocol(protocol);
		System.out.println("Imported protocol " + protocol.getName());
	}
	
	private void importDefaultProtocol(String modality, String inFile) 
			throws java.io.FileNotFoundException {
		LayoutProtocol protocol = readProtocolFile(inFile);
		LayoutProtocols layouts = getModalityLayouts(modality);
		layouts.setDefaultProtocol(protocol);
	}
	
	// command impl
	// -----------------------------------------------------------------------

	private LayoutProtocols getModalityLayouts(String modalityString) {
		Modality modality = Modality.getInstance(modalityString);
		return config.forModality(modality);
	}
	
	private LayoutProtocol getLayoutProtocol(String modalityString, String protocolName) {
		LayoutProtocols layouts = getModalityLayouts(modalityString);
		LayoutProtocol protocol = layouts.getProtocol(protocolName);
		// A missing name becomes a RuntimeException, which main catches and prints as its message
		// without the usage text.
		if (protocol == null) {
			throw new RuntimeException("Could not read layout protocol '" + protocolName + "' "
				+ "for modality " + modalityString);
		}
		return protocol;
	}
	
	private LayoutProtocol getDefaultProtocol(String modalityString) {
		Modality modality = Modality.getInstance(modalityString);
		LayoutProtocols layouts = config.forModality(modality);
		LayoutProtocol protocol = layouts.getDefaultProtocol();
		if (protocol == null) {
			throw new RuntimeException("Cannot read default layout protocol "
				+ "for modality " + modalityString);
		}
		return protocol;
	}
	
	// main
	// -----------------------------------------------------------------------
	
	/**
	 * Implements the preferences tool backend.
	 */
	public static void main(String[] args) throws Exception {
		DebugLog.setVerbose(true);
		// With fewer than two arguments the command stays help and p stays null, so only the usage
		// text is printed; every other branch needs p.
		String command = "help";
		ProtocolCommands p = null;
		// For example, "user1 dump CT Chest" sets command to dump and later calls
		// printLayoutProtocol("CT", "Chest").
		if (args.length >= 2) {
			String username = args[0];
			command = args[1];
			p = new ProtocolCommands(ModalityToolConfig.forUser(username));
		}
		boolean showUsage = false;
		try {
			if (command.equals("help")) {
				showUsage = true;
		
			} else if (command.equals("listAll")) {
				p.listAllProtocols();

			} else if (command.equals("list")) {
				p.listProtocols(args[2]);

			} else if (command.equals("dump")) {
				p.printLayoutProtocol(args[2], args[3]);
					
			} else if (command.equals("dumpDefault")) {
				p.dumpDefaultProtocol(args[2]);

			} else if (command.equals("export")) {
				p.exportProtocol(args[2], args[3], args[4]);
				
			} else if (command.equals("exportDefault")) {
				p.exportDefaultProtocol(args[2], args[3]);
				
			} else if (command.equals("import")) {
				p.importProtocol(args[2], args[3]);
					
			} else if (command.equals("importDefault")) {
				p.importDefaultProtocol(args[2], args[3]);
				
			} else if (command.equals("removeAll")) {
				p.removeAllProtocols();
					
			} else if (command.equals("remove")) {
				p.removeProtocol(args[2], args[3]);
					
			} else {
				System.err.println("Unknown command.");
				showUsage = true;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.err.println("Insufficient number of arguments.");
			showUsage = true;			
		} catch (RuntimeException ex) {
			System.err.println(ex.getMessage());				
		}

		if (showUsage) {
			System.err.println("Usage: " + "PreferencesUtility" + " username command [command-args]");
			System.err.println("where commands are:");
			System.err.println("  listAll");
			System.err.println("  list modality");
			System.err.println("  dump modality protocolName");
			System.err.println("  dumpDefault modality");
			System.err.println("  export modality protocolName outfile");
			System.err.println("  exportDefault modality outfile");
			System.err.println("  import modality infile");
			System.err.println("  importDefault modality infile");
			System.err.println("  removeAll");
			System.err.println("  remove modality protocolName");
		}
	}

}
