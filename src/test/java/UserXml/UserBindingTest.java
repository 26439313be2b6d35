/*
 * Unmarshals a fixed user document with the UserXml JAXB context and checks that attributes,
 * privileges, sites and accession numbers come back as typed values and lists. It then marshals
 * the same object and expects the original text after the XML declaration.
 */
package UserXml;

import static org.junit.Assert.assertEquals;

import DataModels.UserModels.PrivilegeSet;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class UserBindingTest {

    /**
     * Written exactly as the marshaller writes it, with no whitespace and with fixed element and
     * attribute order; any change here breaks the final equality.
     */
    private static final String DOC = "<root SchemaVersionMajor=\"2\"><status><statusCode>OK</statusCode>"
            + "<errorCode>OK</errorCode><details authFailureType=\"bad_password\">none</details></status>"
            + "<user><username>jdoe</username><lastName>Doe</lastName><firstName>Jan</firstName><telephone1>555</telephone1>"
            + "<preferences><language>en</language><firstPage>search</firstPage><query1>0</query1><query2>0</query2>"
            + "<colourImage>false</colourImage></preferences><accessibleStudies><accessionNumber>A1</accessionNumber></accessibleStudies>"
            + "<groups><group>rads</group></groups>"
            + "<privileges><privilege>view_report</privilege><privilege>view_image</privilege></privileges>"
            + "<sites allAccessibleSites=\"false\"><site>NORTH</site><site>SOUTH</site></sites>"
            + "<sessionId unifiedSessionManagement=\"true\">S1</sessionId></user></root>";

    @Test
    public void userDocumentWithPrivilegesAndSitesIsReadAndWrittenBack() throws Exception {
        JAXBContext context = JAXBContext.newInstance("UserXml", getClass().getClassLoader());
        Root root = (Root) context.createUnmarshaller().unmarshal(new StringReader(DOC));

        assertEquals("bad_password", root.getStatus().getDetails().getAuthFailureType());
        XmlUser user = root.getUser();
        assertEquals("jdoe", user.getUsername());
        // The privilege strings become PrivilegeSet constants, kept in document order.
        assertEquals(Arrays.asList(PrivilegeSet.VIEW_REPORT, PrivilegeSet.VIEW_IMAGE), user.getPrivileges().getPrivilegeList());
        assertEquals(Arrays.asList("NORTH", "SOUTH"), user.getSites().getSiteList());
        assertEquals(Arrays.asList("A1"), user.getAccessibleStudies().getAccessionNumberList());

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(root, out);
        // Cutting after "?>" drops the XML declaration the marshaller adds; the rest must match
        // character for character.
        assertEquals(DOC, out.toString().substring(out.toString().indexOf("?>") + 2));
    }
}
