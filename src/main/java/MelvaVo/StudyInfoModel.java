/*
 * Tracks a study while its instances arrive and keeps a progress task's texts and state in step
 * with it. Each received instance, given as an event or as a map, is recorded under its series uid
 * and may widen the receive-time range. The first recorded instance also starts a one-time
 * background query that fills in patient name, source AE title and study date. refreshView writes
 * all of this into the progress task, and while images have arrived within the last 30 seconds it
 * schedules one more refresh for when that window closes.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

public final class StudyInfoModel
{
  /**
   * Shared by every instance; the study-detail queries are submitted to it.
   */
  private static BoundedExecutor executor = new BoundedExecutor(1, CallableUtilities.getDefaultThreadCache());
  private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  public final ProgressTask progressView;
  private String studyUid;
  /**
   * Maps series uid to the set of instance uids received for it; image counts sum the set sizes,
   * so a repeated instance uid is counted once.
   */
  private final Map seriesByUid = new HashMap();
  private String sourceAeTitle;
  private String patientName;
  private Date studyDate;
  private Date lastReceivedDate;
  private Date firstReceivedDate;
  private EventBus studyRecord;
  private boolean queryStarted = false;

  public StudyInfoModel(String studyUid, ProgressTask progressView, EventBus studyRecord, String sourceAeTitle, String patientName, Date studyDate) {
    this.progressView = progressView;
    this.studyUid = studyUid;
    this.studyRecord = studyRecord;

    // Last receive time starts at the epoch so any map date replaces it; first receive time starts
    // at the progress result's timestamp and can only move earlier.
    this.lastReceivedDate = new Date(0L);
    this.firstReceivedDate = new Date(progressView.getResult().getTimestamp());

    setSourceAeTitle(sourceAeTitle);
    setPatientName(patientName);
    this.studyDate = studyDate;
  }

  public final void markReceived() {
    this.lastReceivedDate = new Date(System.currentTimeMillis());
    this.progressView.setDoneUnits(this.lastReceivedDate.getTime());
  }

  private void setSourceAeTitle(String val) {
    // Blank values are ignored, so a known title is never replaced by a blank one.
    if (StringCheck.isStringBlank(val)) {
      return;
    }
    this.sourceAeTitle = val;
  }

  private void setPatientName(String patientName) {
    if (StringCheck.isStringBlank(patientName)) {
      return;
    }
    this.patientName = DicomTagFormatterUtilities.formatPatientName(patientName);
  }

  public final void queryStudyDetails()
  {
    // No query is run when all three details are already known.
    if ((this.sourceAeTitle != null) && (this.patientName != null) && (this.studyDate != null)) {
      return;
    }

    Callable task = new Callable() {
      public final Object call() throws Exception {
        SeriesLookup lookup;
        DataModel model;
        // If the study is not found as exactly one match, or the search returns null, the task
        // yields null and the callback changes nothing.
        if ((model = StudyInfoModel.findStudy(lookup = new SeriesLookup(), StudyInfoModel.getStudyUid(StudyInfoModel.this))) == null) {
          return null;
        }
        List results;
        if ((results = lookup.search(StudyInfoModel.buildStudyQuery(StudyInfoModel.getStudyUid(StudyInfoModel.this)))) == null) {
          return null;
        }
        String source = StudyInfoModel.findSourceAe(StudyInfoModel.this, results);
        // The array order is patient name, display name of the source AE, then study date;
        // handleSuccess reads these same indexes.
        return new Object[] { model.getProperty(DicomAttribute.PatientName), StudyInfoModel.lookupDisplayNameFor(source), model.getProperty(DicomAttribute.StudyDate) };
      }
    };
    CallAdapter callback = new CallAdapter()
    {
      public final void handleSuccess(Object result)
      {
        Object[] vals;
        if ((vals = (Object[])result) == null) return;
        StudyInfoModel.setPatientNameOf(StudyInfoModel.this, (String)vals[0]);
        StudyInfoModel.setSourceAeOf(StudyInfoModel.this, (String)vals[1]);
        StudyInfoModel.setStudyDateOf(StudyInfoModel.this, (Date)vals[2]);
        StudyInfoModel.this.refreshView();
      }

      // Failures are dropped, leaving the details unchanged.
      public final void handleException(Exception exc) {
      }
    };
    // Set before submission so addImage does not start a second query; nothing shown resets it, so
    // addImage never starts another query after a failure.
    this.queryStarted = true;
    CallableUtilities.execute(task, callback, Invoker.EVENT_THREAD_INVOKER, executor);
  }

  private static String findSourceAeTitle(List list)
  {
    // Returns the first non-blank source AE title in the results, or the empty string when there
    // is none.
    String sourceAeTitle = "";

    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      String tempSource;
      if (!StringCheck.isStringBlank(tempSource = (String)((DataModel)iterator.next()).getProperty(DicomStorageDataModel.SOURCE_AE_TITLE))) {
        sourceAeTitle = tempSource;
        break;
      }
    }

    return sourceAeTitle;
  }

  private static String lookupDisplayName(String sourceTitle)
  {
    Iterator iter = WorkstationConfig.getInstance().getAeInfos().iterator();
    while (iter.hasNext()) {
      DicomServerConfig config = (DicomServerConfig)iter.next();
      // An unmatched title is returned as is, so an empty title from findSourceAeTitle stays empty
      // and setSourceAeTitle then ignores it.
      if (sourceTitle.equals(config.aeTitle)) {
        return config.getDisplayName();
      }
    }

    return sourceTitle;
  }

  private static DataModel findStudyModel(SeriesLookup lookup, String studyUid) throws Exception
  {
    List result;
    // Searches with a limit of one and treats any result size other than exactly one as not found.
    if ((result = lookup.searchLimited(buildStudyMatch(studyUid), 1)).size() != 1) return null; return (DataModel)result.get(0);
  }

  private static Match buildStudyMatch(String studyInstanceUid) {
    Clause clause;
    (clause = new Clause()).addTerm(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, studyInstanceUid));
    Match match;
    (match = new Match()).addClause(clause);
    return match;
  }

  public final ProgressTask getProgressView()
  {
    return this.progressView;
  }

  public final void update(StoredInstanceEvent item)
  {
    addImage(item.name, item.seriesUid, item.studyUid);

    // Unlike updateFromMap, this stamps the current time and refreshes the view at once.
    this.lastReceivedDate = new Date(System.currentTimeMillis());
    refreshView();
  }

  public final void updateFromMap(Map map)
  {
    String sopUid = (String)map.get(ReceivedInstanceKeys.SOP_INSTANCE_UID_KEY);
    String seriesUid = (String)map.get(ReceivedInstanceKeys.SERIES_UID_KEY);
    String incomingStudyUid = (String)map.get(ReceivedInstanceKeys.STUDY_UID_KEY);
    setSourceAeTitle((String)map.get(ReceivedInstanceKeys.SOURCE_AE_TITLE_KEY));
    Date date = (Date)map.get("LastInstanceReceiveDate");
    // Keeps the latest and earliest times: with last 1000, first 5000 and a map time of 2000, both
    // become 2000. The map must hold a non-null date, or getTime throws NullPointerException.
    this.lastReceivedDate = this.lastReceivedDate.getTime() < date.getTime() ? date : this.lastReceivedDate;
    this.firstReceivedDate = this.firstReceivedDate.getTime() > date.getTime() ? date : this.firstReceivedDate;

    addImage(sopUid, seriesUid, incomingStudyUid);
  }

  private void addImage(String image, String series, String study)
  {
    // An instance from another study is rejected before anything is recorded.
    if (!study.equals(this.studyUid)) {
      throw new IllegalStateException(new StringBuffer().append("Study instance uids don't match. Got ").append(study).append(" expected ").append(this.studyUid).toString());
    }

    Set set;
    if ((set = (Set)this.seriesByUid.get(series)) == null) {
      set = new HashSet();
    }
    set.add(image);
    // The put is needed only for a newly created set; for an existing set it stores the same
    // object again.
    this.seriesByUid.put(series, set);
    if (!this.queryStarted) queryStudyDetails();
  }

  public final void refreshView() {
    String dateText = "";
    this.progressView.getDataModel().setProperty(QueueManagerFrame.AE_TITLE.modelProperty, this.sourceAeTitle);
    int imageCount = countImages(this.seriesByUid);
    if (this.studyDate != null) {
      DateFormat df = dateFormat;
      dateText = df.format(this.studyDate);
    }
    if (this.patientName != null) {
      ProgressTask task = this.progressView;
      task.setDetailText("" + this.patientName + " - Study date: " + dateText);
    } else {
      this.progressView.setDetailText("Receiving Study...");
    }

    // With no series yet the task is PENDING, and the rest, including the timer, is skipped.
    if (this.seriesByUid.size() == 0) {
      this.progressView.setStatusText("Waiting for first image...");
      this.progressView.setListener(TaskState.PENDING);
      return;
    }

    ProgressTask task = this.progressView;
    task.setStatusText("" + this.seriesByUid.size() + " series, " + imageCount + " image" + (imageCount > 1 ? "s" : ""));

    // recent is true when the last image arrived less than 30 seconds ago.
    boolean recent = this.lastReceivedDate.getTime() > System.currentTimeMillis() - 30000L;
    boolean active = this.studyRecord.isActiveStudy(this.studyUid);
    // A one-shot timer is set only when recent and the study is not active. Its delay is the rest
    // of the 30-second window, at least 1 ms: an image 12 s ago gives 18000 ms. Each refresh
    // inside the window may schedule another timer.
    if ((recent) && (!active)) {
      ActionListener listener = new ActionListener()
      {
        public final void actionPerformed(ActionEvent event)
        {
          StudyInfoModel.this.refreshView();
        }
      };
      // Refresh again once 30 seconds have passed since the last image arrived
      int delayMs = (int)Math.max(1L, 30000L - (System.currentTimeMillis() - this.lastReceivedDate.getTime()));
      Timer timer;
      (timer = new Timer(delayMs, listener)).setRepeats(false);
      timer.start();
    }

    // The task stays ACTIVE and not completed while the study is active or recent; otherwise it
    // becomes DONE and completed.
    boolean completed = (active) || (recent);
    this.progressView.setListener(completed ? TaskState.ACTIVE : TaskState.DONE);
    // Done and total units carry the last and first receive times in milliseconds, not image
    // counts.
    this.progressView.setDoneUnits(this.lastReceivedDate.getTime());
    this.progressView.setTotalUnits(this.firstReceivedDate.getTime());
    this.progressView.setCompleted(!completed);
  }

  private static int countImages(Map series) {
    int count = 0;
    Iterator iterator = series.values().iterator();
    while (iterator.hasNext()) {
      Set images = (Set)iterator.next();
      count += images.size();
    }
    return count;
  }

  /**
   * These static forwarders give the anonymous task and callback access to private members.
   */
  public static String getStudyUid(StudyInfoModel model) {
    return model.studyUid;
  }

  public static DataModel findStudy(SeriesLookup lookup, String s) throws Exception
  {
    return findStudyModel(lookup, s);
  }

  public static Match buildStudyQuery(String s) {
    return buildStudyMatch(s);
  }

  public static String findSourceAe(StudyInfoModel model, List list) {
    return findSourceAeTitle(list);
  }

  public static String lookupDisplayNameFor(String s) {
    return lookupDisplayName(s);
  }

  public static void setPatientNameOf(StudyInfoModel model, String s) {
    model.setPatientName(s);
  }

  public static void setSourceAeOf(StudyInfoModel model, String s) {
    model.setSourceAeTitle(s);
  }

  /**
   * Unlike the name and title setters, this assigns the date even when it is null.
   */
  public static Date setStudyDateOf(StudyInfoModel model, Date date) {
    return model.studyDate = date;
  }
}
