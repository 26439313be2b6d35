package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The details of a teaching collection: its id and creator (read only), its description and its
 * access level. A change of access level is allowed only after the confirmation says so.
 */
public final class TeachingCollectionPanel extends JPanel
{
    public final String collectionId;
    private final JTextArea descriptionArea = new JTextArea(4, 30);
    private final JComboBox accessLevelBox;
    private final AccessLevelChangeConfirm confirm;
    private AccessLevel accessLevel;

    /**
     * A panel for a new collection, private to its creator until changed.
     */
    public TeachingCollectionPanel(String title, String collectionId, String createdBy, AccessLevelChangeConfirm confirm)
    {
        // A new collection starts with an empty description and private access.
        this(title, collectionId, createdBy, "", AccessLevel.PRIVATE, confirm);
    }

    /**
     * A panel showing an existing collection.
     */
    public TeachingCollectionPanel(String title, TeachingCollection collection, String userName, AccessLevelChangeConfirm confirm)
    {
        // When the collection names no creator, the given user name is shown instead.
        this(title, collection.getCollectionId(), collection.getCreatedBy() == null ? userName : collection.getCreatedBy(),
             collection.getDescription(), collection.getAccessLevel(), confirm);
    }

    private TeachingCollectionPanel(String title, String collectionId, String createdBy, String description,
                                    AccessLevel level, AccessLevelChangeConfirm confirm)
    {
        super(new GridBagLayout());
        this.collectionId = collectionId;
        this.confirm = confirm;
        // A missing level counts as private, so accessLevel is never null.
        this.accessLevel = level == null ? AccessLevel.PRIVATE : level;
        setBorder(BorderFactory.createTitledBorder(title));
        List levels = new ArrayList(Arrays.asList(new AccessLevel[] {AccessLevel.PRIVATE, AccessLevel.READONLY, AccessLevel.PUBLIC}));
        accessLevelBox = new JComboBox(levels.toArray());
        // The initial selection is set before the listener is added, so it does not go through
        // changeAccessLevel.
        accessLevelBox.setSelectedItem(this.accessLevel);
        accessLevelBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeAccessLevel((AccessLevel) accessLevelBox.getSelectedItem());
            }
        });
        descriptionArea.setText(description == null ? "" : description);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        addRow(0, "Collection ID:", new JLabel(collectionId));
        addRow(1, "Created By:", new JLabel(createdBy));
        addRow(2, "Access Level:", accessLevelBox);
        addRow(3, "Description:", new JScrollPane(descriptionArea));
    }

    private void addRow(int row, String label, java.awt.Component field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.NORTHWEST;
        add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
    }

    /**
     * Keeps the new level when the confirmation allows the change, else goes back to the old one.
     */
    private void changeAccessLevel(AccessLevel newLevel)
    {
        // Also ends the second pass: the revert below fires the listener again with the old level,
        // which equals accessLevel and returns here.
        if (newLevel == null || newLevel == accessLevel)
        {
            return;
        }
        // With no confirmation object any change is kept. Otherwise the change must be allowed
        // and, when the collection has associations, confirmed as well.
        boolean allowed = confirm == null
                || (confirm.isAllowedChange(accessLevel, newLevel)
                    && (!confirm.hasAssociations() || confirm.confirmChange(this, newLevel, "collection", "cases", false)));
        if (allowed)
        {
            accessLevel = newLevel;
        }
        else
        {
            accessLevelBox.setSelectedItem(accessLevel);
        }
    }

    public final String getDescription()
    {
        return descriptionArea.getText();
    }

    public final AccessLevel getAccessLevel()
    {
        return accessLevel;
    }

    /**
     * The access levels a case may have to belong to this collection: the collection's own level
     * and every looser one (a public collection holds public cases only).
     */
    public final Set getAllowedAccessLevels()
    {
        Set allowed = new HashSet();
        for (Iterator it = AccessLevel.getAllAccessLevels().iterator(); it.hasNext();)
        {
            AccessLevel level = (AccessLevel) it.next();
            // A level equal to the collection's own is kept, since it is not stricter than itself.
            if (!level.isStricterThan(accessLevel))
            {
                allowed.add(level);
            }
        }
        return allowed;
    }
}
