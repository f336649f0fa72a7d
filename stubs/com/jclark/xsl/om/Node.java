/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: one node of a
 * loaded document tree, the root, an element or a text.
 */
package com.jclark.xsl.om;

import java.net.URL;
import java.util.Vector;

import org.xml.sax.AttributeList;

public class Node {
    public static final int ELEMENT = 0;
    public static final int TEXT = 1;
    public static final int ROOT = 3;

    int type;
    Name name;
    String data;
    AttributeList attributes;
    Node parent;
    Vector children = new Vector();
    URL url;
    int lineNumber = -1;

    public Node(URL url) {
	type = ROOT;
	this.url = url;
    }

    /**
     * An element, whose name takes the namespace declared for its prefix on it or an ancestor.
     */
    public Node(Node parent, String qname, AttributeList attributes, int lineNumber) {
	this(parent, ELEMENT);
	this.attributes = attributes;
	this.lineNumber = lineNumber;
	int colon = qname.indexOf(':');
	name = new Name(qname, getNamespace(colon < 0 ? "" : qname.substring(0, colon)));
    }

    public Node(Node parent, String data) {
	this(parent, TEXT);
	this.data = data;
    }

    Node(Node parent, int type) {
	this.type = type;
	this.parent = parent;
	url = parent.url;
	parent.children.addElement(this);
    }

    public int getType() { return type; }
    public Name getName() { return name; }
    public String getData() { return data; }
    public AttributeList getAttributes() { return attributes; }
    public SafeNodeIterator getChildren() { return new SafeNodeIterator(children); }
    public Node getParent() { return parent; }
    public URL getURL() { return url; }
    public int getLineNumber() { return lineNumber; }

    /**
     * The namespace bound to the prefix ("" for the default namespace) here, or null.
     */
    public String getNamespace(String prefix) {
	for (Node n = this; n != null; n = n.parent) {
	    String uri = (n.attributes == null) ? null
		: n.attributes.getValue(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix);
	    if (uri != null) return uri;
	}
	return null;
    }
}
