import com.jclark.xsl.om.Node;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class XmlXtViews extends XmlViewsBase {

    XmlXtView[] views;

    public XmlXtViews(String title, Node[] roots, JTextArea text) {
	super(title, text);

	views = new XmlXtView[roots.length];
	for (int i = 0; i < roots.length; i++) {
	    initXt(i, roots[i]);
	}
	// Optimized once after every view has merged its elements into the shared map.
	elementMap.optimize();
    }

    public int getViewCount() {
	return views.length;
    }

    public XmlViewBase getViewAt(int i) {
	return views[i];
    }

    protected void initXt(int nr, Node root) {
	XmlXtView v = new XmlXtView(root);
	v.setBorder(BorderFactory.createLineBorder(Color.black));
	v.setPreferredSize(pSize);
	v.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		XmlXtView xv = (XmlXtView)e.getComponent();
		Node root = xv.getRootNode();		
		// The text area is reloaded only when a different document is clicked, so clicks inside
		// the same document keep its existing text.
		if (root != text.getClientProperty(XML_DOCUMENT)) {
		    text.putClientProperty(XML_DOCUMENT, root);
		    text.setText(xv.getText());
		}
		// The clicked pixel is turned into a character offset in the view's rendered text, which
		// the text area also holds; past the end of a shorter document the caret stays at the end.
		int pos = xv.indexOf(e.getX(), e.getY());
		    System.out.println("Position: "+pos+" of "+xv.getDocumentSize());
		System.out.println("Size of text:"+text.getText().length());
		text.setCaretPosition(Math.min(pos, text.getDocument().getLength()));
	    }
	});
	views[nr] = v;
	// Each view's elements are merged into the shared map so every view uses the same element
	// settings.
	elementMap.addElements(v.getElementMap());
	add(v, nr);
    }
}
