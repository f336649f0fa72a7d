/*
 * Stand-in for the XT XSLT processor's SAX front end, which no registry serves: reads a
 * stylesheet and an input through the given SAX 1 parsers, transforms the input, and hands the
 * output to a SAX 1 DocumentHandler.
 */
package com.jclark.xsl.sax;

import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.tr.EngineImpl;
import com.jclark.xsl.tr.Sheet;

import java.io.IOException;

import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class XSLProcessorImpl {
    Parser parser;
    Parser sheetParser;
    Sheet sheet;
    DocumentHandler handler;

    public void setParser(Parser parser, Parser sheetParser) {
	this.parser = parser;
	this.sheetParser = sheetParser;
    }

    public void loadStylesheet(InputSource in) throws IOException, XSLException {
	XMLProcessorImpl loader = new XMLProcessorImpl(sheetParser);
	sheet = new EngineImpl(loader, null).createSheet(loader.load(in, 0, null, null));
    }

    public void setDocumentHandler(DocumentHandler handler) { this.handler = handler; }

    public void parse(InputSource in) throws IOException, SAXException {
	// the JDK's SAX 2 to SAX 1 bridge passes the output events on to the handler
	XMLReaderAdapter output = new XMLReaderAdapter();
	output.setDocumentHandler(handler);
	sheet.transform(new XMLProcessorImpl(parser).load(in, 0, null, null), null, output);
    }
}
