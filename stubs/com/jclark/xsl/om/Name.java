/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: an element or
 * parameter name as written, with its namespace.
 */
package com.jclark.xsl.om;

public class Name {
    String qname;
    String namespace;

    /** An empty namespace counts as none. */
    public Name(String qname, String namespace) {
	this.qname = qname;
	this.namespace = (namespace == null || namespace.length() == 0) ? null : namespace;
    }

    public String getLocalPart() { return qname.substring(qname.indexOf(':') + 1); }
    public String getNamespace() { return namespace; }
    public String toString() { return qname; }
}
