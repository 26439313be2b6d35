package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.systemutilities.lib.SystemUtilities;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

/**
 * Prints the images displayed in the application
 *
 */
public final class PrintAction extends ViewerAction2 {

	/**
	 * Print margin, in inches.
	 */
	private static final float PRINT_MARGIN = 0.25f;
	

	/**
	 * Keep the last used print service, so we can use it in subsequent print requests.
	 */
	private static PrintService defaultPrintService = null;
	
	/**
	 * Keep a reference to the last print job's attributes for subsequent print requests.
	 */
	private static final PrintRequestAttributeSet cachedPrintAttributes = 
		new HashPrintRequestAttributeSet();
	
	/**
	 * Reference to Viewer
	 */
	private final BaseViewerFrame viewer;
	
	/**
	 * Create an action to print images in viewer passed in
	 * @param viewer the viewer whose images are printed
	 */
	public PrintAction(final BaseViewerFrame viewer) {
		this.viewer = viewer;
	}

	/**
	 *
	 *	Carries out printing operations
	 */
	@Override
	public final void handleAction(final ActionEvent e) {
		// Checked first so no dialog or job starts when no service accepts a Printable.
		if (!hasPrinters()) {
			MultiMonitorOptionDialog.showConfirmDialog(viewer,
					"There are no printers capable of handling this request.\n",
					"Printing Error",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		ViewingArea viewingArea;
		viewingArea = viewer.imageArea;
		
		// Orientation follows the component's shape: taller than wide prints portrait, otherwise
		// landscape, so a square area prints landscape.
		if (e.getActionCommand().equals("PRINT-VIEWING-AREA")) {
			printDocument(viewingArea, viewingArea.getWidth() < viewingArea.getHeight());			
		} else if (e.getActionCommand().equals("PRINT-SELECTED-IMAGE")) {
			// An empty series has nothing to print, so only a message is shown.
			if (viewingArea.getSelectedSeriesView().getSeriesData().isEmpty()) {
				MultiMonitorOptionDialog.showConfirmDialog(viewer, "Please select a non-empty series.",
						"Printing Error", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			} else {
				ImageView imageView;
				imageView = viewingArea.getSelectedSeriesView().getSelectedView();
				printDocument(imageView, imageView.getWidth() < imageView.getHeight());
			}
		}
	}
	
	/*
	 * Shows the print dialog and prints the given printable on the event dispatch thread.
	 */
	private void printDocument(final Printable printable, final boolean portrait) {
		// The dialog and print job run later on the event dispatch thread, so performAction
		// returns before printing starts, and print errors are reported from inside this runnable.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				DocFlavor.SERVICE_FORMATTED flavor;
				flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
				 
				PrintService[] printServices;
				// Looked up again rather than reusing hasPrinters, so the dialog lists the
				// services present at the moment it opens.
				printServices = PrintServiceLookup.lookupPrintServices(flavor, null);

				PrintService service;
				// Prefers the service used last if it is still listed; otherwise falls back to the
				// system default, which may be null.
				service = pickPrintService(PrintAction.this, printServices);

				PrintRequestAttributeSet attributes;
				attributes = createAttributeSetFor(PrintAction.this, flavor, service, portrait);

				PrintService selectedService;
				// The dialog edits attributes in place, so the user's choices are what gets
				// printed and remembered. It opens 50 pixels right of and below the viewer's
				// corner.
				selectedService = ServiceUI.printDialog(null, 
						getViewer(PrintAction.this).getX() + 50, 
						getViewer(PrintAction.this).getY() + 50, 
						printServices, service, flavor, attributes);
				if (selectedService == null) {
					// User pressed cancel.
					return;
				}
				
				// Saved only after the user confirms, so a cancelled dialog leaves the earlier
				// service and settings unchanged.
				rememberPrintSettingsFor(PrintAction.this, selectedService, attributes);

				DocPrintJob printJob;
				printJob = selectedService.createPrintJob();
				
				Doc doc;
				doc  = new SimpleDoc(printable, flavor, new HashDocAttributeSet());
				
				try {
					// Any failure is logged and shown to the user instead of propagating out of
					// the event thread.
					printJob.print(doc, attributes);
				} catch (final Exception e) {
					DebugLog.exception("Printing Error", e);

					MultiMonitorOptionDialog.showConfirmDialog(getViewer(PrintAction.this), 
							"There was an error printing the document.\nPlease verify the status of your printer.",
							"Printing Error",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
	
	/**
	 * Find out whether there are any printers available.
	 * 
	 * @return boolean
	 */
	private static boolean hasPrinters() {
		DocFlavor.SERVICE_FORMATTED flavor;
		flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		 
		PrintService[] printServices;
		printServices = PrintServiceLookup.lookupPrintServices(flavor, null);
		if (printServices != null && printServices.length > 0) {
			return true;
		}
		
		return false;
	}
	
	/*
	 *  Select a PrintService
	 */
	private static PrintService selectPrintService(final PrintService[] printServices) {	    
	    // A remembered service is reused only while it is still among the looked-up services,
	    // compared with equals.
	    if (defaultPrintService != null) {
	    	for (int i = 0; i < printServices.length; ++i) {
	    		// Has the default service still been installed?
				if (printServices[i].equals(defaultPrintService)) {
					return defaultPrintService;
				}
			}
		}
	    
	    // Overwrites the remembered service even when no default exists and this is null.
	    defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
	    return defaultPrintService;
	}
	
	/*
	 *  Create a new attribute set object containing the print attributes.
	 */
	private PrintRequestAttributeSet createAttributeSet(final DocFlavor flavor,
			final PrintService service, final boolean portrait) {
		
		PrintRequestAttributeSet attributes;
		attributes = new HashPrintRequestAttributeSet();

		// The cache is shared by all instances; the lock keeps a concurrent rememberPrintSettings
		// from being read half cleared.
		synchronized (cachedPrintAttributes) {
			// Media defaults are worked out only until a print is confirmed; after that the
			// remembered settings replace them.
			if (cachedPrintAttributes.isEmpty()) {
				applyMediaSettings(flavor, service, attributes);
			} else {
				attributes.addAll(cachedPrintAttributes);
			}
		}

		// Added after the copy so the current component shape overrides any remembered
		// orientation.
		attributes.add(portrait ? OrientationRequested.PORTRAIT : OrientationRequested.LANDSCAPE);
		
		return attributes;
	}
	
	/*
	 *  Remember the print settings
	 */
	private static void rememberPrintSettings(final PrintService printService, final PrintRequestAttributeSet attributes) {
		defaultPrintService = printService;
		synchronized (cachedPrintAttributes) {
			// Cleared first so attributes absent from the latest job do not carry over.
			cachedPrintAttributes.clear();
			cachedPrintAttributes.addAll(attributes);
		}
	}

	/*
	 *  Adds the supported media size and a printable area to the attributes.
	 */
	private void applyMediaSettings(final DocFlavor flavor,
			final PrintService service, final PrintRequestAttributeSet attributes) {
		
		// Without a service there are no supported values to ask for, so the printer's own
		// defaults apply.
		if (service == null) {
			return;
		}
		
		if (mediaClass == null) {
			mediaClass = loadClass("javax.print.attribute.standard.Media");
		}
		
		Object mediaSize;
		// The result may be a single value or an array; findInstance handles both.
		mediaSize = service.getSupportedAttributeValues(mediaClass, flavor, null);
		
		MediaSizeName mediaSizeName;
		mediaSizeName = toMediaSizeName(mediaSize);
		// With no named media size, nothing is added and the printer's own defaults apply.
		if (mediaSizeName == null) {
			return;
		}

		MediaSize mediaSizeObj;
		mediaSizeObj = MediaSize.getMediaSizeForName(mediaSizeName);
		if (mediaSizeObj == null) {
			return;
		}

		attributes.add(mediaSizeName);
		
		MediaPrintableArea mediaPrintableArea;
		if (SystemUtilities.isWindows()) {    
			// Windows: Use the printable area suggested by the printer.
	
			if (mediaPrintableAreaClass == null) {
				mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea");
			}
			
			Object supportedValues;
			// Passes attributes, which now hold the media size, so the reported area matches that
			// paper.
			supportedValues = service.getSupportedAttributeValues(mediaPrintableAreaClass, flavor, attributes);
	
			if (mediaPrintableAreaClass == null) {
				mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea");
			}
			
			mediaPrintableArea = (MediaPrintableArea) findInstance(mediaPrintableAreaClass, supportedValues);
			if (mediaPrintableArea == null) {
				return;
			}
		} else {    
			// Other platforms: specify the printable area with a fixed margin on each side.
	
			mediaPrintableArea = new MediaPrintableArea(
					PRINT_MARGIN, 
					PRINT_MARGIN,
					mediaSizeObj.getX(MediaPrintableArea.INCH) - (2f * PRINT_MARGIN), 
					mediaSizeObj.getY(MediaPrintableArea.INCH) - (2f * PRINT_MARGIN), 
					MediaPrintableArea.INCH);
		}
		
		// Example for the fixed margin: letter paper of 8.5 by 11 inches with 0.25 inch margins
		// gives an 8.0 by 10.5 inch area starting at 0.25, 0.25.
		attributes.add(mediaPrintableArea);
	}
	
	public static Class mediaClass;
	
	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException e) {
			// A missing standard class is raised as an error rather than a checked exception,
			// keeping callers free of throws clauses.
			throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
		}
	}
	
	private MediaSizeName toMediaSizeName(final Object value) {
		if (mediaSizeNameClass == null) {
			mediaSizeNameClass = loadClass("javax.print.attribute.standard.MediaSizeName");
		}
		
		return (MediaSizeName) findInstance(mediaSizeNameClass, value);
	}
	
	/*
	 *  Returns the object, or the first element of an array, if it is an instance of the class.
	 */
	private Object findInstance(final Class klass, final Object value) {
		if (klass.isInstance(value)) {
			return value;
		}
		
		// Only the first array element is examined, recursively for nested arrays; an empty array
		// throws ArrayIndexOutOfBoundsException.
		if (value instanceof Object[]) {
			return findInstance(klass, ((Object[]) value)[0]);
		}
		
		return null;
	}
	
	public static Class mediaPrintableAreaClass;
	public static Class mediaSizeNameClass;
	
	public static PrintService pickPrintService(final PrintAction action, final PrintService[] args) {
		return selectPrintService(args);
	}
	
	public static PrintRequestAttributeSet createAttributeSetFor(final PrintAction action, 
			final DocFlavor flavor, 
			final PrintService printService,
			final boolean portrait) {
		
		return action.createAttributeSet(flavor, printService, portrait);
	}
	
	public static BaseViewerFrame getViewer(final PrintAction action) {
		return action.viewer;
	}

	public static void rememberPrintSettingsFor(final PrintAction action, 
			final PrintService printService, 
			final PrintRequestAttributeSet attributes) {
		
		rememberPrintSettings(printService, attributes);
	}
}
