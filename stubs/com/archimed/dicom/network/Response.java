/*
 * Small working replacement for the DICOM network toolkit's association answer type, written
 * from its callers (ZentaLia.Services.Scu) and the DICOM standard, part 8; not the vendor's code.
 */
package com.archimed.dicom.network;

/**
 * What a peer answers to an A-ASSOCIATE request: an Acknowledge (A-ASSOCIATE-AC), a Reject
 * (A-ASSOCIATE-RJ) or an Abort (A-ABORT).
 */
public abstract class Response {
}
