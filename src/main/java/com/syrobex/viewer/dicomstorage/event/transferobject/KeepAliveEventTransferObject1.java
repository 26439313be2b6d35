/*
 * Copies a keep-alive event's source as a string and builds a new keep-alive event from it in
 * readResolve; a non-String source makes the cast throw.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.KeepAliveEvent;

public class KeepAliveEventTransferObject1 {
    private String mSource;

    public KeepAliveEventTransferObject1() {
    }

    public KeepAliveEventTransferObject1(KeepAliveEvent keepAliveEvent) {
        mSource = (String) keepAliveEvent.getSource();
    }

    public KeepAliveEvent readResolve() {
        return new KeepAliveEvent(mSource);
    }
}
