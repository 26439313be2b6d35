package com.syrobex.datamodels.teachingfile;

import DataStructures.CollectionUtilities;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.enums.Enum;
import org.apache.commons.lang.enums.EnumUtils;

/**
 * Three fixed levels ordered by mLevel: PRIVATE 0, READONLY 1, PUBLIC 2.
 */
public class AccessLevel extends Enum
{
    public static final AccessLevel PRIVATE = new AccessLevel("private", 0, "Private");
    public static final AccessLevel READONLY = new AccessLevel("read-only", 1, "Readable by all");
    public static final AccessLevel PUBLIC = new AccessLevel("public", 2, "Public");

    // Holds the integer values of the enum constants in ascending order. Useful for
    // comparing the levels relative to each other.
    private int mLevel;
    private String mLabel;

    /**
     * The name is the key fromName looks up; the level alone decides ordering between constants.
     */
    private AccessLevel(final String name, final int level, final String label)
    {
        super(name);
        mLevel = level;
        mLabel = label;
    }

    public String getLabel()
    {
        return mLabel;
    }

    /**
     * @return whether the <code>AccessLevel</code> represented by this instance's level value is lower than the other
     *         items, and thus represents a more strict set of permissions.
     */
    public boolean isStricterThan(final AccessLevel accessLevel)
    {
        // PRIVATE.isStricterThan(PUBLIC) is 0 < 2, so true; equal levels give false here and in
        // isLooserThan.
        return mLevel < accessLevel.mLevel;
    }

    /**
     * @return whether the <code>AccessLevel</code> represented by this instance's level value is higher than the other
     *         items, and thus represents a looser set of permissions.
     */
    public boolean isLooserThan(final AccessLevel accessLevel)
    {
        return mLevel > accessLevel.mLevel;
    }

    public static AccessLevel fromName(final String accessLevelName)
    {
        // Matches the exact name, such as "read-only"; an unknown name yields null.
        return (AccessLevel)EnumUtils.getEnum(AccessLevel.class, accessLevelName);
    }

    @SuppressWarnings("unchecked")
    public static Set getAllAccessLevels()
    {
        // The LinkedHashSet keeps the declaration order PRIVATE, READONLY, PUBLIC.
        return new LinkedHashSet(EnumUtils.getEnumList(AccessLevel.class));
    }

    private static final Transformer NAME_TRANSFORMER = new Transformer()
    {
        public Object transform(final Object obj)
        {
            return ((AccessLevel)obj).getName();
        }
    };

    /**
     * Every element must be an AccessLevel, because the transformer casts it.
     */
    public static List getNames(final Collection accessLevels)
    {
        return CollectionUtilities.collect(accessLevels, NAME_TRANSFORMER);
    }

    private static final Transformer LABEL_TRANSFORMER = new Transformer()
    {
        public Object transform(final Object obj)
        {
            return ((AccessLevel)obj).getLabel();
        }
    };

    public static List getLabels(final Collection accessLevels)
    {
        return CollectionUtilities.collect(accessLevels, LABEL_TRANSFORMER);
    }
}
