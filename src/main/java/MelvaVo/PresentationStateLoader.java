/*
 * Loads DICOM objects for a series, optionally narrowed to one instance uid, choosing a reader by
 * where the series lives. A series that already has a DicomSeriesHeader is served from it;
 * otherwise loadObjects dispatches on the location type to local file reading, a data-model lookup
 * turned into a file list, a retrieval that is polled until objects arrive, or a PACS load that
 * may also be cached. The header helpers wrap the resulting list in a new DicomSeriesHeader.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SolneRix.DicomSeriesHeader;
import SolneRix.SolneRixException;

import SoldeRo.Data.DicomDirSeriesLocation;
import SoldeRo.Data.PacsSeriesLocation;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PresentationStateLoader
{
  public static List getDicomObjects(ViewerSession dataSource, DicomSeries series, String uid)
    throws IOException, DicomException
  {
    if ((series.header instanceof DicomSeriesHeader)) {
      DicomSeriesHeader header = (DicomSeriesHeader)series.header;
      // A null uid means the whole series; a new ArrayList is returned, so callers can change it
      // without touching the header's list.
      if (uid == null) {
        return new ArrayList(header.getDicomObjects());
      }
      DicomObject dicomObjectByUid;
      // An unknown uid yields an empty immutable list rather than null.
      if ((dicomObjectByUid = header.getDicomObjectByUid(uid)) == null) {
        return Collections.EMPTY_LIST;
      }
      return Collections.singletonList(dicomObjectByUid);
    }

    return loadObjects(dataSource, series.location, uid);
  }

  public static List loadObjects(ViewerSession dataSource, SeriesLocation location, String uid)
    throws IOException, DicomException
  {
    if ((location instanceof DicomDirSeriesLocation)) {
      return readDicomDirObjects((DicomDirSeriesLocation)location, uid);
    }
    if ((location instanceof DataModelSeriesLocation)) {
      // The data-model location becomes a file-based location with the same series uid and is then
      // read like a local directory series.
      return readDicomDirObjects(new DicomDirSeriesLocation(location.getSeriesUid(), DataModelSeriesLocation.loadDataSeries((DataModelSeriesLocation)location)), uid);
    }
    if ((location instanceof SeriesLocationEntry)) {
      // This path waits for the full transfer when no uid is given; loadObjectsNoWait takes the
      // same branch with waiting off.
      return waitForObjects(dataSource, location, uid, true);
    }
    if ((location instanceof PacsSeriesLocation)) try
    {
      List list = WaveletSeriesHeaderLoader.loadDicomObjects(dataSource, (PacsSeriesLocation)location, uid);
      // Objects go to the long-term cache only when the session enables it, and only after a load
      // that did not throw.
      if (dataSource.isLongTermCachingEnabled()) CacheAndDatabaseUpdater.storePrObjects(list);
      return list;
    } catch (SolneRixException e) {
      IOException e1;
      (e1 = new IOException(e.getMessage())).initCause(e);
      throw e1;
    }
    // Any other location type, and a null location, are rejected here.
    throw new IllegalArgumentException("Unknown location type: " + (location == null ? "null location!" : location.getClass().getName()));
  }

  public static List loadObjectsNoWait(ViewerSession dataSource, SeriesLocation location, String uid) throws IOException, DicomException {
    if ((location instanceof SeriesLocationEntry)) {
      // With waiting off, the first non-empty list is returned even while the transfer is still
      // running.
      return waitForObjects(dataSource, location, uid, false);
    }
    return loadObjects(dataSource, location, uid);
  }

  /**
   * Moves the series here (SeriesRetriever, which gives up when it does not arrive in time), then
   * polls every second. Returns when the transfer is complete, or, if a uid was given or waiting
   * is off, as soon as the loaded list is non-empty. Returns null if the thread is interrupted.
   */
  private static List waitForObjects(ViewerSession dataSource, SeriesLocation location, String uid, boolean waitForCompletion) throws IOException, DicomException {
    SeriesLocationEntry entry = (SeriesLocationEntry)location;
    Object unused = null;
    SeriesLoadTracker tracker;
    int hasUid;
    try {
      tracker = new SeriesRetriever(entry.connectionParameters, entry.dataModel, false).retrieve();
      // hasUid is kept as 0 or 1 and used as a flag in the polling loop.
      hasUid = uid != null ? 1 : 0;
    } catch (Exception e) {
      IOException e1;
      (e1 = new IOException("Unexpected error trying to start the transfer process.")).initCause(e);
      throw e1;
    }
    long startTime = System.currentTimeMillis();
    // Poll once a second until the transfer has delivered what was asked for
    while (true) {
    	boolean complete = tracker.m_loaded;
      // For a whole-series wait (uid null, waitForCompletion true) nothing is read until m_loaded
      // turns true, so each second only the sleep and log run.
      if (hasUid != 0 || complete || !waitForCompletion) {
        List list = loadObjects(dataSource, tracker.getSeriesLocation(), uid);
        if (complete) return list;
        // accept is 0 only for the whole-series wait, where a partial list is never returned; in
        // the other cases any non-empty list ends the loop.
        int accept = hasUid == 0 && waitForCompletion ? 0 : 1;
        if (!list.isEmpty() && accept != 0) return list;
      }
      String label;
      try {
        Thread.sleep(1000L);
        label = uid == null ? "all images" : uid;
      } catch (InterruptedException e) {
        DebugManager.getDefault().printException("Unexpected exception..!", e);
        // An interrupt ends the wait with null rather than an exception, so loadObjects on this
        // path can return null.
        return null;
      }
      long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
      DebugManager.getDefault().printDebug("Waiting for " + label + " to arrive... Have waited for " + elapsedSeconds + " seconds..");
    }
  }

  private static List readDicomDirObjects(DicomDirSeriesLocation location, String uid) throws IOException, DicomException
  {
    ArrayList list = new ArrayList();
    Iterator iter = location.getFileList().iterator();
    while (iter.hasNext()) {
      File file = (File)iter.next();
      // Each file is parsed in full and its stream is closed in finally, even when parsing throws;
      // a failure while closing is only logged.
      BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));

      DicomObject object = new DicomObject();
      try {
        object.read(stream, false);
      } finally {
        try {
          stream.close();
        } catch (IOException e) {
          DebugManager.getDefault().printException(new StringBuffer().append("Error closing file [").append(file).append("]").toString(), e);
        }
      }
      String objectUid = object.getS(63);
      // Every file is parsed before the uid is compared, so a single-uid lookup still reads the
      // whole file list; a null uid keeps every object.
      if ((uid != null) && (!uid.equals(objectUid))) {
        continue;
      }
      list.add(object);
    }

    return list;
  }

  public static DicomSeriesHeader getSeriesHeader(ViewerSession dataSource, DicomSeries series)
    throws DicomException, IOException
  {
    if ((series.header instanceof DicomSeriesHeader)) {
      return (DicomSeriesHeader)series.header;
    }

    // Without a header, the whole series (null uid) is loaded and wrapped in a new header, which
    // is returned but not stored on the series.
    return new DicomSeriesHeader(getDicomObjects(dataSource, series, null));
  }

  public static DicomSeriesHeader loadSeriesHeader(ViewerSession dataSource, SeriesLocation location) throws DicomException, IOException
  {
    return new DicomSeriesHeader(loadObjects(dataSource, location, null));
  }
}
