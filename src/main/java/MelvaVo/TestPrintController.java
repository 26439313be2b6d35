/*
 * Sends a single test-pattern image to a DICOM printer as a cancellable background job with a
 * progress window. It builds a print job from the printer's default protocol with one copy, a
 * one-by-one film layout and true size turned off. It supplies an image provider that reads the
 * pattern from a bundled zip on request, then starts a worker controller that runs the job.
 */
package MelvaVo;

import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import ZentaLia.Print.DicomPrintImage;
import ZentaLia.Print.DicomPrintImageProvider;
import ZentaLia.Print.DicomPrintJobController;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;

import java.awt.Window;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public final class TestPrintController
{
	public static void printTestPattern(Printer printer, Window window, ViewerSession viewerSession)
	{
		PrintJob printJob = new PrintJob();
		printJob.setPrinter(printer);
		final PrintProtocol printProtocol = new PrintProtocol(printer.getConfiguration().getDefaultProtocol());
		printProtocol.setProperty(DicomAttribute.NumberOfCopies, new Integer(1));
		// In the DICOM Image Display Format attribute, STANDARD\1,1 means one column by one row,
		// so one image per film.
		printProtocol.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\1,1");
		printProtocol.setTrueSize(false);
		printJob.setProtocol(printProtocol);
		printJob.setCallingAeTitle(HostIdentity.getClientName());
		DicomPrintImageProvider printImageProvider = new DicomPrintImageProvider()
		{
			public final int getNumberOfImages()
			{
				return 1;
			}

			// The index is ignored because the provider reports exactly one image; each call
			// reopens the bundled zip and reads the DICOM object from its first entry.
			public final DicomPrintImage getImage(int i) throws DicomException
			{
				DicomObject dicomobj = new DicomObject();
				ZipInputStream zipStream = null;
				try
				{
					zipStream = new ZipInputStream(IconLoader.loadStream("dicom-test-pattern.zip"));
					zipStream.getNextEntry();
					dicomobj.read(zipStream);
				}
				catch (IOException ie)
				{
					// The IOException is wrapped so the failure fits getImage's DicomException
					// signature, with the original kept as cause.
					DicomException dicomEx = new DicomException("Couldn't read dicom test pattern.");
					dicomEx.initCause(ie);
					throw dicomEx;
				}
				finally
				{
					// Close errors are swallowed so they cannot replace the result or an exception
					// already thrown; a null stream, left when opening failed, is covered too
					// because the NullPointerException is caught.
					try
					{
						zipStream.close();
					}
					catch (Exception dumb)
					{
					}
				}
				return new DicomPrintImage(dicomobj, 200.0);
			}

			public final void dispose()
			{
			}
		};
		printJob.setImageProvider(printImageProvider);
		DicomPrintJobController pjController = new DicomPrintJobController(printJob, DimseStatusRepository.getWarningCodes());
		PrintJobTask printJobTask = new PrintJobTask(viewerSession, pjController, printImageProvider);
		WorkerController wController = WorkerControllerUtilities.createCancellableProgressController(printJobTask, window,
																							IconLoader.load("send-to-networked-printer.png"), "Printing test image to " + printer.getName());
		wController.start();
	}
}
