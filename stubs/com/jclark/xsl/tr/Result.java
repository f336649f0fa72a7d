/*
 * Stand-in for the XT XSLT processor, which no registry serves: receives the output of a
 * transform.
 */
package com.jclark.xsl.tr;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.XSLException;

public interface Result {
    void start(OutputMethod method) throws XSLException;
    void startElement(Name name, NamespacePrefixMap prefixes) throws XSLException;
    void endElement(Name name) throws XSLException;
    void characters(String text) throws XSLException;
    void end() throws XSLException;
}
