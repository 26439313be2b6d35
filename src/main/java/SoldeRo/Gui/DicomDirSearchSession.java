/*
 * Binds a search session to one DICOMDIR file; each call creates a new search client or series
 * mover client reading that same stored file.
 */
package SoldeRo.Gui;

import SoldeRo.Search.DicomDirSearchClient;
import SoldeRo.Search.DicomDirSeriesMoverClient;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SeriesMoverClient;

import java.io.File;

public class DicomDirSearchSession extends SearchSession
{
	private File mDicomDir;
	
	public DicomDirSearchSession(String name, File dicomDir)
	{
		super(name);
		mDicomDir = dicomDir;
	}
	
	public SearchClient createSearchClient()
	{
		return new DicomDirSearchClient(mDicomDir);
	}
	
	public SeriesMoverClient createSeriesMoverClient()
	{
		return new DicomDirSeriesMoverClient(mDicomDir);
	}
}
