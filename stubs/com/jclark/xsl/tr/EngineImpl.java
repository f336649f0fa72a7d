/*
 * Stand-in for the XT XSLT processor's engine, which no registry serves; the JDK's XSLT
 * processor does the compiling, in Sheet.
 */
package com.jclark.xsl.tr;

import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.sax.XMLProcessorImpl;

public class EngineImpl implements Engine {
    NameTable names = new NameTable();

    /** The loader and the extension handler are not needed by the JDK's processor. */
    public EngineImpl(XMLProcessorImpl loader, Object extensions) {}

    /** The stand-in's loader takes no settings. */
    public LoadContext getSheetLoadContext() { return null; }

    public NameTable getNameTable() { return names; }

    public Sheet createSheet(Node sheet) throws XSLException { return new Sheet(sheet); }
}
