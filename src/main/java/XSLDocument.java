/*
 * Builds an XmlDocument from the output of an XSL transformation rather than from the input as
 * written. The XT processor parses the input, applies a stylesheet and sends the result to this
 * document as its SAX DocumentHandler, which fills the inherited element and event lists.
 * Constructors store the ids, load at once, and print any exception instead of throwing it.
 */
import com.jclark.xsl.sax.XSLProcessorImpl;

import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;

public class XSLDocument extends XmlDocument {

  String sheetName;

  public XSLDocument (String sysId, String sheetname) {
    systemId = sysId;
    sheetName = sheetname;    
    try {
      load ();
    } catch (Exception e) { System.out.println(e); }
  }

  public XSLDocument (String sysId, Parser p, InputSource in, String sheetname) {
    systemId = sysId;
    sheetName = sheetname;
    try {
      load (p, in);
    } catch (Exception e) { System.out.println(e); }
  }

  public XSLDocument (String sysId, XSLProcessorImpl impl, InputSource in) {
    systemId = sysId;
    sheetName = sheetName;
    try {
      load (impl, in);
    } catch (Exception e) { System.out.println(e); }
  }

  public synchronized void load (Parser p, InputSource in) throws Exception {
    // The stylesheet is read from the file named by sheetName, with a newly created parser.
    load (p, in, createParser (), fileInputSource (sheetName));
  }

  public synchronized void load (Parser p, InputSource in, 
				 Parser stylesheetParser, 
				 InputSource stylesheetSystemId) throws Exception {
    // Set before parsing, so a failed parse leaves loaded false.
    loaded = false;
    opened = new Vector ();
    elements = new Vector ();
    events = new Vector ();

    XSLProcessorImpl processor = new XSLProcessorImpl ();
    processor.setParser (p, stylesheetParser);
    processor.loadStylesheet (stylesheetSystemId);
    processor.setDocumentHandler (this);
    processor.parse (in);

    loaded = true;
    // opened is needed only while building, so it is dropped, and the lists are trimmed because
    // they no longer grow.
    opened = null;
    elements.trimToSize ();
    events.trimToSize ();
  }


  /**
   * No stylesheet is loaded here, so impl must already hold one.
   */
  public synchronized void load (XSLProcessorImpl impl, InputSource in) throws Exception {
    loaded = false;
    opened = new Vector ();
    elements = new Vector ();
    events = new Vector ();

    impl.setDocumentHandler (this);
    impl.parse (in);

    loaded = true;
    opened = null;
    elements.trimToSize ();
    events.trimToSize ();
  }
}
