/*
 * Tests for XSLDocument and XmlDocumentParser. An XSLDocument is built from a source and a
 * stylesheet given as paths, or from a prepared processor and an input source. XmlDocumentParser
 * replays a loaded XmlDocument as parser events, so the copy and the transform read no file.
 */
import static org.junit.Assert.assertEquals;

import com.jclark.xsl.sax.XSLProcessorImpl;

import org.junit.Test;
import org.xml.sax.InputSource;

public class XmlDocumentTest {
    static final String DATA = "src/test/resources/";

    @Test
    public void xslDocumentHoldsTheTransformedText() throws Exception {
	// Without a "mark" parameter the name in the output ends with "-". The three elements are
	// summary, name and paragraphs, and each keeps the offset of its start tag in the text.
	XSLDocument doc = new XSLDocument(DATA + "a.xml", DATA + "sheet.xsl");
	assertEquals("<summary><name>Alpha-</name><paragraphs>2</paragraphs></summary>", doc.getText());
	assertEquals(3, doc.elementCount());
	assertEquals("paragraphs", doc.getElement(2).getName());
	assertEquals(doc.getText().indexOf("<paragraphs>"), doc.getElement(2).start);

	// The processor gets its parsers and loads the stylesheet once, and the constructor then only
	// runs it on b.xml.
	XSLProcessorImpl prepared = new XSLProcessorImpl();
	prepared.setParser(XmlDocument.createParser(), XmlDocument.createParser());
	prepared.loadStylesheet(XmlDocument.fileInputSource(DATA + "sheet.xsl"));
	doc = new XSLDocument("b", prepared, XmlDocument.fileInputSource(DATA + "b.xml"));
	assertEquals("<summary><name>Beta-</name><paragraphs>1</paragraphs></summary>", doc.getText());
    }

    @Test
    public void parserReplaysALoadedDocument() {
	XmlDocument doc = new XmlDocument(DATA + "a.xml");
	// The InputSource is empty because the parser replays doc instead of reading it. The copy must
	// match in text and in each element's name and offsets.
	XmlDocument copy = new XmlDocument("copy", new XmlDocumentParser(doc), new InputSource());
	assertEquals(doc.getText(), copy.getText());
	assertEquals(doc.elementCount(), copy.elementCount());
	for (int i = 0; i < doc.elementCount(); i++) {
	    assertEquals(doc.getElement(i).getName(), copy.getElement(i).getName());
	    assertEquals(doc.getElement(i).start, copy.getElement(i).start);
	    assertEquals(doc.getElement(i).end, copy.getElement(i).end);
	}

	// The same replay can feed a stylesheet run, giving the same output as transforming a.xml from
	// its file.
	XSLDocument transformed = new XSLDocument("x", new XmlDocumentParser(doc), new InputSource(),
						  DATA + "sheet.xsl");
	assertEquals("<summary><name>Alpha-</name><paragraphs>2</paragraphs></summary>",
		     transformed.getText());
    }
}
