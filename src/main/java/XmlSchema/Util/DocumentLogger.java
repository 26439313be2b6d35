package XmlSchema.Util;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;

/**
 * Dumps the contents of an XML document to a text stream. 
 * Traps some exceptions if formatting errors in the XML document
 */
public class DocumentLogger 
{


  /**
   * Writes to the default debug file; if that file is null nothing is written.
   */
  public static void dumpXmlDocument(Marshaller m, Object xmlObj)
  {
    //
    // Dump to the debug file
    //
    dumpXmlDocument(m, xmlObj, DebugManager.getDefault().getFile());
  }

  /**
   * Dumps an XML document out to a string.
   * Like the dump method. Does same thing but returns results into a string. 
   * and not the print stream.
   * @param m - the marshaller used to marshal the xmlObj
   * @param xmlObj - the object loaded by jaxb (the root of all other objects)
   * @return xml document dumped into a string.
   */
  public static String xmlToString(Marshaller m, Object xmlObj)
  {
     // 5 KB is only the starting size; the buffer grows as needed.
     ByteArrayOutputStream xmlStream = new ByteArrayOutputStream(5 * 1024);
     PrintWriter out = new PrintWriter(xmlStream);
     dumpXmlDocument(m, xmlObj, out);
     out.flush();
     // The PrintWriter is flushed so output held in the writer's buffer reaches the byte stream;
     // the string uses the platform default charset.
     return xmlStream.toString();
  }
  
  
  /**
   * Dumps an XML document out
   * @param m - the marshaller used to marshal the xmlObj
   * @param xmlObj - the object loaded by jaxb (the root of all other objects)
   * @param out - the stream to marshall to, normally the debug print stream
   */
  public static void dumpXmlDocument(Marshaller m, Object xmlObj, PrintWriter out)
  {
    Debug debug = DebugManager.getDefault();
    try
    {
      // The marshaller is changed in place: formatted output and the collector handler stay set
      // after this returns.
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      ValidationEventCollector vc = new ValidationEventCollector();
      m.setEventHandler(vc);

      // The debug file can sometimes be null.
      if( out == null )
          return;
      m.marshal(xmlObj, out);

      // see if we have any validation errors
      if (vc.hasEvents())
      {
        debug.printDebug("*** XML Document has errors ***");

        javax.xml.bind.ValidationEvent[] events = vc.getEvents();
        for (int i = 0; i < events.length; i++)
        {
          javax.xml.bind.ValidationEvent ve = events[i];
          // Errors are numbered from 1 for the log.
          debug.printDebug("Error " + (i+1));
          debug.printDebug("  Severity: " + ve.getSeverity());
          debug.printDebug("  Message: " + ve.getMessage());
          ValidationEventLocator loc = ve.getLocator();
          if(loc != null)
          {
        	  debug.printDebug("  object: " + loc.getObject());
          }
        }
      }
    }
    catch (JAXBException e)
    {
      // Only reached if something is wrong with the input xml document.
      debug.printException("cannot write XML document", e);      
    }
  }

}
