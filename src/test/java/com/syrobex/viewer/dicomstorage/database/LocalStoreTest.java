/*
 * Builds a fresh in-memory Derby database through the iBATIS maps of SqlMapConfig.xml before each
 * test, with its tables and schema version row. One test saves an image with its series, study and
 * images-directory rows and finds them again through dynamic search SQL from TermSqlTranslator and
 * TermSqlConverter. Another queues an outgoing series and reads its state back as the same
 * SendState object. The last needs no database and checks how DicomStorageDataModel types the
 * values it reads.
 */
package com.syrobex.viewer.dicomstorage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import DataModels.DataModelBuilder;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import MelvaVo.DataModelMap;
import MelvaVo.NamedQuery;
import MelvaVo.SendState;
import MelvaVo.TermSqlConverter;
import MelvaVo.TermSqlTranslator;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.enums.EnumUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * The local DICOM store (Derby, embedded in memory here) through the SQL maps of
 * SqlMapConfig.xml: the schema DatabaseSchemaV11 creates, an image saved level by level as
 * LocalDatabaseAccess.saveImage does, and the searches of the search pane.
 */
public class LocalStoreTest {

    private SqlMapClient sqlMap;

    @Before
    public void createSchema() throws Exception {
        // Derby's log goes to the temporary folder, not the working directory.
        System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-localstore.log").getPath());
        // The four properties are handed to the builder for the config's property placeholders.
        Properties properties = new Properties();
        properties.put("driver", "org.apache.derby.jdbc.EmbeddedDriver");
        // nanoTime in the database name gives each test its own in-memory database, so no rows
        // carry over between tests.
        properties.put("url", "jdbc:derby:memory:store" + System.nanoTime() + ";create=true");
        properties.put("username", "melvavo");
        properties.put("password", "melvavo");
        sqlMap = SqlMapClientBuilder.buildSqlMapClient(
                Resources.getResourceAsReader("com/syrobex/viewer/dicomstorage/database/config/SqlMapConfig.xml"), properties);
        // Tables are created by statement name in this order, then the schema version row 1.1 is
        // inserted.
        String[] tables = { "createVersionTable", "createImageTable", "createSeriesTable", "createStudyTable",
                "createImagesDirectoryTable", "createOutgoingSeriesTable", "createOutgoingInstanceTable" };
        for (int i = 0; i < tables.length; i++) {
            sqlMap.update(tables[i], null);
        }
        sqlMap.insert("insertSchemaVersion", "1.1");
    }

    @Test
    public void keepsAndListsAStoredSeries() throws Exception {
        DicomDataModel image = new DicomDataModel();
        image.setProperty(DicomAttribute.SOPInstanceUID, "1.2.3.4.1");
        image.setProperty(DicomAttribute.SeriesInstanceUID, "1.2.3.4");
        image.setProperty(DicomAttribute.StudyInstanceUID, "1.2.3");
        image.setProperty(DicomAttribute.PatientID, "P1");
        image.setProperty(DicomAttribute.PatientName, "DOE^JANE");
        image.setProperty(DicomAttribute.StudyDate, new Date(0));
        image.setProperty(DicomAttribute.Modality, "CT");
        image.setProperty(DicomAttribute.Rows, new Integer(512));
        // The images directory is inserted first because the series row needs its generated id,
        // read back by path.
        sqlMap.insert(NamedQuery.insertImagesDirectory.queryText, "/data/dicom");
        Integer directory = (Integer) sqlMap.queryForObject(NamedQuery.getImagesDirectoryId.queryText, "/data/dicom");

        // As in a save, any older row for the image is deleted before the image is inserted.
        sqlMap.update("deleteImage", "1.2.3.4.1");
        sqlMap.insert("insertImage", new DataModelMap(image));
        DataModelMap series = new DataModelMap(image);
        series.putExtra("SeriesPath", "1.2.3.4");
        series.putExtra("ImagesDirectory", directory);
        series.putExtra("LastInstanceReceiveDate", new Date());
        // updateSeries touches 0 rows because the series is new, which is the case where
        // insertSeries follows; the study goes the same way.
        assertEquals(0, sqlMap.update("updateSeries", series));
        sqlMap.insert("insertSeries", series);
        assertEquals(0, sqlMap.update("updateStudy", new DataModelMap(image)));
        sqlMap.insert("insertStudy", new DataModelMap(image));

        // The patient ID is searched as lowercase p1 against the stored P1, and CT must be among
        // the study's modalities.
        Match byPatient = new Match(new Clause(Arrays.asList(new Term[] {
                new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, "p1"),
                new Term(DicomAttribute.ModalitiesInStudy.getName(), Operator.CONTAINSANY, "CT") })));
        Map params = new HashMap();
        // The key dynamicSql carries the translated terms, wrapped as AND ( … ). Rows are skipped
        // from 0 with at most 10 returned.
        params.put("dynamicSql", "AND (" + new TermSqlTranslator().toSql(byPatient) + ")");
        List studies = sqlMap.queryForList(NamedQuery.findStudiesWithJoin.queryText, params, 0, 10);
        assertEquals(1, studies.size());
        DicomStorageDataModel study = new DicomStorageDataModel((Map) studies.get(0));
        assertEquals("DOE^JANE", study.getProperty(DicomAttribute.PatientName));
        // The study counts its one series.
        assertEquals(new Integer(1), study.getProperty(DicomAttribute.NumberOfStudyRelatedSeries));

        // The series search takes the converter's fragment prefixed with " and ".
        params.put("dynamicSql", " and " + new TermSqlConverter().toSql(new Match(new Clause(
                new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, "1.2.3")))));
        List found = sqlMap.queryForList(NamedQuery.findSeries.queryText, params);
        assertEquals("1.2.3.4", new DicomStorageDataModel((Map) found.get(0)).getProperty(DicomAttribute.SeriesInstanceUID));
        // The series path query returns the joined images directory under ParentDirectory.
        Map path = (Map) sqlMap.queryForObject(NamedQuery.getSeriesPath.queryText, "1.2.3.4");
        assertEquals("/data/dicom", path.get("ParentDirectory"));
        List instances = sqlMap.queryForList(NamedQuery.findInstances.queryText, "1.2.3.4");
        // Rows comes back as an Integer 512, the type it was saved with.
        assertEquals(new Integer(512), new DicomStorageDataModel((Map) instances.get(0)).getProperty(DicomAttribute.Rows));
    }

    /** Outgoing series keep their state by name; it reads back as the same state object. */
    @Test
    public void keepsAQueuedSeriesAndItsState() throws Exception {
        OutgoingSeries queued = new OutgoingSeries();
        queued.setProperty(DicomAttribute.SeriesInstanceUID, "1.2.3.4");
        queued.setProperty(OutgoingSeries.DestinationAeTitle, "STORESCP");
        Map row = DataModelBuilder.convertToMap(queued, queued.getProperties());
        // The state is stored by its name; a new OutgoingSeries has a state that the pending
        // search below finds.
        row.put(OutgoingSeries.State.getName(), queued.getState().getName());
        sqlMap.update(NamedQuery.insertOutgoingSeries.queryText, row);
        Object id = sqlMap.queryForObject(NamedQuery.getOutgoingSeriesId.queryText, row);

        Map pending = new HashMap();
        pending.put(OutgoingSeries.State.getName(), OutgoingSeries.PENDING.getName());
        // The search asks for PENDING series with a SendAfter cut-off one second from now, and
        // takes at most one row.
        pending.put(OutgoingSeries.SendAfter.getName(), new Date(System.currentTimeMillis() + 1000));
        List rows = sqlMap.queryForList(NamedQuery.findPendingOutgoingSeries.queryText, pending, 0, 1);
        Map stored = (Map) rows.get(0);
        assertEquals(id, stored.get(OutgoingSeries.OutgoingSeriesID.getName()));
        // EnumUtils maps the stored name back to the SendState instance, so identity with PENDING
        // is checked, not just equality.
        assertSame(OutgoingSeries.PENDING, EnumUtils.getEnum(SendState.class, (String) stored.get(OutgoingSeries.State.getName())));
    }

    /** A number stored for a text attribute reads as text; a list stored for a list attribute stays a list. */
    @Test
    public void readValuesTakeTheDeclaredType() {
        Map row = new HashMap();
        // An Integer under StudyID must read back as the string "42".
        row.put(DicomAttribute.StudyID.getName(), new Integer(42));
        List centers = Arrays.asList(new Double[] { new Double(40), new Double(400) });
        row.put(DicomAttribute.WindowCenter.getName(), centers);
        DicomStorageDataModel model = new DicomStorageDataModel(row);
        assertEquals("42", model.getProperty(DicomAttribute.StudyID));
        // A list under WindowCenter must come back equal to the list stored.
        assertEquals(centers, model.getProperty(DicomAttribute.WindowCenter));
    }
}
