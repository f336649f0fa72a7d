/*
 * Stand-in for the XT XSLT processor's object model, which no registry serves: the table of
 * names that the engine hands to the loader. The stand-in's loader keeps no table.
 */
package com.jclark.xsl.om;

public class NameTable {
}
