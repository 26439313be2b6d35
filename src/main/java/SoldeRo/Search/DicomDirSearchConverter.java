/*
 * Turns a parsed DICOMDIR into Study and Series objects for search results. convertStudies walks
 * the patient records and then their study records. For each study record, convertStudy fills the
 * parameter map Study expects from that record and the patient, then builds one Series per child
 * series record. A missing required element throws DicomDirException. Missing optional values fall
 * back to DEFAULT_STRING_VALUE or, for series, first to values read from the first referenced
 * image file. Each series also gets a DicomDirSeriesLocation listing its child records' files,
 * resolved against the fileset root.
 */
package SoldeRo.Search;

import DateUtilities.DateUtilities;

import SoldeRo.Data.DicomDirSeriesLocation;
import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.DicomDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DicomDirSearchConverter
{
    /**
     * Placeholder stored for optional text values that are absent or cannot be parsed.
     */
    private static final String DEFAULT_STRING_VALUE = "";

    /**
     * Carries the dictionary key of the missing element, so a caller that catches it can tell
     * which value was absent.
     */
    public static class DicomDirException extends DicomException
    {
        private final int mKey;

        public DicomDirException( String message, int dcmKey )
        {
            super( message );
            mKey = dcmKey;
        }

        public int getKey()
        {
            return mKey;
        }

    }

    /**
     * Output pattern for study and series date/time: year/month/day, then hour:minute, with 'HH'
     * giving 24-hour hours.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm" );

    /**
     * Output follows DICOMDIR order: patients in record order, and each patient's studies in child
     * order. One failing study stops the whole conversion, because the exception propagates.
     */
    public static List convertStudies( DicomDir dicomDir ) throws IOException, DicomException
    {
        List studies = new ArrayList();

        List patientRecords = dicomDir.getPatientRecords();
        Iterator iter = patientRecords.iterator();
        while( iter.hasNext() )
        {
            DicomDir.PatientRecord patientRecord = (DicomDir.PatientRecord) iter.next();
            List studyRecords = patientRecord.getChildren();

            Iterator studyIter = studyRecords.iterator();
            while( studyIter.hasNext() )
            {
                DicomDir.StudyRecord studyRecord = (DicomDir.StudyRecord) studyIter.next();
                Study study = convertStudy( dicomDir, patientRecord, studyRecord );
                studies.add( study );
            }
        }

        return studies;
    }

    /**
     * Null is the only rejected value; the exception message uses the dictionary's description of
     * the key.
     */
    public static Object getRequiredValue( DicomObject object, int dcmKey ) throws DicomDirException
    {
        Object value = object.get( dcmKey );
        if( null != value )
        {
            return value;
        }
        else
        {
            // The key goes into the exception as well, so the missing element can be identified
            // without parsing the message.
            throw new DicomDirException( "Missing required Dicom value: DDict enum - " + DDict.getDescription( dcmKey ), dcmKey );
        }
    }

    /**
     * Never returns null: an absent value becomes DEFAULT_STRING_VALUE, so the result can go
     * straight into a parameter map.
     */
    public static String getOptionalStringValue( DicomObject object, int dcmKey ) throws DicomException
    {
        String result = object.getS( dcmKey );

        if( null == result )
        {
            result = DEFAULT_STRING_VALUE;
        }

        return result;
    }

    public static Study convertStudy( DicomDir directory, DicomDir.PatientRecord patient, DicomDir.StudyRecord studyRecord ) throws DicomException
    {
        DDate date = (DDate) studyRecord.getDicomObject().get( 64 );
        final String timeString = getOptionalStringValue( studyRecord.getDicomObject(), 70 );
        // The study instance UID is the only required study-record element here, so a record
        // without it throws and stops convertStudies.
        final String studyInstanceUid = (String) getRequiredValue( studyRecord.getDicomObject(), 425 );
        final String studyDescription = getOptionalStringValue( studyRecord.getDicomObject(), 95 );
        final String accessionNumber = getOptionalStringValue( studyRecord.getDicomObject(), 77 );

        Map params = new HashMap();
        // The series count comes from the number of child records; three series records give
        // "Ser%" = "3".
        final int numberOfSeries = studyRecord.getNumberOfChildren();

        params.put( "PatID", patient.getPatientId() );  // Patient ID
        params.put( "StuInsUID", studyInstanceUid );    // Study Instance UID
        params.put( "Ser%", String.valueOf( numberOfSeries ) ); // Number of Series
        params.put( "PName", convertPatientName( patient.getPatientName() ) ); // Patient Name
        params.put( "AccNum", accessionNumber );        // Accession Number
        // A missing or unparseable date/time pair is logged and replaced by the placeholder
        // instead of failing the study.
        String formattedDate = formatDateAndTime( date, timeString );
        if( formattedDate == null )
        {
            DebugManager.getDefault().printWarning( "Unable to parse study date and time in DICOMDIR." +
                                                    " Date: [" + date + "], Time: [" + timeString + "].  Using placeholder [" +
                                                     DEFAULT_STRING_VALUE + "]." );
            formattedDate = DEFAULT_STRING_VALUE;
        }
        params.put( "StuDate", formattedDate );             // study date
        if( numberOfSeries > 0 ) // atleast one series exist in this study
        {
            // Modality is taken from the first series record
            params.put( "Mod", studyRecord.getChild( 0 ).getDicomObject().getS( 81 ) );
        }
        params.put( "StuDes", studyDescription );   // Study description

        params.put( "Status", Status.ONLINE ); //offline studies are never found in DICOMDIR searches.
        Study study = new Study( params );

        // Each series record becomes a Series linked to this study, with patient ID and name
        // copied from the patient record.
        for( Iterator iter = studyRecord.getChildren().iterator(); iter.hasNext() ; )
        {
            DicomDir.SeriesRecord seriesRecord = (DicomDir.SeriesRecord) iter.next();
            Map seriesParams = convertSeriesParameters( directory, seriesRecord );

            seriesParams.put( "PatID", patient.getPatientId() ); // patient ID
            seriesParams.put( "PName", convertPatientName( patient.getPatientName() ) ); // patient name
            Series series = new Series( seriesParams, study );

            study.addSeries( series );
        }
        return study;
    }

    /**
     * Series instance UID and modality are required and throw if missing. Series number,
     * description and date/time come first from the series record, then from the first child's
     * referenced file for any still missing, and finally from defaults: the placeholder for text
     * and 1 for the number.
     */
    private static Map convertSeriesParameters( DicomDir directory, DicomDir.SeriesRecord seriesRecord ) throws DicomDirException
    {
        final String seriesInsUid = (String) getRequiredValue( seriesRecord.getDicomObject(), 426 );

        Map seriesParams = new HashMap();

        // Modality is a mandatory field
        seriesParams.put( "Mod", getRequiredValue( seriesRecord.getDicomObject(), 81 ) );
        seriesParams.put( "SerInsUID", seriesInsUid ); // series instance UID
        seriesParams.put( "Image%", String.valueOf( getNumberOfImages( seriesRecord ) ) ); // number of images
        seriesParams.put( "Status", Status.ONLINE ); // status

        Integer serSerialNum = (Integer) seriesRecord.getDicomObject().get( 428 );
        String serDes = (String) seriesRecord.getDicomObject().get( 97 );
        String serDicomDate = getDateTimeFromRecord( seriesRecord.getDicomObject() );

        // The series number, date/time, or description are optional. If they are missing, we
        //  follow the link to the first image record, and fall back to defaults after that.
        if( ( null == serDes ) || ( null == serDicomDate ) || ( null == serSerialNum ) )
        {
            // If there is an error, these values are left at their null state, indicating that we could
            //  not gleam any information from the image record.

            try
            {
                // Only the first child record is consulted. If the series has no children or the
                // file cannot be read, the exception is caught here and the defaults below apply.
                DicomObject imageInObject = getReferencedFileDicomObject( directory, seriesRecord.getChild( 0 ) );

                if( null == serDes )
                {
                    serDes = (String) imageInObject.get( 97 );
                }

                if( null == serDicomDate )
                {
                    serDicomDate = getDateTimeFromRecord( imageInObject );
                }

                if( null == serSerialNum )
                {
                    serSerialNum = (Integer) imageInObject.get( 428 );
                }

            }
            catch( DicomException ex )
            {
            }
            catch( IOException ex )
            {
            }
            catch( Exception ex )
            {
                DebugManager.getDefault().printException( "Error getting series description, date/time, or number", ex );
            }

            if( null == serDes )
            {
                serDes = DEFAULT_STRING_VALUE;
            }

            if( null == serDicomDate )
            {
                serDicomDate = DEFAULT_STRING_VALUE;
            }

            if( null == serSerialNum )
            {
                serSerialNum = new Integer( 1 );  // Default is series 1
            }
        }

        // The number is stored as text, so Integer 4 becomes "4".
        seriesParams.put( "SerNum", serSerialNum.toString() );
        seriesParams.put( "SerDate", serDicomDate );
        seriesParams.put( "SerDes", serDes ); // Series Description
        addSeriesLocation( seriesParams, directory, seriesRecord, seriesInsUid );

        return seriesParams;
    }

    /**
     * Counts each IMAGE record as one and adds the referenced-image totals of PRESENTATION
     * records; other record types add nothing. Three IMAGE records plus one PRESENTATION record
     * whose two items reference 2 and 4 images give 3 + 6 = 9.
     */
    private static int getNumberOfImages( DicomDir.SeriesRecord seriesRecord )
    {
        int numberOfImages = 0;

        for( int i = 0; i < seriesRecord.getNumberOfChildren(); i++ )
        {
            final DicomObject dcmObject = seriesRecord.getChild( i ).getDicomObject();
            Object value = dcmObject.get( 48 ); // directory record type
            if( value.equals( "IMAGE" ) )
            {
                numberOfImages++;
            }
            else if( value.equals( "PRESENTATION" ) )
            {
                // add them together using image sequence data
                numberOfImages += getNumberReferencedImages( dcmObject );
            }
        }
        return numberOfImages;
    }

    /**
     * Adds up, over the items of the outer sequence, the size of each item's nested sequence; an
     * item whose size cannot be read is logged and counts as zero.
     */
    private static int getNumberReferencedImages( DicomObject dcmObject )
    {
        int numberOfImages = 0;

        // presentation record. This may reference several images.
        Sequences queryPresentationSeq = new Sequences( dcmObject );
        for( int z = 0; z < dcmObject.getSize( 109 ); z++ )
        {
            try
            {
                numberOfImages += queryPresentationSeq.getSize( 109, z, 113 );
            }
            catch( DicomException ex )
            {
                DebugManager.getDefault().printException( "Could not obtain size of Referenced Image Sequence for series index " + z, ex );
            }
        }
        return numberOfImages;
    }

    /**
     * Every child record is considered, not only images. Records without a referenced file are
     * skipped, and a bad path is logged and skipped, so the list can hold fewer files than there
     * are children.
     */
    private static void addSeriesLocation( Map params, DicomDir directory, DicomDir.SeriesRecord seriesRecord, String seriesUid )
    {
        List fileList = new ArrayList();
        int numberOfImages = seriesRecord.getNumberOfChildren();

        for( int i = 0; i < numberOfImages; i++ )
        {
            DicomDir.DirectoryRecord imageRecord = seriesRecord.getChild( i );

            try
            {
                File file = imageRecord.getReferencedFile();
                if( file != null )
                {
                    // Referenced paths are relative to the fileset root, so they are rebased onto
                    // it.
                    file = new File( directory.getFilesetRoot(), file.getPath() );
                    fileList.add( file );
                }
            }
            catch( DicomException ex )
            {
                DebugManager.getDefault().printException( "Invalid path name; skipping image file", ex );
            }
        }

        params.put( "SeriesLocation", new DicomDirSeriesLocation( seriesUid, fileList ) );
    }

    /**
     * Returns null when either part is missing or DateUtilities cannot combine them, and callers
     * then substitute the placeholder. The date is passed in its DICOM string form.
     */
    static String formatDateAndTime( DDate date, String time )
    {
        if( ( date == null ) || ( time == null ) )
        {
            return null;
        }

        Date dateObject = DateUtilities.getDate( date.toDICOMString(), time );
        if( dateObject == null )
        {
            return null;
        }
        return mDateTimeFormat.format( dateObject );
    }


    /**
     * Reads the record's date and time elements and formats them, giving null if either is absent.
     */
    private static String getDateTimeFromRecord( DicomObject object )
    {
        DDate serDicomDate = (DDate) object.get( 65 );
        String serTime = (String) object.get( 71 );
        return formatDateAndTime( serDicomDate, serTime );
    }

    /**
     * Converts a patient name in DICOM format into the [family, given] format
     * used by searches.
     *
     * @param name the DICOM name.
     * @return the name formatted in the [family, given] style.
     */
    public static String convertPatientName( Person name )
    {
        // With family "F", given "G" and the other parts empty, the result is "F, G   ", trimmed
        // to "F, G"; a blank given name drops the comma. Only outer spaces are trimmed, so an
        // empty middle part can leave a double space inside the name.
        return ( name.familyName + ( ( StringCheck.isStringBlank( name.givenName ) ) ? "" : ( ", " + name.givenName ) ) + " "
               + name.middleName + " " + name.prefix + " " + name.suffix ).trim();
    }

    /**
     * Resolves the record's file against the fileset root and reads it into a DicomObject; the
     * record must reference a file.
     */
    public static DicomObject getReferencedFileDicomObject( DicomDir dd, DicomDir.DirectoryRecord record ) throws IOException, DicomException
    {
        File file = new File( dd.getFilesetRoot(), record.getReferencedFile().getPath() );
        FileInputStream fis = new FileInputStream( file );

        DicomObject dcmObject = new DicomObject();
        dcmObject.read( fis, false );
        fis.close();

        return dcmObject;
    }
}
