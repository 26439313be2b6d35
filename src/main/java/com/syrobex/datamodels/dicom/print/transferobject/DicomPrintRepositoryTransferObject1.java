/*
 * Carries a print repository's printer and protocol lists in plain fields and turns them back into
 * a DicomPrintRepository.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized form of a DicomPrintRepository: its printers and its protocols.
 */
public class DicomPrintRepositoryTransferObject1 {
    private List mPrinters = new ArrayList();
    private List mProtocols = new ArrayList();

    public DicomPrintRepositoryTransferObject1() {
    }

    public DicomPrintRepositoryTransferObject1(DicomPrintRepository repository) {
        // Copies the read-only lists the repository hands out, so the fields hold ordinary
        // ArrayLists.
        this.mPrinters = new ArrayList(repository.getPrinters());
        this.mProtocols = new ArrayList(repository.getProtocols());
    }

    public DicomPrintRepository readResolve() {
        // The repository constructor copies both lists again, so later changes to these fields do
        // not reach the rebuilt repository.
        return new DicomPrintRepository(mPrinters, mProtocols);
    }
}
