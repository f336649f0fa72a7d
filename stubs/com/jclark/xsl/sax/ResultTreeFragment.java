/*
 * Stand-in for the XT XSLT processor, which no registry serves: a piece of output that replays
 * itself to a document handler. The stand-in's transforms produce none.
 */
package com.jclark.xsl.sax;

import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

public interface ResultTreeFragment {
    void emit(DocumentHandler handler) throws SAXException;
}
