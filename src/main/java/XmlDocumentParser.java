/*
 * Replays a loaded XmlDocument as SAX1 callbacks instead of reading any input, so another handler
 * can rebuild the same element tree. parse walks the document's events, sends the text between
 * tags as characters, and reports each event as startElement or endElement. Only the document
 * handler is kept; the other setters are ignored.
 */
import java.io.IOException;
import java.util.Locale;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class XmlDocumentParser implements Parser {


    XmlDocument document;
    DocumentHandler dh;

    XmlDocumentParser() {}
    XmlDocumentParser(XmlDocument doc) { document = doc; }

    public void setDocument(XmlDocument d) { document = d; }
    public XmlDocument getDocument() { return  document; }

    public void setLocale(Locale locale) throws SAXException {}
    public void setEntityResolver(EntityResolver resolver) {}
    public void setDTDHandler(DTDHandler handler) {}
    public void setDocumentHandler(DocumentHandler handler) { dh = handler; }
    public void setErrorHandler(ErrorHandler handler) {}

    public void parse(InputSource source) throws SAXException, IOException {
        // Without a document handler there is nothing to notify, so nothing is parsed; the
        // InputSource is never read.
        if (dh == null)
            return;

        char chars[] = document.getText().toCharArray();
        dh.startDocument();
        int position = 0;
        for (int i = 0; i < document.eventCount(); i++) {
            XmlDocument.Event e = document.getEvent(i);
            XmlDocument.Element element = e.getElement();
            // Only the text between the tags is delivered as characters: "<name>" and "</name>"
            // are skipped.
            int start = position;
            boolean open = (e.type == XmlDocument.Event.START);
            // tag_len is the length of "<name>" or "</name>". For "<a>hi</a>", START sets position
            // 0 and skips to 3; END computes 9-4=5, delivers "hi" from 3 to 5, and moves position
            // to 9.
            int tag_len = element.name.length() + (open ? 2 : 3);
            position = open ? e.getPosition() : e.getPosition() - tag_len;
            if (start != position)
                dh.characters(chars, start, position-start);
            if (open)
                dh.startElement(element.name, element.atts);
            else
                dh.endElement(element.name);
            position += tag_len;
        }
        dh.endDocument();
    }

    public void parse(String systemId) throws SAXException, IOException {}
}
