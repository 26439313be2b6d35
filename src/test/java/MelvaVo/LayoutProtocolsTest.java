package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import XmlSchema.MatchExpression.NamedMatch;

import com.syrobex.lib.dicomtools.Modality;

import java.util.prefs.Preferences;

import org.junit.Test;

public class LayoutProtocolsTest
{
    /**
     * A modality with no hanging protocols of the user's gets its default one, named after the
     * modality; a protocol's own modality is the StudyModality term of its study match, and one
     * without such a term is for any modality.
     */
    @Test
    public void hangingProtocolsAreChosenByModality() throws Exception
    {
        Preferences root = Preferences.userRoot().node("MelvaVoLayoutProtocolsTest" + System.nanoTime());
        try {
            LayoutProtocols ct = new LayoutProtocols(root, Modality.CT);
            assertTrue(ct.getProtocols().isEmpty());
            assertEquals("CT", ct.createLayoutProtocol().getName2());
        } finally {
            root.removeNode();
        }

        LayoutProtocol knee = new LayoutProtocol("Knee");
        Clause clause = new Clause();
        clause.addTerm(new Term("StudyModality", Operator.EQUALS, "MR"));
        clause.addTerm(new Term("StudyDescription", Operator.CONTAINSALL, "KNEE"));
        knee.setStudyMatch(new NamedMatch("Knee MR", clause));
        assertEquals(Modality.MR, knee.getModality());

        LayoutProtocol any = new LayoutProtocol("Any");
        any.setStudyMatch(new NamedMatch("Any",
            new Clause(new Term("StudyDescription", Operator.CONTAINSALL, "KNEE"))));
        assertEquals(Modality.UNKNOWN, any.getModality());
    }
}
