/*
 * Forwards the output of an XT XSL transformation to a SAX DocumentHandler. Text and document
 * start and end pass straight through, and element names are cut to their local part. The object
 * itself is the attribute list for every element and reports none, while attributes, comments,
 * processing instructions and messages are dropped. Any SAXException from the handler is rethrown
 * as an XSLException, so callers of the transformer see one exception type.
 */
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.sax.ResultTreeFragment;
import com.jclark.xsl.tr.OutputMethod;
import com.jclark.xsl.tr.Result;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * Sits in between the com.jclark.xsl Result and the SAX DocumentHandler
 * in such a fashion that it is virtually transparent.
 */
class SNSResult implements Result, AttributeList {

  /**
   * Receives every forwarded event and is set once in the constructor.
   */
  private DocumentHandler documentHandler;

  /** wraps the given document handler */
  SNSResult(DocumentHandler documentHandler)
  {
    this.documentHandler=documentHandler;
  }




  /** passes raw text on as plain characters */
  public void rawCharacters(String ch) throws XSLException
  { characters(ch); }

  /** passes text on to the document handler */
  public void characters(String ch) throws XSLException
  {
    // SAX takes a char array with an offset and a length, so the whole string is copied into one.
    char[] cc=ch.toCharArray();
    try {
      getDocumentHandler().characters(cc,0,cc.length);
    } catch (SAXException e) {
      throwXSLException(e);
    }
  }

  /** comments are ignored */
  public void comment(String ch) throws XSLException
  { }

  /** PIs are ignored */
  public void processingInstruction(String name,String data)
       throws XSLException
  { }

	
  /** attributes are ignored */
  public void attribute(Name name,String value)
       throws XSLException
  { }

  /** starts the document at the handler */
  public void start(OutputMethod outputMethod)
    throws XSLException
  {
    try {
      getDocumentHandler().startDocument();
    } catch (SAXException e) {
      throwXSLException(e);
    }

  }

  /** ends the document at the handler */
  public void end()
       throws XSLException
  {
    try {
      getDocumentHandler().endDocument();
    } catch (SAXException e) {
      throwXSLException(e);
    }
  }

  /** not implemented */
  public void message(Node location,String message)
       throws XSLException
  { }
  
  /** not implemented */
  public Result createResult(String name)
       throws XSLException
  {
    // Returning null gives named results no output of their own.
    return null;
  }

  public DocumentHandler getDocumentHandler() {
    return documentHandler;
  }


  public void startElement(Name name,NamespacePrefixMap nspm)
       throws XSLException
  {
    try {
      // Passing this as the attribute list means the handler always sees getLength() of 0.
      getDocumentHandler().startElement(name.getLocalPart(), this);
    } catch (SAXException e) {
      throwXSLException(e);
    }
  }

  public void endElement(Name name)
       throws XSLException
  { 
    try {
      getDocumentHandler().endElement(name.getLocalPart());
    } catch (SAXException e) {
      throwXSLException(e);
    }
  }

  /**
   * Index lookups return fixed placeholder values, since the list is always empty.
   */
  public String getName(int i) { return ""; }

  public void resultTreeFragment(ResultTreeFragment rtf)
       throws XSLException {
    try {
      // The fragment writes its events to the handler directly, so the filtering in this class
      // does not apply to them.
      rtf.emit(getDocumentHandler());
    } catch (SAXException e) {
      throwXSLException(e); 
    }

  }

  public int getLength() { return 0; }

  protected final Name getAttributeName(int i) { return null; }


  public String getValue(int i) { return null; }
  public String getType(int i) { return "CDATA"; }
  public String getType(String name) { return "CDATA"; }
  public String getValue(String name) { return null; }

  /**
   * Always throws. It wraps the exception nested in the SAXException when there is one, and
   * otherwise keeps only its message.
   */
  protected void throwXSLException(SAXException e) throws XSLException {
    Exception cause = e.getException();
    if (cause != null) {
      throw new XSLException(cause);
    } else {
      throw new XSLException(e.getMessage());
    }
  }


}
