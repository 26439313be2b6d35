/*
 * Holds one patient's identity and a sorted, duplicate-free list of studies. The id is fixed at
 * construction, while the name and birth date are refreshed from series headers. Every method here
 * that touches the study list or the header fields locks the shared SeriesSet lock first and then
 * this entry, always in that order. Ordering, equality and hashing all go by name and then id, so
 * equal entries hash alike.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.SeriesHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PatientEntry implements Comparable {
  // comparable by name, then by patient id
  private final SeriesSet lock;
  public final String patientId;
  ///// mutable fields, protected by "lock"
  public String patientName;
  public Date birthDate;
  private ArrayList studies = new ArrayList();

  public PatientEntry(SeriesSet lock, SeriesHeader hdr) {
    this.lock = lock;
    this.patientId = hdr.getPatientId();
    // The id check in updateFromHeader compares against the id just read from this same header.
    updateFromHeader(hdr);
  }

  public final String getPatientId() {
    return patientId;
  }
  public final String getPatientName() {
    return patientName;
  }
  public final Date getBirthDate() {
    return birthDate;
  }

  public final void updateFromHeader(SeriesHeader hdr) {
    synchronized (lock) {
      synchronized (this) {
        // The match ignores case, so a header with "ab12" can update an entry created as "AB12",
        // and the stored id keeps its original case.
        if (!patientId.equalsIgnoreCase(hdr.getPatientId())) {
          throw new IllegalArgumentException("Patient ID in seriesHeader ("
              +hdr.getPatientId()+") does not match that of Patient ("+patientId+")");
        }
        patientName = hdr.getPatientName();
        birthDate = DateUtilities.getDate(hdr.getPatientBirthDate());
      }
    }
  }

  public final int compareTo(Object o) {
    PatientEntry pe = (PatientEntry) o;
    // Name decides first: "Ann"/"Z1" sorts before "Bob"/"A1". Equal names fall back to the id,
    // which is compared with case, unlike the check in updateFromHeader.
    int cmp = patientName.compareTo(pe.patientName);
    if (cmp == 0) cmp = patientId.compareTo(pe.patientId);
    return cmp;
  }

  public final boolean equals(Object o) {
    if (o == null || !(o instanceof PatientEntry))
        return false;

    // Equal only when both name and id match exactly, since this delegates to compareTo.
    return (0 == compareTo(o));
  }

  public final int hashCode() {
    // Hashes the same two fields that equals compares, so equal entries give equal hashes.
    int hc = 4;
    hc = hc*37 + patientName.hashCode();
    hc = hc*37 + patientId.hashCode();
    return hc;
  }

  public final void addStudy(StudyEntry study) {
    synchronized (lock) {
      synchronized (this) {
        // Duplicates, as judged by StudyEntry.equals, are ignored, and the list stays sorted after
        // each add.
        if (studies.contains(study))
          return;
        studies.add(study);
        // Sorts by StudyEntry's natural ordering.
        Collections.sort(studies);
      }
    }
  }

  public final void removeStudy(StudyEntry study) {
    synchronized (lock) {
      synchronized (this) {
        studies.remove(study);
      }
    }
  }

  private int studyCount() {
    return studies.size();
  }

  private StudyEntry findStudy(String studyInstanceUid) {
    synchronized (lock) {
      synchronized (this) {
        // Linear search on the exact UID; returns null when no study matches or the list is empty.
        for (Iterator it=this.studies.iterator(); it.hasNext();) {
          StudyEntry study = (StudyEntry) it.next();
          if (study.studyInstanceUid.equals(studyInstanceUid))
            return study;
          }
        }
        return null;
      }
    }

  public final List getStudies() {
    List list;
    synchronized (lock) {
        synchronized (this) {
          // Returns a copy, so callers can iterate without holding either lock, though the
          // StudyEntry objects themselves are shared.
          list = new ArrayList(studies);
        }
    }
    return list;
  }

  private Set collectImageIds() {
    HashSet ids;
    synchronized (lock) {
        synchronized (this) {
          ids = new HashSet();
          for (Iterator it=this.studies.iterator(); it.hasNext();) {
            StudyEntry study = (StudyEntry) it.next();
            ids.addAll(study.getModalities());
          }
        }
    }
    return ids;
  }

  public final int getImageCount() {
    int count;
    synchronized (lock) {
      synchronized (this) {
        // Sums countImages over every study under both locks; with no studies the result is 0.
        count = 0;
        for (Iterator it=this.studies.iterator(); it.hasNext();) {
          StudyEntry study = (StudyEntry) it.next();
          count += study.countImages();
        }
      }
    }
    return count;
  }
}
