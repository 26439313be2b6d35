/*
 * Registers a serialization protocol that maps each of three storage events (add SOP instance,
 * remove series, keep-alive) to a flat transfer class. A single shared instance is built eagerly
 * when the class loads. The private constructor does all the registration, so every caller of
 * getInstance sees the same, fully populated mapping.
 */
package com.syrobex.viewer.dicomstorage.event;

import MelvaVo.AddSopInstanceEvent;
import MelvaVo.KeepAliveEvent;
import MelvaVo.RemoveSeriesEvent;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;
import com.syrobex.viewer.dicomstorage.event.transferobject.AddSopInstanceEventTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.KeepAliveEventTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.RemoveSeriesEventTransferObject1;

public class DicomStorageSignalProtocol2 extends AbstractProtocol {

    private static final DicomStorageSignalProtocol2 mInstance = new DicomStorageSignalProtocol2();

    private DicomStorageSignalProtocol2() {
        addTransferClass(AddSopInstanceEvent.class, AddSopInstanceEventTransferObject1.class);
        addTransferClass(RemoveSeriesEvent.class, RemoveSeriesEventTransferObject1.class);
        addTransferClass(KeepAliveEvent.class, KeepAliveEventTransferObject1.class);
    }

    @Override
    public String getMinorVersion() {
        return "0";
    }

    @Override
    public Class getServiceClass() {
        // No service class is tied to this protocol, so callers get null here.
        return null;
    }

    public static DicomStorageSignalProtocol2 getInstance() {
        return mInstance;
    }
}
