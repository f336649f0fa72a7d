/*
 * Stand-in for the XP parser's SAX 1 driver with comment events, which no registry serves; the
 * comments are not reported, the parsing is the JDK's, as in Driver.
 */
package com.jclark.xml.sax;

import org.xml.sax.SAXException;

public class CommentDriver extends Driver {
    public CommentDriver() throws SAXException {}
}
