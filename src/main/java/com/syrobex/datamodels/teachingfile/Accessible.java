package com.syrobex.datamodels.teachingfile;

/**
 * A teaching file item whose access level decides who may change it.
 */
public interface Accessible {

    /**
     * @return whether the user may change or delete this item
     */
    public boolean isModifiableBy(String username);

    /**
     * @return the identifier of this item on the teaching file server
     */
    public String getId();
}
