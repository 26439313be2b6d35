package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.Category;

/**
 * Wire form of a {@link Category} in the roaming profile protocol 2: its name.
 */
public class CategoryTransferObject1 {
    private String mName;

    public CategoryTransferObject1() {
        super();
    }

    public CategoryTransferObject1(final Category category) {
        // Only the name travels.
        mName = category.getName();
    }

    public Category readResolve() {
        // The name must be one that getCategoryByName knows.
        return Category.getCategoryByName(mName);
    }
}
