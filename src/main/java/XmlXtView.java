/*
 * Renders an XML node tree as plain text in which each element appears as <name>…</name> around
 * its children's text, and records for every element the character offsets where its start tag
 * begins and its end tag ends. Those offsets drive the other walks. The element map learns each
 * element's name, length and, for leaves, inner text. Painting colours each element's span, a
 * character position is mapped back to the deepest enclosing element, and visible elements' inner
 * text is gathered into a map. The offset table is rebuilt by printing, so printing must run
 * before any of these walks whenever the root changes.
 */
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.SafeNodeIterator;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

public class XmlXtView extends XmlViewBase {

    Node root;
    Hashtable nodeloc; // map Node to location of open and then end tag
    String name; // partial URI of this document

    public XmlXtView(Node root, ElementMap map) {
	super(map);
	this.root = root;
	// Keeps only the last path segment of the document's URL as its name.
	name =new java.io.File(root.getURL().getFile()).getName();
	nodeloc = new Hashtable();
	// Printing fills nodeloc, which updateElementMap reads, so it must run first.
	text = printNode(root, new StringBuffer()).toString();
	updateElementMap();
    }

    public XmlXtView(Node root) {
	this(root, new ElementMap());
    }

    void updateElementMap() {
	elementMap = updateElementMap(root, elementMap);
    }

    // updates ElementMap to include subtree rooted at startAt
    // returns ElementMap
    public ElementMap updateElementMap(Node startAt,
				       ElementMap em) {

	// The null return is how the caller's loop below detects the end of the child iterator; any
	// non-null node, even a text node, yields em and keeps that loop going.
	if (startAt == null)
	    return null;
	if (em == null)
	    em = new ElementMap();
	switch (startAt.getType()) {
	// An element adds itself and then, like the root, has its children walked; a text adds nothing.
	case Node.ELEMENT:
	    NodeLocation loc = getNodeLoc(startAt);
	    String nm = startAt.getName().toString();
	    em.putNew(nm, loc.size());
	    if (isLeaf(startAt)) {
		// skip "<nm>" at the start and "</nm>" at the end
		int indent = nm.length()+2;
		// Example: "<a>xy</a>" at offset 0 has end 9 and indent 3, giving substring(3, 5) = "xy";
		// the extra 1 covers the slash of the end tag.
		em.updateContent(nm, 
				 text.substring(loc.start+indent, 
						loc.end-indent-1));
	    }
	    // fall through
	case Node.ROOT:
	    SafeNodeIterator ait = startAt.getChildren();
	    while (updateElementMap(ait.next(), em) != null) {
	    }
	}
	return em;
    }

    NodeLocation getNodeLoc(Node node) {
	return (NodeLocation)nodeloc.get(node);
    }

    public void setRootNode(Node root) {
	this.root = root;
	nodeloc = new Hashtable();
	text = printNode(this.root, new StringBuffer()).toString();
	// The current map is passed in, so the new tree's elements go into it rather than into a fresh
	// map.
	elementMap = updateElementMap(this.root, elementMap);
	documentModified();
    }

    public StringBuffer printNode(Node node, StringBuffer sb) {
	// Null tells the caller's loop that the children are exhausted.
	if (node == null)
	    return null;
	if (node.getType() == Node.TEXT) {
	    sb.append(node.getData());
	} else if (node.getType() == Node.ELEMENT) {
	    NodeLocation loc = new NodeLocation();
	    // start is the offset of the '<'; end is taken only after the children and end tag are
	    // written, so it lies just past the final '>'.
	    loc.start = sb.length();
	    sb.append("<").append(node.getName()).append(">");
	    SafeNodeIterator ait = node.getChildren();
	    while (printNode(ait.next(), sb) != null) {

	    }
	    sb.append("</").append(node.getName()).append(">");
	    loc.end = sb.length();
	    nodeloc.put(node, loc);
	    return sb;
	}
	else {
	    // Root and other non-text, non-element nodes add no text of their own; only their children
	    // are printed.
	    SafeNodeIterator ait = node.getChildren();
	    while (printNode(ait.next(), sb) != null) {
	    }
	}
	return sb;
    }

    public Node getRootNode() {
	return root;
    }

    protected void paintElements(Graphics g) {
	paintNode(g, root, 0, getBackground());
    }

    /**
     * Returns the offset where painting should resume; text nodes return start unchanged, so their
     * characters are painted inside the next range of the enclosing element's colour.
     */
    int paintNode(Graphics g, Node node, int start, Color cParent) {
	if (node.getType() == Node.ELEMENT) {
	    NodeLocation loc = getNodeLoc(node);
	    Color c = elementMap.getColor(node.getName().toString());
	    // A fully transparent colour makes the element inherit its parent's colour.
	    if (c.getAlpha() == 0)
		c = cParent;
	    // Covers the gap from the previous sibling's end up to this start tag in the parent's
	    // colour.
	    addPaintRange(g, start, loc.start, cParent);
	    int incr = loc.start;
	    Node a = null;
	    SafeNodeIterator ait = node.getChildren();
	    while ((a = ait.next()) != null) {
		incr = paintNode(g, a, incr, c);
	    }
	    addPaintRange(g, incr, loc.end, c);
	    return loc.end;
	} else if (node.getType() == Node.ROOT) {
	    int incr = start;
	    Node a = null;
	    SafeNodeIterator ait = node.getChildren();
	    while ((a = ait.next()) != null) {
		incr = paintNode(g, a, incr, cParent);
	    }
	    return incr;
	}
	return start;
    }

    void prependParents(Node node, StringBuffer sb) {
	// the root has no name of its own
	if (node == null || node.getType() == Node.ROOT)
	    return;
	prependParents(node.getParent(), sb);
	// The outermost ancestor is appended first, so names follow the document name from outermost
	// to innermost.
	sb.append(' ');
	sb.append(node.getName());
    }

    public String getDocumentName() {
	return name;
    }

    public String getContext(int pos) {
	StringBuffer sb = new StringBuffer();
	Node n = findElementAt(pos);
	sb.append(getDocumentName());
	prependParents(n, sb);
	return sb.toString();
    }

    Node findElementAt(int pos) {
	return moreSpecific(root, pos);
    }

    boolean contains(Node node, int pos) {
	switch (node.getType()) {
	case Node.ELEMENT:
	    NodeLocation loc = (NodeLocation)nodeloc.get(node);
	    // Bounds are inclusive, so a position equal to one sibling's end and the next sibling's
	    // start goes to the earlier sibling, which moreSpecific checks first.
	    return loc.start <= pos && pos <= loc.end;
	case Node.ROOT:
	    return true;
	default:
	    return false;
	}
    }

    /**
     * Descends into the first child element containing pos and returns the deepest such element,
     * or parentNode when no child contains pos.
     */
    Node moreSpecific(Node parentNode, int pos) {
	if (!contains(parentNode, pos))
	    return null;
	Node node;
	SafeNodeIterator ait = parentNode.getChildren();
	while ((node = ait.next()) != null) {
	    if (node.getType() == Node.ELEMENT) {
		Node moreSpecific = moreSpecific(node, pos);
		if (moreSpecific != null)
		    return moreSpecific;
	    }
	}
	return parentNode;
    }


    public String toString() {
	return "XmlXtView of "+root.getURL();
    }

    // true if node has no element children
    static final boolean isLeaf(Node node) {
	SafeNodeIterator ait = node.getChildren();
	Node a;
	while ((a = ait.next()) != null) {
	    if (a.getType() == Node.ELEMENT) {
		return false;
	    }
	}
	return true;
    }

    // adds the visible elements of the subtree rooted at root to map
    protected void collectSaveableElements(HashMap map, Node root) {
	ElementMap em = getElementMap();
	if (root == null)
	    return;
	SafeNodeIterator ait = null;
	switch (root.getType()) {
	case Node.ELEMENT:
	    NodeLocation loc = getNodeLoc(root);
	    String nm = root.getName().toString();
	    ElementMap.ElementInfo elemInfo = em.getInfo(nm);
	    if (elemInfo != null && elemInfo.isVisible()) {
		// Same tag stripping as in updateElementMap, but applied to every visible element, so a
		// non-leaf's content includes its children's tags.
		int indent = nm.length()+2;
		String content = text.substring(loc.start+indent,
						loc.end-indent-1);
		addSaveableElement(map, nm, content);
	    }
	    // fall through
	case Node.ROOT:
	    ait = root.getChildren();
	    Node r = null;
	    while ((r = ait.next()) != null) {
		collectSaveableElements(map, r);
	    }
	}
    }

    // get list of elements currently saveable
    public HashMap getView() {
	// compute list of saveable elements
	// 1. estimate hash size
	int saveable = getSaveableElements();
	// 2. Create temporary hash table
	HashMap h = new HashMap(2*saveable, 1.0f);
	// 3. Collect visible elements
	collectSaveableElements(h, root);
	return h;
    }



    static class NodeLocation {
	int start;
	int end;
	/**
	 * Length of the element's rendered text with both tags; updateElementMap stores this value in
	 * the element map.
	 */
	final int size() {
	    return end - start;
	}
    }
}
