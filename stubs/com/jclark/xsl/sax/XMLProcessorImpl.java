/*
 * Stand-in for the XT XSLT processor's document loader, which no registry serves: builds the
 * node tree of a document from the events of the SAX 1 parser it was given.
 */
package com.jclark.xsl.sax;

import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.tr.LoadContext;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

public class XMLProcessorImpl {
    Parser parser;

    public XMLProcessorImpl(Parser parser) { this.parser = parser; }

    /**
     * The root's URL is the input's system id; a parse error comes as XSLException.
     */
    public Node load(InputSource in, int documentIndex, LoadContext context, NameTable names)
	throws IOException, XSLException {
	String id = in.getSystemId();
	TreeBuilder builder = new TreeBuilder(new Node((id == null) ? null : new URL(id)));
	parser.setDocumentHandler(builder);
	parser.setErrorHandler(builder);
	try {
	    parser.parse(in);
	} catch (SAXException e) {
	    throw new XSLException(e);
	}
	return builder.root;
    }

    static class TreeBuilder extends HandlerBase {
	Node root, current;
	Locator locator;
	// the text since the last tag, kept as one node
	StringBuffer pending = new StringBuffer();

	TreeBuilder(Node root) { this.root = current = root; }

	public void setDocumentLocator(Locator locator) { this.locator = locator; }

	public void startElement(String name, AttributeList atts) {
	    addText();
	    // a replayed XmlDocument may give no attribute list
	    AttributeListImpl copy = new AttributeListImpl();
	    if (atts != null) copy.setAttributeList(atts);
	    current = new Node(current, name, copy,
			       (locator == null) ? -1 : locator.getLineNumber());
	}

	public void endElement(String name) {
	    addText();
	    current = current.getParent();
	}

	public void characters(char[] ch, int start, int length) {
	    pending.append(ch, start, length);
	}

	void addText() {
	    if (pending.length() > 0)
		new Node(current, pending.toString());
	    pending.setLength(0);
	}
    }
}
