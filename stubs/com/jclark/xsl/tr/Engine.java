/*
 * Stand-in for the XT XSLT processor's engine, which no registry serves: compiles loaded
 * stylesheets.
 */
package com.jclark.xsl.tr;

import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;

public interface Engine {
    LoadContext getSheetLoadContext();
    NameTable getNameTable();
    Sheet createSheet(Node sheet) throws XSLException;
}
