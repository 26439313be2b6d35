/*
 * Supplies the study, series and content fields that a presentation state document is written
 * with.
 */
package MelvaVo;

import com.archimed.dicom.Person;

public interface PresentationRequestInfo {
  public String studyInstanceUid();

  public String seriesInstanceUid();

  public Integer seriesNumber();

  public String seriesDescription();

  public String contentLabel();

  public String contentDescription();

  public Person contentCreator();
}
