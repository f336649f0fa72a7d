/*
 * Stand-in for the XP parser's SAX 1 driver, which no registry serves: a SAX 1 Parser that hands
 * the parsing on to the JDK's XML reader through XMLReaderAdapter.
 */
package com.jclark.xml.sax;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class Driver extends XMLReaderAdapter {
    public Driver() throws SAXException {}
}
