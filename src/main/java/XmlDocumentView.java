/*
 * Draws one XmlDocument as a strip of colored ranges, one per element, using the colors in a
 * shared ElementMap. The constructor and setDocument first register each element's name and size,
 * and each leaf's text, in the map. Painting then walks the element tree from the root, giving
 * each character range the color of the innermost non-transparent element. Positions passed to
 * getContext are offsets in the document's rebuilt text, which findElementAt maps back to an
 * element path.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;

import org.xml.sax.helpers.ParserFactory;

public class XmlDocumentView
extends XmlViewBase
{
    XmlDocument document;

    public XmlDocumentView(XmlDocument doc, ElementMap emap) {
        super(emap);
        document = doc;
        updateElementMap();
        text = document.getText();
    }
    public XmlDocumentView(XmlDocument doc) { this(doc, null); }

    /**
     * A null map yields a fresh one. For leaves the content is cut between the tags: tag_len is
     * the length of "<name>", and end-tag_len-1 is the start of "</name>", so "<a>hi</a>" at 0..9
     * gives substring(3,5), which is "hi".
     */
    public static ElementMap updateElementMap(XmlDocument document, ElementMap emap)
    {
        if (emap == null)
            emap = new ElementMap();
        synchronized(emap) {
            for (int i = 0; i< document.elementCount(); i++) {
                XmlDocument.Element e = document.getElement(i);
                emap.putNew(e.name, e.size());
                if (e.getChildCount() == 0) {
                    int tag_len = e.name.length() + 2;
                    emap.updateContent(e.name, document.getText().substring(e.start+tag_len, e.end-tag_len-1));
                }
            }
        }
        return emap;
    }

    public void setDocument(XmlDocument d)
    {
        document = d;
        elementMap = XmlDocumentView.updateElementMap(document, elementMap);
        documentModified();
    }

    void updateElementMap()
    {
        elementMap = updateElementMap(document, elementMap);
    }

    public XmlDocument getDocument() { return document; }

    void updateSurface() {
        // A nested visible element is counted again inside each visible ancestor, since every
        // element's full size is added.
        surface = 0;
        for (int i = 0; i < document.elementCount(); i++) {
            XmlDocument.Element e = document.getElement(i);
            if (elementMap.getColor(e.name).getAlpha() != 0)
                surface += e.size();
        }
    }

    protected void paintElements(Graphics g) {
        if (document.elementCount() == 0)
            return;

        Color bgcolor = getBackground();
        paintNode(g, document.getElement(0), 0, bgcolor);
    }

    /**
     * Paints from p1 to e.start in the parent's color, then each child in turn with this element's
     * color as background, then the rest up to e.end in this element's color. It returns e.end as
     * the next start. A transparent element takes the background it was given, so it shows its
     * parent's color.
     */
    int paintNode(Graphics g, XmlDocument.Element e, int p1, Color bgcolor) {
        Color color = elementMap.getColor(e.name);
        if (color.getAlpha() == 0)
            color = bgcolor;

        addPaintRange(g, p1, e.start, bgcolor);
        p1 = e.start;
        for (int i = 0; i < e.getChildCount(); i++)
            p1 = paintNode(g, e.getChild(i), p1, color);

        addPaintRange(g, p1, e.end, color);
        return e.end;
    }

    /**
     * Recurses to the root before appending, so names come out root first, as in " doc a b".
     */
    void prependParents(XmlDocument.Element e, StringBuffer sb) {
        if (e == null) return;
        prependParents(e.getParent(), sb);
        sb.append(' ');
        sb.append(e.name);
    }

    public String getDocumentName() { return document.getName(); }

    public String getContext(int position) {
        StringBuffer sb = new StringBuffer();
        XmlDocument.Element e = document.findElementAt(position);
        sb.append(getDocumentName());
        // When no element contains position, e is null and only the document name is returned.
        prependParents(e, sb);
        return sb.toString();
    }

    public static void main(String argv[]) throws Exception {
        JFrame frame = new JFrame("XmlDocumentView");
        frame.getContentPane().setLayout(new FlowLayout());

        String  driver = "com.jclark.xml.sax.Driver";
        String  parser = System.getProperty ("org.xml.sax.parser");

        if (parser == null) {
            parser = driver;
        }

        ParserFactory.makeParser (parser);

        int max_size = 0;
        Vector v = new Vector();
        ElementMap map = new ElementMap();
        // All views share one map, so the same element name gets the same color across documents;
        // afterwards each view is told the largest document size.
        for (int i=0; i<argv.length; i++) {
            XmlDocument doc = new XmlDocument(argv[i]);
            XmlDocumentView canvas = new XmlDocumentView(doc, map);
            canvas.setPreferredSize(new Dimension(30,500) );
            frame.getContentPane().add(canvas);
            v.addElement(canvas);
            if (doc.size() > max_size) max_size = doc.size();
        }
        for (int i=0; i<v.size(); i++)
            ((XmlDocumentView) v.elementAt(i)).setMaxSize(max_size);
        frame.pack();
        frame.setVisible(true);
    }

    protected void collectSaveableElements(HashMap map) {
        ElementMap emap = getElementMap();
        for (int i = 0; i< document.elementCount(); i++) {
            XmlDocument.Element e = document.getElement(i);
            // Only leaves whose name is visible are saved, with the text between their tags cut as
            // in updateElementMap.
            if (e.getChildCount() == 0 && emap.isVisible(e.name)) {
                int tag_len = e.name.length() + 2;
                String image = text.substring(e.start+tag_len, e.end-tag_len-1);
                addSaveableElement(map, e.name, image);
            }
        }
    }

    public HashMap getView() {
        int initialCapacity = getSaveableElements();
        // With a load factor of 1.0 the map resizes only after holding more than twice the
        // saveable element count.
        HashMap map = new HashMap(2*initialCapacity, 1.0f);
        collectSaveableElements(map);
        return map;
    }
}
