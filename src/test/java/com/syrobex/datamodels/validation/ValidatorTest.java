/*
 * Exercises the validation classes in three groups: list, range and composite validators used
 * directly; printer configurations judging a print protocol's values; and user-profile containers
 * that reject a template identifier from another category. Each test builds its objects fresh, so
 * the tests share no state.
 */
package com.syrobex.datamodels.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Arrays;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void listRangeAndCompositeValidatorsAcceptAndReject() {
        // Accepts exactly the two listed strings.
        Validator list = new ValueInListValidator(Arrays.asList(new Object[] { "BLACK", "WHITE" }));
        // With this flag both ends count as valid: 0 and 350 pass, 351 fails. String input is read
        // as a number, so "350" passes and "dark" fails.
        Validator range = new ValueInRangeValidator(new Integer(0), new Integer(350), true);
        // A value passes if any member accepts it: "BLACK" through the list, "120" through the
        // range, while "GREY" fails both.
        Validator composite = new CompositeValidator(Arrays.asList(new Validator[] { list, range }));

        assertTrue(list.isValid("WHITE"));
        assertFalse(list.isValid("GREY"));
        assertTrue(range.isValid("350"));
        assertTrue(range.isValid(new Integer(0)));
        assertFalse(range.isValid(new Integer(351)));
        assertFalse(range.isValid("dark"));
        assertTrue(composite.isValid("BLACK"));
        assertTrue(composite.isValid("120"));
        assertFalse(composite.isValid("GREY"));
        // 353 is the 2 list values plus the 351 integers from 0 to 350 inclusive.
        assertEquals(353, composite.getValidValues().size());
    }

    /** Print settings: a protocol is printable only if every value is one the printer takes. */
    @Test
    public void printerConfigurationChecksProtocolValues() {
        PrinterConfiguration configuration = PrinterConfiguration.getMasterPrinterConfiguration();
        PrintProtocol protocol = new PrintProtocol(configuration.getDefaultProtocol());
        // The master configuration accepts a protocol built from its own default protocol.
        assertTrue(configuration.isValid(protocol));

        // One hundred copies is over the limit; the count is then set back to 99, so the next
        // failure comes from the film size alone.
        protocol.setProperty(DicomAttribute.NumberOfCopies, new Integer(100));
        assertFalse(configuration.isValid(protocol));
        protocol.setProperty(DicomAttribute.NumberOfCopies, new Integer(99));
        protocol.setProperty(DicomAttribute.FilmSizeID, "5INX7IN");
        assertFalse(configuration.isValid(protocol));
        // The empty configuration rejects even the master configuration's default protocol.
        assertFalse(PrinterConfiguration.getEmptyConfiguration().isValid(configuration.getDefaultProtocol()));
    }

    /** User profiles: a profile or template attribute must stay within its own category and context. */
    @Test
    public void profilesAreOnlyPairedWithinTheirCategoryAndContext() {
        // The profile, the collection and the attributes are all tied to the General category in
        // one application context, while layout serves as the mismatching category.
        ApplicationContext context = ApplicationContext.getApplicationContextByName("MelvaVo");
        Category general = Category.getCategoryByName("General");
        Category layout = Category.getCategoryByName("Layout");
        ProfileIdentifier profile = new ProfileIdentifier("Default", "user", general, context);
        ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
        RoamingTemplateAttributes attributes = new RoamingTemplateAttributes(general, context);

        // Same category and context on both sides, so this pairing is accepted.
        collection.put(profile, new RoamingTemplateIdentifier("Site", general, context));
        attributes.putAttribute(new RoamingTemplateIdentifier("Site", general, context), "default", "true");
        assertTrue(collection.containsProfileIdentifier(profile));
        try {
            // A template of the Layout category must make put throw IllegalArgumentException;
            // reaching fail means the check was skipped.
            collection.put(profile, new RoamingTemplateIdentifier("Site", layout, context));
            fail("a template of another category was accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
        try {
            // putAttribute applies the same category rule as the collection.
            attributes.putAttribute(new RoamingTemplateIdentifier("Site", layout, context), "default", "true");
            fail("an attribute of another category was accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
