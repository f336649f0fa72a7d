/*
 * Stand-in for the XT XSLT processor's compiled stylesheet, which no registry serves: the JDK's
 * XSLT processor compiles the sheet and runs it over a loaded document.
 */
package com.jclark.xsl.tr;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.SafeNodeIterator;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.sax.XMLProcessorImpl;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sheet {
    static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

    Templates templates;
    // names of the sheet's top-level xsl:param elements
    Vector params = new Vector();

    Sheet(Node sheet) throws XSLException {
	try {
	    templates = TransformerFactory.newInstance().newTemplates(source(sheet));
	} catch (TransformerException e) {
	    throw new XSLException(e, sheet);
	}
	SafeNodeIterator top = sheet.getChildren();
	for (Node root; (root = top.next()) != null; ) {
	    SafeNodeIterator it = root.getChildren();
	    for (Node n; (n = it.next()) != null; ) {
		if (n.getType() != Node.ELEMENT || !XSL_NAMESPACE.equals(n.getName().getNamespace())
		    || !n.getName().getLocalPart().equals("param"))
		    continue;
		String q = n.getAttributes().getValue("name");
		int colon = q.indexOf(':');
		params.addElement(new Name(q, (colon < 0) ? null : n.getNamespace(q.substring(0, colon))));
	    }
	}
    }

    public void process(Node node, XMLProcessorImpl loader, ParameterSet values, Result result)
	throws XSLException {
	transform(node, values, new ResultHandler(result));
    }

    /**
     * Runs the sheet over the node's document and hands the output to the handler; a parameter
     * that the values give goes to the transform.
     */
    public void transform(Node node, ParameterSet values, ContentHandler handler) throws XSLException {
	try {
	    Transformer t = templates.newTransformer();
	    for (int i = 0; values != null && i < params.size(); i++) {
		Name n = (Name) params.elementAt(i);
		Object v = values.getParameter(n);
		if (v != null)
		    t.setParameter((n.getNamespace() == null) ? n.getLocalPart()
				   : "{" + n.getNamespace() + "}" + n.getLocalPart(), v);
	    }
	    t.transform(source(node), new SAXResult(handler));
	} catch (TransformerException e) {
	    throw new XSLException(e, node);
	}
    }

    static Source source(Node node) {
	StringBuffer sb = new StringBuffer();
	write(node, sb);
	return new StreamSource(new StringReader(sb.toString()),
				(node.getURL() == null) ? null : node.getURL().toString());
    }

    /** Writes the node back as XML text. */
    static void write(Node node, StringBuffer sb) {
	// Comments and processing instructions are never written, so the stylesheet never sees them in
	// this stub, unlike XT, where patterns can match them.
	if (node.getType() == Node.TEXT) {
	    escape(node.getData(), sb);
	    return;
	}
	if (node.getType() == Node.ELEMENT) {
	    sb.append('<').append(node.getName());
	    AttributeList atts = node.getAttributes();
	    for (int i = 0; i < atts.getLength(); i++) {
		sb.append(' ').append(atts.getName(i)).append("=\"");
		escape(atts.getValue(i), sb);
		sb.append('"');
	    }
	    sb.append('>');
	}
	SafeNodeIterator it = node.getChildren();
	for (Node n; (n = it.next()) != null; )
	    write(n, sb);
	if (node.getType() == Node.ELEMENT)
	    sb.append("</").append(node.getName()).append('>');
    }

    static void escape(String s, StringBuffer sb) {
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    default: sb.append(c);
	    }
	}
    }

    /** Passes the transform's SAX output on to a Result. */
    static class ResultHandler extends DefaultHandler {
	Result result;

	ResultHandler(Result result) { this.result = result; }

	public void startDocument() throws SAXException { result.start(null); }
	public void endDocument() throws SAXException { result.end(); }

	public void startElement(String uri, String local, String qname, Attributes atts)
	    throws SAXException {
	    // The output element's attributes are dropped in this stub, unlike XT, which hands them on
	    // to the Result.
	    result.startElement(new Name(qname, uri), null);
	}

	public void endElement(String uri, String local, String qname) throws SAXException {
	    result.endElement(new Name(qname, uri));
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
	    result.characters(new String(ch, start, length));
	}
    }
}
