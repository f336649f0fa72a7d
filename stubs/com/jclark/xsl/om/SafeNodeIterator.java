/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: walks a node's
 * children, giving null at the end.
 */
package com.jclark.xsl.om;

import java.util.Vector;

public class SafeNodeIterator {
    Vector nodes;
    int next = 0;

    SafeNodeIterator(Vector nodes) { this.nodes = nodes; }

    public Node next() {
	return (next < nodes.size()) ? (Node) nodes.elementAt(next++) : null;
    }
}
