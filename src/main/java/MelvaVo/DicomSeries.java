/*
 * Represents one DICOM series, identified by its series instance UID. It holds the fields derived
 * from the header, its study, location and data source, and, once a reader is set, a per-index
 * cache of loaded images. View references are counted per series and in total. setReader installs
 * a reader and an optional directory lock. The last releaseViewReference removes the series from
 * its SeriesSet, cancels its cached images, calls loadAll on the reader and releases the lock. New
 * files found in the locked series directory are installed, added to the header, and passed to the
 * reader and to images already cached. Methods that take both monitors take the SeriesSet first
 * and then the series. Static helpers check a list of series for a common study or modality and
 * sum their image counts.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import DateUtilities.DateStringBuilder;
import DateUtilities.DateUtilities;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import Notification.NotificationType;
import Notification.Notifier;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.Modality;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DicomSeries implements Comparable
{
  /**
   * With 20 attempts spaced 500 ms apart, acquireDirectoryLock waits about 10 seconds in total
   * before giving up.
   */
  private static final long RETRY_DELAY_MS = 500L;
  private static final int MAX_LOCK_ATTEMPTS = 20;
  /**
   * Sum of view references across all series; addViewReference and releaseViewReference each move
   * it by one.
   */
  private static volatile int totalViewReferenceCount = 0;
  /**
   * Null until setReader runs and again after clearState; without it, getImageCount reports 1 and
   * getImageAt returns a shared default.
   */
  private SeriesProcessor reader;
  /**
   * Cache from an Integer image index to the DatasetSeries loaded by getImageAt; it is cleared
   * whenever the reader changes.
   */
  private final Map readers = new HashMap();
  /**
   * Lock on this series' directory; loadNewFiles and mapFilesToInstances assert that it is
   * present.
   */
  private DirectoryLock directoryLock;
  public StudyEntry study;
  public final String seriesInstanceUid;
  public SeriesHeader header;
  public Date seriesDate;
  public int seriesNumber;
  public String seriesDescription;
  /**
   * SeriesSet that owns this series; its monitor is taken before this object's monitor.
   */
  private final SeriesSet seriesSet;
  private volatile int viewReferenceCount = 0;
  public SeriesLocation location;
  public DataSource dataSource;
  public static final boolean ASSERTIONS_DISABLED;
  /**
   * Caches the Class looked up by the static initializer.
   */
  public static Class seriesClass;

  public static int getTotalViewReferenceCount()
  {
    return totalViewReferenceCount;
  }

  public DicomSeries( SeriesSet seriesSet, SeriesHeader header, SeriesLocation location )
  {
    this.seriesSet = seriesSet;
    setHeader( header );
    this.location = location;
    // The UID is read from the header that setHeader has just validated, and it must not be empty.
    this.seriesInstanceUid = this.header.getSeriesInstanceUid();
    if( StringCheck.isStringEmpty( this.seriesInstanceUid ) )
      throw new IllegalArgumentException( "Invalid series header: empty series instance UID" );

    // A null or INTERNAL location is accepted as is; any other location must name the same series
    // UID.
    if( location != null && location != InternalSeriesLocation.INTERNAL && !StringCheck.stringsEqual( this.seriesInstanceUid, location.getSeriesUid() ) )
    {
      throw new IllegalArgumentException(
        "SeriesLocation has invalid series instance UID [" + location.getSeriesUid() + "] -- expected [" + this.seriesInstanceUid + "]" );
    }
  }

  private void setHeader( SeriesHeader seriesHeader )
  {
    if( seriesHeader == null )
      throw new IllegalArgumentException( "Cannot set null SeriesHeader" );
    this.header = seriesHeader;
    // A series number that is not a valid integer becomes 1 (see parseNumber).
    this.seriesNumber = parseNumber( this.header.getSeriesNumber() );

    this.seriesDate = DateUtilities.getDate( this.header.getSeriesDate(), this.header.getSeriesTime() );
    this.seriesDescription = this.header.getSeriesDescription();
    // The header's UID accessor and its element 426 must agree, or the header is rejected; the
    // fields above are already overwritten when this throws.
    if( !StringCheck.stringsEqual( this.header.getSeriesInstanceUid(), (String) seriesHeader.getElementValue( 426 ) ) )
    {
      throw new IllegalArgumentException( "SeriesHeader.getSeriesInstanceUid()=" + seriesHeader.getSeriesInstanceUid() + ", but getElementValue()=" + seriesHeader.getElementValue( 426 ) );
    }
  }

  public final void updateHeader( SeriesHeader seriesHeader )
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // Only a header with the same series UID may replace the current header fields.
        checkSeriesUid( seriesHeader.getSeriesInstanceUid() );
        setHeader( seriesHeader );
      }
    }
  }

  public final void setReader( SeriesProcessor seriesProcessor, int viewCount, boolean lock )
  {
    List list = null;
    SeriesProcessor oldReader = null;
    DirectoryLock directorylock = null;
    String seriesUid = seriesProcessor.seriesHeader.getSeriesInstanceUid();
    // The lock is acquired before the SeriesSet monitor is entered, because acquiring it may wait
    // for up to about 10 seconds.
    DirectoryLock newLock = acquireDirectoryLock( seriesProcessor.seriesHeader.getStudyInstanceUid(), seriesUid, lock );
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        try
        {
          checkSeriesUid( seriesUid );
          int viewReferenceCount = getViewReferenceCount();
          // A new reader is refused when the series already has a reader and more than viewCount
          // views reference it; without a reader, any count is accepted.
          if( hasReader() && viewReferenceCount > viewCount )
          {
            throw new IllegalStateException(
              "Series " + seriesUid + " has " + viewReferenceCount + " views.  " + "Cannot set a series reader with multiple views" );
          }
        }
        catch( RuntimeException e )
        {
          // On a rejected call, a newly acquired lock is released, but a lock reused from this
          // series is kept because the series still holds it.
          if( newLock != null && newLock != this.directoryLock )
            newLock.release();
          throw e;
        }
        // The old cache, reader and lock are snapshotted before clearState wipes them, so they can
        // be released once the new reader is installed.
        list = new ArrayList( this.readers.values() );
        oldReader = this.reader;
        directorylock = this.directoryLock;
        clearState();
        this.reader = seriesProcessor;
        setHeader( seriesProcessor.seriesHeader );
        this.readers.clear();
        this.directoryLock = newLock;
        // When acquireDirectoryLock returned the existing lock, it must not be released, because
        // the new state keeps using it.
        if( directorylock == newLock )
          directorylock = null;
        releaseResources( list, oldReader, directorylock );
      }
    }
    // loadNewFiles runs with no monitor held; only mapping and attaching the files happen under
    // the monitors.
    if( this.directoryLock != null )
    {
      List newFiles = loadNewFiles( true );
      synchronized( this.seriesSet )
      {
        synchronized( this )
        {
          Map map = mapFilesToInstances( newFiles );
          attachInstances( map );
        }
      }
    }
    // Except for PR series, each image is loaded eagerly through getImageAt, which fills the cache
    // right away.
    if( getModality() != Modality.PR )
    {
      for( int i = 0; i < getImageCount(); i++ )
      {
        getImageAt( i );
      }
    }
  }

  private DirectoryLock acquireDirectoryLock( String studyInstanceUid, String seriesInstanceUid, boolean acquireLock )
  {
    // Returns null when no lock is wanted, when all attempts fail, or on an IOException.
    if( !acquireLock )
      return null;
    synchronized( this )
    {
      try
      {
        DicomFileStore dicomFileStore = new DicomFileStore();
        File seriesDirectory = dicomFileStore.createSeriesDirectory( studyInstanceUid, seriesInstanceUid );
        // An existing lock that already covers this series directory is reused instead of being
        // locked again.
        if( this.directoryLock != null && this.directoryLock.lockForDirectory( seriesDirectory ) )
          return this.directoryLock;
        for( int index = 0; index < MAX_LOCK_ATTEMPTS; index++ )
        {
          DirectoryLock lock;
          if( ( lock = DirectoryLock.tryLock( seriesDirectory, "MelvaVo Series.acquireDirectoryLock()" ) ) != null )
            return lock;
          DebugManager.getDefault().printTrace(
            "Failed to acquire directory lock for series " + seriesInstanceUid + ", " +
            "will retry in " + RETRY_DELAY_MS + " milliseconds" );
          try
          {
            // wait releases this object's monitor during the pause so other threads can use the
            // series; an interrupt only ends the pause early, and the loop goes on.
            wait( RETRY_DELAY_MS );
          }
          catch( InterruptedException ie )
          { //do nothing here
          }
        }

        DebugManager.getDefault().printError( "Failed (due to timeout) to acquire directory lock for series " + seriesInstanceUid );
        return null;
      }
      catch( IOException ie )
      {
        DebugManager.getDefault().printException( "Failed to acquire directory lock for series " + seriesInstanceUid, ie );
      }
      return null;
    }
  }

  public final synchronized boolean lockDirectory()
  {
    // At least one view reference is required; the result replaces directoryLock and is null when
    // acquisition fails.
    if( this.viewReferenceCount <= 0 )
    {
      throw new IllegalStateException( "Cannot acquire directory lock without a view reference on this Series" );
    }
    this.directoryLock = acquireDirectoryLock( this.study.studyInstanceUid, this.seriesInstanceUid, true );
    if( this.directoryLock != null )
      return true;
    return false;
  }

  public final DirectoryLock getDirectoryLock()
  {
    return this.directoryLock;
  }

  private void checkSeriesUid( String s )
  {
    // Throws when s differs from this series' UID, including when s is null.
    if( !this.seriesInstanceUid.equals( s ) )
    {
      throw new IllegalArgumentException( "New series instance UID (" + s + ") does not match existing UID (" + this.seriesInstanceUid + ")" );
    }
  }

  public String toString()
  {
    return super.toString() + ": " + this.seriesInstanceUid;
  }

  public final void setStudy( StudyEntry study )
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // The study must carry the same study UID as the series header.
        if( !this.header.getStudyInstanceUid().equals( study.studyInstanceUid ) )
        {
          throw new IllegalArgumentException(
            "Study instance UID (" + study.studyInstanceUid + ") does not match " + "study instance UID in series header (" +
            this.header.getStudyInstanceUid() + ")" );
        }
        this.study = study;
      }
    }
  }

  public final SeriesLocation getSeriesLocation()
  {
    return this.location;
  }

  public final void setSeriesLocation( SeriesLocation seriesLocation )
  {
    // Null is ignored, so a location once set cannot be cleared here.
    if( seriesLocation != null )
      this.location = seriesLocation;
  }

  public final void setDataSource( DataSource source )
  {
    // Null is ignored, so a data source once set cannot be cleared here.
    if( source == null )
      return;
    dataSource = source;
  }

  public final DataSource getDataSource()
  {
    return dataSource;
  }

  public final boolean hasReader()
  {
    return this.reader != null;
  }

  public int compareTo( Object obj )
  {
    DicomSeries in = (DicomSeries) obj;
    int res = 0;
    // Ordering is by date when both series have one, then by series number, then by UID. For
    // example, equal dates with numbers 3 and 5 give 3 - 5 = -2, so the first sorts earlier.
    if( this.seriesDate != null && in.seriesDate != null )
    {
      res = this.seriesDate.compareTo( in.seriesDate );
    }
    if( res == 0 )
    {
      res = this.seriesNumber - in.seriesNumber;
    }
    if( res == 0 )
    {
      res = this.seriesInstanceUid.compareTo( in.seriesInstanceUid );
    }
    return res;
  }

  public final List getInstanceUids()
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // Without a reader there is nothing to attach, so null is returned without touching the
        // files.
        if( this.reader == null )
        {
          return null;
        }
      }
    }
    // Notification on failure is off here. The result lists only the keys of files installed by
    // this call, or is null when none arrived.
    List list = loadNewFiles( false );
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        Map map = mapFilesToInstances( list );
        attachInstances( map );
        if( map.isEmpty() )
        {
          return null;
        }
        return new ArrayList( map.keySet() );
      }
    }
  }

  private List loadNewFiles( boolean isNotifyingOnFailure )
  {
    if( !ASSERTIONS_DISABLED && this.directoryLock == null )
      throw new AssertionError( "Require series directory lock, but was null" );
    // The callback collects each DicomObject that installNewFiles reports; when errors occur, only
    // the first one is logged and notified.
    final List filesRef = new ArrayList();
    DicomObjectCallback dicomObjectCallback = new DicomObjectCallback()
    {
      public final void onDicomObject( DicomObject object )
      {
        filesRef.add( object );
      }
    };
    Throwable throwables[];
    if( ( throwables = DicomFileStore.installNewFiles( this.directoryLock, isNotifyingOnFailure, dicomObjectCallback ) ).length > 0 )
    {
      DebugManager.getDefault().printException( "Failed to install new files in series " + this.seriesInstanceUid, throwables[0] );
      notifyFailure( "Failed to install new series file", throwables[0], NotificationType.FILE_IO, "IV_21" );
    }
    return filesRef;
  }

  private Map mapFilesToInstances( List list )
  {
    if( !ASSERTIONS_DISABLED && this.directoryLock == null )
      throw new AssertionError( "Require series directory lock, but was null" );
    Map map = new HashMap();
    for( Iterator i = list.iterator(); i.hasNext(); )
    {
      DicomObject object = (DicomObject) i.next();
      // Each file is keyed by its element 63 value and mapped to the image ids that the header
      // adds for it; files with equal keys keep the last mapping.
      Object s = object.get( 63 );
      Collection collection = this.header.addSopInstance( object );
      map.put( s, collection );
    }
    return map;
  }

  private static void notifyFailure( String description, Throwable throwable, NotificationType notificationtype, String notificationId )
  {
    ViewerSession viewerSession = ViewerRegistry.getInstance().getMostRecentViewer();
    // Nothing is reported when no viewer session is registered.
    if( viewerSession == null )
      return;
    // The key joins the current date and hour, the exception class and the id, so the same failure
    // repeated within that hour shares one key.
    String key = DateStringBuilder.getCurrentDateAndHour() + " " + throwable.getClass().getName() + " " + notificationId;
    viewerSession.notifier.notifyMajorOnlyOnce( key, description + "\n" + Notifier.getContext( viewerSession.username, throwable ), notificationtype, notificationId );
  }

  private void attachInstances( Map map )
  {
    if( !ASSERTIONS_DISABLED && this.reader == null )
      throw new AssertionError( "Require series reader, but was null" );
    for( Iterator i = map.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) i.next();
      String key = (String) entry.getKey();
      Collection imageIds = (Collection) entry.getValue();
      // Files that added no image ids are skipped.
      if( imageIds.isEmpty() )
        continue;
      this.reader.addImages( imageIds );
      int imageIndex = this.reader.getImageIndex( (ImageId) imageIds.iterator().next() );
      // Only an image already cached at the index of the first id gets the new ids here; uncached
      // images are skipped.
      if( !this.readers.containsKey( new Integer( imageIndex ) ) )
        continue;
      // getImage(key) resolves the key to an index through the reader and returns the cached
      // entry.
      DatasetSeries g = getImage( key );
      g.addImages( this.header, imageIds );
    }
  }

  private void clearState()
  {
    // Only references are dropped; callers snapshot the cache, reader and lock first and hand them
    // to releaseResources.
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        this.readers.clear();
        this.reader = null;
        this.directoryLock = null;
      }
    }
  }

  private static void releaseResources( Collection collection, SeriesProcessor n, DirectoryLock directorylock )
  {
    // Each cached image is cancelled, the old reader's loadAll is called and the lock is released;
    // null arguments are skipped.
    if( collection != null )
    {
      for( Iterator i = collection.iterator(); i.hasNext(); )
      {
        DatasetSeries g = (DatasetSeries) i.next();
        if( g != null )
          g.cancel();
      }

    }
    if( n != null )
      n.loadAll();
    if( directorylock != null )
      directorylock.release();
  }

  public final void addViewReference()
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // A series already removed from its SeriesSet by the last releaseViewReference cannot be
        // referenced again.
        if( !this.seriesSet.containsSeries( this.seriesInstanceUid ) )
        {
          throw new IllegalStateException(
            "Series " + this + " is no longer in the SeriesSet.  " + "Cannot add a view reference" );
        }
        if( !ASSERTIONS_DISABLED && this.viewReferenceCount < 0 )
        {
          throw new AssertionError( this.toString() + ": mViewReferenceCount == " + this.viewReferenceCount );
        }
        this.viewReferenceCount++;
        totalViewReferenceCount++;
      }
    }
  }

  public final void releaseViewReference()
  {
    List list = null;
    SeriesProcessor n = null;
    DirectoryLock directorylock = null;
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        if( !ASSERTIONS_DISABLED && this.viewReferenceCount <= 0 )
        {
          throw new AssertionError( this.toString() + ": mViewReferenceCount == " + this.viewReferenceCount );
        }
        totalViewReferenceCount--;
        this.viewReferenceCount--;
        // Only the last reference tears the series down: it leaves its SeriesSet and its state is
        // cleared under the monitors, while the resources are released after the monitors are
        // left.
        if( this.viewReferenceCount > 0 )
          return;

        this.seriesSet.removeSeries( this );
        list = new ArrayList( this.readers.values() );
        n = this.reader;
        directorylock = this.directoryLock;
        clearState();
      }
    }
    releaseResources( list, n, directorylock );
  }

  public final int getViewReferenceCount()
  {
    // Only the SeriesSet monitor is taken, which both methods that change the count also hold.
    synchronized( this.seriesSet )
    {
      if( !ASSERTIONS_DISABLED && this.viewReferenceCount < 0 )
      {
        throw new AssertionError( this.seriesInstanceUid + ": mViewReferenceCount == " + this.viewReferenceCount );
      }
      return this.viewReferenceCount;
    }
  }

  public final StudyEntry getStudy()
  {
    return this.study;
  }

  public final PatientEntry getStorage()
  {
    // Requires setStudy to have been called first.
    return this.study.listener;
  }

  public final int getImageCount()
  {
    // Without a reader this reports 1, so totalImageCount also counts such a series as one image.
    if( this.reader == null )
    {
      return 1;
    }
    return this.reader.getImageCount();
  }

  public final int getNumberOfImages()
  {
    if( this.header == null )
    {
      return 0;
    }
    return this.header.getNumberOfImages();
  }

  public final DatasetSeries getImageAt( int index )
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // Without a reader, the shared DefaultSearchConfig instance is returned and nothing is
        // cached.
        if( this.reader == null )
          return DefaultSearchConfig.getInstance();
        Integer integer = new Integer( index );
        DatasetSeries g;
        // On first access the reader loads the image with the current directory lock, the image is
        // linked back to this series and cached under its index.
        if( ( g = (DatasetSeries) this.readers.get( integer ) ) == null )
        {
          g = this.reader.loadImage( this.directoryLock, index );
          g.setDatasetSeries( this );
          this.readers.put( integer, g );
        }
        return g;
      }
    }
  }

  public final DatasetSeries getImage( String s )
  {
    // Requires a reader, which maps the key to an index.
    int i = this.reader.getIndexOfImage( s );
    return getImageAt( i );
  }

  public final DatasetSeries getImage( ImageId id )
  {
    // Requires a reader, which maps the id to an index.
    int i = this.reader.getImageIndex( id );
    return getImageAt( i );
  }

  public final ImageId toImageId( String s, int i )
  {
    return this.reader.requireImageId( s, i );
  }

  public final boolean hasImage( String s )
  {
    return this.reader.hasImage( s );
  }

  public final SeriesHeader getHeader()
  {
    return this.header;
  }

  public final String getSeriesInstanceUid()
  {
    return this.seriesInstanceUid;
  }

  public final Modality getModality()
  {
    return Modality.getInstance( this.header.getSeriesModality() );
  }

  public final Date getSeriesDate()
  {
    return this.seriesDate;
  }

  public final int getSeriesNumber()
  {
    return this.seriesNumber;
  }

  public final String getSeriesDescription()
  {
    return this.seriesDescription;
  }

  public final boolean isLoaded()
  {
    synchronized( this.seriesSet )
    {
      synchronized( this )
      {
        // True only if every index below getImageCount has a cached image that reports itself
        // loaded. With no reader nothing is cached, so the one counted image makes this false.
        for( int i = 0; i < getImageCount(); i++ )
        {
          DatasetSeries g;
          if( ( g = (DatasetSeries) this.readers.get( new Integer( i ) ) ) == null || !g.isLoaded() )
            return false;
        }
        return true;
      }
    }
  }

  public final boolean isLocal()
  {
    // A series with a data source is never local; with no location it is local; otherwise only an
    // InternalSeriesLocation counts as local.
    if( this.dataSource != null )
      return false;
    if( this.location == null )
      return true;
    return this.location instanceof InternalSeriesLocation;
  }

  public static StudyEntry commonStudy( List seriesList )
  {
    // Returns the study shared by all non-null series, compared by identity, or null for a null or
    // empty list or when two studies differ.
    if( seriesList == null )
      return null;
    StudyEntry study = null;
    for( Iterator i = seriesList.iterator(); i.hasNext(); )
    {
      DicomSeries series;
      if( ( series = (DicomSeries) i.next() ) == null )
        continue;
      StudyEntry seriesStudy = series.study;
      if( study == null )
        study = seriesStudy;
      else if( seriesStudy != study )
        return null;
    }

    return study;
  }

  public static Modality commonModality( List seriesList )
  {
    if( seriesList == null )
      return Modality.UNKNOWN;
    // PR series are ignored and OT yields to any other modality. For example, OT, CT, PR gives CT;
    // CT, OT gives CT; CT, MR gives UNKNOWN.
    Modality modality = Modality.UNKNOWN;
    for( Iterator i = seriesList.iterator(); i.hasNext(); )
    {
      DicomSeries series;
      if( ( series = (DicomSeries) i.next() ) == null )
        continue;
      Modality seriesModality = series.getModality();
      if( seriesModality == Modality.PR )
        continue;
      if( modality == Modality.UNKNOWN && seriesModality == Modality.OT )
        modality = Modality.OT;
      else if( modality == Modality.UNKNOWN || modality == Modality.OT )
        modality = seriesModality;
      else if( modality != seriesModality && seriesModality != Modality.OT )
        return Modality.UNKNOWN;
    }

    return modality;
  }

  public static int totalImageCount( List seriesList )
  {
    int imageCount = 0;
    // The list must be non-null and free of null entries; each series contributes its
    // getImageCount.
    for( Iterator i = seriesList.iterator(); i.hasNext(); imageCount += ( (DicomSeries) i.next() ).getImageCount() )
    {
    }
    return imageCount;
  }

  public static int parseNumber( String number )
  {
    try
    {
      // "12" gives 12, while null, "" or "1a" throw NumberFormatException and give 1.
      return Integer.parseInt( number );
    }
    catch( NumberFormatException nfe )
    {
    }
    return 1;
  }

  public void finalize() throws Throwable
  {
    // A series still holding a reader when it is collected releases its cached images, reader and
    // lock here and logs an error with its reference count.
    if( this.reader != null )
    {
      releaseResources( this.readers.values(), this.reader, this.directoryLock );
      DebugManager.getDefault().printError( "Finalizing a Series with data.  mViewReferenceCount == " + this.viewReferenceCount );
    }
    super.finalize();
  }

  public static Class loadClass( String className )
  {
    try
    {
      // ClassNotFoundException is rethrown as a NoClassDefFoundError carrying it as the cause.
      return Class.forName( className );
    }
    catch( ClassNotFoundException classnotfoundexception )
    {
      throw( (NoClassDefFoundError) ( new NoClassDefFoundError() ).initCause( classnotfoundexception ) );
    }
  }

  static
  {
    // Assertions are checked only when enabled for this class
    ASSERTIONS_DISABLED = !( DicomSeries.seriesClass == null ? ( DicomSeries.seriesClass = loadClass( "MelvaVo.DicomSeries" ) ) : DicomSeries.seriesClass ).desiredAssertionStatus();
  }
}
