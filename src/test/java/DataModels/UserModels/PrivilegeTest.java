/*
 * Tests privileges read from a config file with category sections against the built-in constants,
 * and their use through roles, users and bitmaps. A temp file is written and closed before
 * PrivilegeSet.getInstance reads it. Privileges looked up by name are then granted through a role
 * and directly to a user. A separate test checks that a user's current password is the one set
 * last.
 */
package DataModels.UserModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

public class PrivilegeTest
{
    @Test
    public void configPrivilegesMatchBuiltInOnesInRoleAndUserChecks() throws Exception
    {
        File file = File.createTempFile("UserPrivileges", ".cfg");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // The file gives values both in hex and in decimal; a name absent from it, such as
        // view_report, comes back null below.
        out.write("[CATEGORY-image]\nview_image=0x01\nmove_image=4\nsend_to_pacs=0\n"
                  + "[CATEGORY-melvavo_features]\nkey_images=0\n[CATEGORY-restrictions]\nstudy_access_restrictions=0\n");
        out.close();
        PrivilegeSet set = PrivilegeSet.getInstance(file.getPath());

        Privilege viewImage = set.getPrivilege("view_image");
        assertEquals(PrivilegeSet.VIEW_IMAGE, viewImage);
        assertNull(set.getPrivilege("view_report"));
        assertEquals(2, set.getPrivilegeCategories().size());

        Role role = new Role(1, "reader", Arrays.asList(new Privilege[] { viewImage, set.getPrivilege("send_to_pacs") }));
        assertTrue(role.hasPrivilege(PrivilegeSet.VIEW_IMAGE));
        assertTrue(role.hasPrivilege(PrivilegeSet.SEND_TO_PACS));
        assertFalse(role.hasPrivilege(PrivilegeSet.MOVE_IMAGE));

        User user = new User("jdoe");
        // initPrivileges comes before addRole and addPrivilege; the user then holds the role's
        // privileges plus the one added directly, but not move_image.
        user.initPrivileges();
        user.addRole(role);
        user.addPrivilege(set.getPrivilege("key_images"));
        assertTrue(user.hasPrivilege(PrivilegeSet.VIEW_IMAGE));
        assertTrue(user.hasPrivilege(PrivilegeSet.KEY_IMAGES));
        assertFalse(user.hasPrivilege(PrivilegeSet.MOVE_IMAGE));
        assertTrue(set.getPrivilege("key_images").isMelvaVoFeature());
        assertFalse(viewImage.isMelvaVoFeature());
    }

    @Test
    public void bitmapsCountOnlyOldStylePrivilegesOfTheCategory()
    {
        PrivilegeSet builtin = PrivilegeSet.getBuiltinInstance();
        // Only view_image and move_image add bits: 0x01 | 0x04 gives 0x05, the duplicate
        // move_image changes nothing, and send_to_pacs and view_report add none.
        int bitmap = builtin.getImagePrivilegeBitmap(Arrays.asList(new Privilege[] {
            PrivilegeSet.VIEW_IMAGE, PrivilegeSet.MOVE_IMAGE, PrivilegeSet.MOVE_IMAGE,
            PrivilegeSet.SEND_TO_PACS, PrivilegeSet.VIEW_REPORT }));
        assertEquals(0x01 | 0x04, bitmap);
        assertEquals(0, builtin.getGlobalPrivilegeBitmap(Arrays.asList(new Privilege[] { PrivilegeSet.UNKNOWN })));
        assertSame(PrivilegeSet.THIRD_PARTY_VIEWER, builtin.getPrivilege("third_party_3d_viewer"));
    }

    @Test
    public void currentPasswordIsTheLastOneSet()
    {
        User user = new User("jdoe");
        user.initPasswords();
        // With a 90-day lifetime a password just set is not expired; both passwords stay in the
        // list, but only the last one matches.
        user.setPasswordLifetime(90);
        user.setPassword("first");
        user.setPassword("second");
        assertTrue(user.passwordMatches("second"));
        assertFalse(user.passwordMatches("first"));
        assertFalse(user.isPasswordExpired());
        assertEquals(2, user.getPasswords().size());
    }
}
