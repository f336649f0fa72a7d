/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: a failure to
 * load, compile or run a stylesheet, with the node it concerns when one is known.
 */
package com.jclark.xsl.om;

import org.xml.sax.SAXException;

public class XSLException extends SAXException {
    Node node;

    public XSLException(String message) { super(message); }
    public XSLException(Exception e) { super(e); }

    public XSLException(Exception e, Node node) {
	super(e);
	this.node = node;
    }

    public Node getNode() { return node; }
}
