/*
 * Holds one series queued for sending to a remote DICOM destination: the target address, the send
 * state, the failure count, timestamps, and which SOP instances have and have not been sent.
 * Values live in the inherited map-backed model. This class copies any List on the way in and
 * wraps it read-only on the way out, so the sent and unsent lists change only through setters such
 * as sopInstancesSent. The constructor gives every listed property a default value, so the int
 * getters have something to unbox. getAeInfo and the UI string methods build their output from the
 * same destination properties.
 */
package com.syrobex.viewer.dicomstorage.database;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import MelvaVo.DicomServerConfig;
import MelvaVo.SendState;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OutgoingSeries extends MapDataModel {

  /**
   * These are the possible values of the State property; the constructor starts every series at
   * PENDING.
   */
  public static final SendState PENDING = new SendState("PENDING") {};

  public static final SendState SENDING = new SendState("SENDING") {};

  public static final SendState SENT = new SendState("SENT") {};

  public static final SendState FAILED = new SendState("FAILED") {};

  public static final SendState CANCELED = new SendState("CANCELED") {};

  public static final SendState IMPORTING = new SendState("IMPORTING") {};

  public static final ModelProperty OutgoingSeriesID = new ModelProperty(Integer.class, "OutgoingSeriesID",
      "Outgoing Series ID");

  public static final ModelProperty DestinationDescription = new ModelProperty(String.class, "DestinationDescription",
      "Destination Description");

  public static final ModelProperty DestinationAeTitle = new ModelProperty(String.class, "DestinationAeTitle",
      "Destination AE Title");

  public static final ModelProperty DestinationHost = new ModelProperty(String.class, "DestinationHost",
      "Destination Host");

  public static final ModelProperty DestinationPort = new ModelProperty(Integer.class, "DestinationPort",
      "Destination Port");

  public static final ModelProperty State = new ModelProperty(SendState.class, "State", "State");

  public static final ModelProperty SendAfter = new ModelProperty(Date.class, "SendAfter", "Send After Date");

  public static final ModelProperty FailedAttempts = new ModelProperty(Integer.class, "FailedAttempts",
      "Failed Store Attempts");

  public static final ModelProperty LastUpdated = new ModelProperty(Date.class, "LastUpdated", "Last updated");

  public static final ModelProperty LastError = new ModelProperty(String.class, "LastError", "LastError");

  /**
   * These two lists hold SOP instances; sopInstancesSent moves instances from the unsent list to
   * the sent list.
   */
  public static final ModelProperty SentSopInstances = new ModelProperty(List.class, "SentSopInstances",
      "Sent SOP instances");

  public static final ModelProperty UnsentSopInstances = new ModelProperty(List.class, "UnsentSopInstances",
      "Unsent SOP instances");

  public static final ModelProperty CreatedBy = new ModelProperty(String.class, "CreatedBy", "Created By");

  public static final ModelProperty CreatedOn = new ModelProperty(Date.class, "CreatedOn", "Created On");

  /**
   * getProperties returns this fixed order, and toString prints the properties in it.
   */
  public static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new ModelProperty[] {
      OutgoingSeriesID, DicomAttribute.SeriesInstanceUID, DestinationDescription, DestinationAeTitle, DestinationHost,
      DestinationPort, State, SendAfter, FailedAttempts, LastUpdated, LastError, SentSopInstances, UnsentSopInstances,
      CreatedBy, CreatedOn }));
  
  public OutgoingSeries() {
    // One timestamp is shared, so SendAfter, LastUpdated and CreatedOn all start equal.
    Date now = new Date();
    setProperty(OutgoingSeriesID, null);
    setProperty(DicomAttribute.SeriesInstanceUID, "");
    setProperty(DestinationDescription, "");
    setProperty(DestinationAeTitle, "");
    setProperty(DestinationHost, "");
    // These zero defaults are what getDestinationPort, getFailedAttempts and incFailedAttempts
    // unbox; a null in their place would throw NullPointerException.
    setProperty(DestinationPort, new Integer(0));
    setProperty(State, OutgoingSeries.PENDING);
    setProperty(SendAfter, now);
    setProperty(FailedAttempts, new Integer(0));
    setProperty(LastUpdated, now);
    setProperty(LastError, "");
    // These calls go through the overridden setProperty below, so each empty list is replaced by
    // its own new ArrayList copy.
    setProperty(SentSopInstances, Collections.EMPTY_LIST);
    setProperty(UnsentSopInstances, Collections.EMPTY_LIST);
    setProperty(CreatedBy, "");
    setProperty(CreatedOn, now);
  }

  @Override
  public Collection getProperties() {
    return PROPERTIES;
  }

  @Override
  public Object getProperty(ModelProperty modelProperty) throws IllegalArgumentException {
    // List values are returned as read-only views; a caller that needs a change must copy the list
    // and set it back, as sopInstancesSent does.
    Object property = super.getProperty(modelProperty);
    if (modelProperty.getValueClass() == List.class && property != null) {
      return Collections.unmodifiableList((List)property);
    }
    return property;
  }
  
  @Override
  public void setProperty(ModelProperty modelProperty, Object propertyValue) {
    // Each List property is stored as its own copy, so later changes to the caller's list do not
    // reach the model, and a null becomes an empty list.
    if (modelProperty.getValueClass() == List.class) {
      if (propertyValue == null) {
        propertyValue = Collections.EMPTY_LIST;
      } else {
        propertyValue = new ArrayList((List)propertyValue);  //If copy it, we are sure it's possible to remove in it
      }
    }
    super.setProperty(modelProperty, propertyValue);
  }
  
  public Integer getId() {
    return (Integer)getProperty(OutgoingSeriesID);
  }
  
  public String getInstanceUid() {
    return (String)getProperty(DicomAttribute.SeriesInstanceUID);
  }
  
  public List getSentSopInstances() {
    return (List)getProperty(SentSopInstances);
  }
  
  public void setSentSopInstances(Collection sentSopInstances) {
    // Any Collection, such as a Set, is accepted here; setProperty then copies the ArrayList built
    // here once more.
    setProperty(SentSopInstances, new ArrayList(sentSopInstances));
  }
  
  public List getUnsentSopInstances() {
    return (List)getProperty(UnsentSopInstances);
  }
  
  public void setUnsentSopInstances(Collection unsentSopInstances) {
    setProperty(UnsentSopInstances, new ArrayList(unsentSopInstances));
  }
  
  public SendState getState() {
    return (SendState)getProperty(State);
  }
  
  public void setState(SendState state) {
    setProperty(State, state);
  }
  
  public String getDestinationDescription() {
    return (String)getProperty(DestinationDescription);
  }
  
  public String getDestinationAeTitle() {
    return (String)getProperty(DestinationAeTitle);
  }
  
  public String getDestinationHost() {
    return (String)getProperty(DestinationHost);
  }
  
  public int getDestinationPort() {
    return (Integer)getProperty(DestinationPort);
  }
  
  public void setLastError(String message) {
    setProperty(LastError, message);
  }
  
  public int getFailedAttempts() {
    return (Integer)getProperty(FailedAttempts);
  }
  
  public Date getLastUpdated() {
    return (Date)getProperty(LastUpdated);
  }
  
  public void setLastUpdated(Date lastUpdated) {
    setProperty(LastUpdated, lastUpdated);
  }

  public Date getCreatedOn() {
    return (Date)getProperty(CreatedOn);
  }
  
  public void setSendAfter(Date sendAfter) {
    setProperty(SendAfter, sendAfter);
  }

  public boolean hasSopInstances() {
    // Both lists are non-null because the constructor sets them and setProperty turns null into an
    // empty list, so this is true when either list has entries.
    if (getUnsentSopInstances().isEmpty() && getSentSopInstances().isEmpty()) {
      return false;
    }
    return true;
  }
  
  public void sopInstancesSent(Collection newSentSopInstances) {
    // Both lists are worked on as copies because the getters return read-only views. Example: with
    // unsent [a, b, c], sent [] and a new batch of [b], the result is sent [b] and unsent [a, c].
    // removeAll drops every equal entry, while addAll appends without checking for duplicates.
    ArrayList sentSopInstances = new ArrayList(getSentSopInstances());
    sentSopInstances.addAll(newSentSopInstances);
    setSentSopInstances(sentSopInstances);
    
    ArrayList unsentSopInstances = new ArrayList(getUnsentSopInstances());
    unsentSopInstances.removeAll(newSentSopInstances);
    setUnsentSopInstances(unsentSopInstances);
  }
  
  public void incFailedAttempts() {
    // The count is read, increased by one and written back, so a count of 0 becomes 1.
    int oldCount = (Integer)getProperty(FailedAttempts);
    int newCount = oldCount + 1;
    setProperty(FailedAttempts, new Integer(newCount));
  }

  public String getDestinationUiString() {
    // Example: AE title "A", host "h" and port 104 give "A@h:104".
    StringBuffer buffer = new StringBuffer();
    buffer.append(getDestinationAeTitle());
    buffer.append("@");
    buffer.append(getDestinationHost());
    buffer.append(":");
    buffer.append(getDestinationPort());
    return buffer.toString();
  }
  
  public String getSeriesUiString() {
    // Example: series UID "1.2" with that destination gives "1.2 to A@h:104".
    StringBuffer buffer = new StringBuffer();
    buffer.append(getInstanceUid());
    buffer.append(" to ");
    buffer.append(getDestinationUiString());
    return buffer.toString();
  }
  
  @Override
  public String toString() {
    // Each property gets one name=value line in PROPERTIES order; lists print through their
    // read-only wrappers, so their contents appear in the usual bracketed form.
    StringBuffer buffer = new StringBuffer();
    Iterator it = PROPERTIES.iterator();
    while (it.hasNext()) {
      ModelProperty property = (ModelProperty) it.next();
      buffer.append(property.getName());
      buffer.append("=");
      buffer.append(getProperty(property));
      buffer.append("\n");
    }
    return buffer.toString();
  }
  
  public DicomServerConfig getAeInfo() {
  	// A new config object is built on each call from the four destination properties.
  	return new DicomServerConfig(getDestinationAeTitle(), getDestinationHost(), getDestinationPort(), getDestinationDescription(), false);
  }
}
