import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class XmlDocumentViews extends XmlViewsBase {

    XmlDocumentView views[];

    /**
     * Builds one view per document and merges each view's element map into the shared map before
     * optimizing it.
     */
    public XmlDocumentViews(String title, XmlDocument[] doc, JTextArea t)
    {
        super(title, t);
        views = new XmlDocumentView[doc.length];
        for (int i=0; i<doc.length;i++)
            initDocument(i, doc[i]);
        elementMap.optimize();
    }


    public XmlViewBase getViewAt(int i) { return views[i]; }
    public int getViewCount() { return views.length; }

    protected void initDocument(int i, XmlDocument doc) {
        XmlDocumentView v = new XmlDocumentView(doc);
        v.setBorder( BorderFactory.createLineBorder(Color.black));
        v.setPreferredSize(pSize);

        v.addMouseListener( new MouseAdapter () {
            public void mousePressed(MouseEvent e) {
                XmlDocumentView dv = (XmlDocumentView) e.getComponent();
                XmlDocument doc = dv.getDocument();
                // The text area is refilled only when a different document is clicked. The
                // document is kept as a client property so repeated clicks skip the setText.
                if (doc != text.getClientProperty(XML_DOCUMENT)) {
                    text.putClientProperty(XML_DOCUMENT, doc);
                    text.setText(doc.getText());
                }
                // The view position maps into the rebuilt text, which is what the area shows, so
                // the caret lines up with the tags; past the end of a shorter document it stays at
                // the end.
                int pos = dv.indexOf(e.getX(), e.getY());
                System.out.println("Position: " + pos + " of " + doc.size());
                System.out.println("Size of text:" + text.getText().length());
                text.setCaretPosition(Math.min(pos, text.getDocument().getLength()));
            }
        });

        views[i] = v;
        elementMap.addElements(v.getElementMap());
        add(v, i);
    }

    /**
     * A mismatched array is ignored, leaving the old views and the shared map in place.
     */
    public void setDocuments(XmlDocument[] documents) {
        if (documents.length != views.length)
            return;
        elementMap.clear();
        reset();
        for (int i=0; i<documents.length; i++) {
            initDocument(i, documents[i]);
        }
        elementMap.optimize();
    }
}
