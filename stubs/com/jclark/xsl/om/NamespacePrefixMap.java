/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: the prefixes in
 * scope at an output element. The stand-in's output carries none.
 */
package com.jclark.xsl.om;

public interface NamespacePrefixMap {
}
