/*
 * Loads an XML file through a SAX1 parser and keeps it as a simplified text plus an element tree.
 * Each start tag is rewritten as a bare "<name>" and each end tag as "</name>", and attributes,
 * ignorable whitespace and processing instructions are dropped. Each Element records the offsets
 * of its tags in that text. load() resets the lists and registers this object as the parser's
 * handler; the callbacks then push and pop elements on the opened stack while appending to buffer,
 * and endDocument freezes buffer into text. After loading, the events list holds START and END
 * markers in document order, which XmlDocumentParser replays.
 */
import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

public class XmlDocument
implements EntityResolver, DTDHandler, DocumentHandler, ErrorHandler{

    /**
     * Marks where an element opens or closes, so a walk over the events list sees the tags in
     * their original order.
     */
    public static class Event {
        int type;
        Element element;

        final static int START = 0;
        final static int END = 1;

        Event(int t, Element e) { type = t; element = e; }
        /**
         * START reports the offset of the opening '<' and END the offset just past the closing
         * '>'; for "<a>hi</a>" at offset 0 these are 0 and 9.
         */
        int getPosition() { return type == START ? element.start : element.end; }
        Element getElement() { return element; }
    }

    public class Element {
        String name;
        AttributeList atts;
        /**
         * Offset of the '<' of this element's start tag; end is the offset just past its end tag,
         * so size() counts both tags plus everything inside.
         */
        int start;
        int end;
        Vector children;
        Element parent = null;

        /**
         * The child list is created lazily, so a leaf keeps children null; getChildCount treats
         * that as zero, but getChildren returns null.
         */
        public void addChild(Element child) {
            if (children == null)
                children = new Vector();
            children.addElement(child);
        }
        public Vector getChildren() { return children; }
        public Element getChild(int i) { return (Element) children.elementAt(i); }
        public int getChildCount() { return children == null ? 0 : children.size(); }
        /**
         * Both bounds are inclusive, so an offset equal to end, which is also where a following
         * sibling may start, still counts as inside.
         */
        public boolean contains(int position) {
            return position >= start && position <= end;
        }

        public Element(Element p, String element_name, AttributeList a_list, int p0)
        {
            parent = p;
            // Interned so that every element with the same name shares one String instance.
            name = element_name.intern();
            // A copy is needed because a SAX AttributeList is only valid during the startElement
            // call; with keeping off, atts is null.
            if (keep_attributes)
                atts = new AttributeListImpl(a_list);
            else
                atts = null;
            // Start and end both begin at the buffer length before the start tag is appended;
            // setElementEnd later moves end past the end tag.
            end = p0;
            start=end;
        }

        public String getContents() {
            return buffer.substring(start,end);
        }

        public XmlDocument getDocument() { return  XmlDocument.this; }
        public Element getParent() { return parent; }
        public void setParent(Element e) { parent = e; }
        public String getName() { return name; }
        public int size() { return end-start; }
        public boolean isEmpty() { return end == start; }
    }

    String systemId;
    String publicId;
    /**
     * Every element in start-tag order, so index 0 is the root.
     */
    Vector elements;
    /**
     * START and END events in document order, two per element once loading completes.
     */
    Vector events;
    String text;
    StringBuffer buffer;

    boolean loaded = false;

    Element current;
    /**
     * Stack of elements whose end tag has not arrived yet; the last entry is the parent of the
     * next element to open.
     */
    Vector opened;

    /**
     * Read by the Element constructor, so it must be set before loading to have any effect.
     */
    boolean keep_attributes = false;

    public XmlDocument() { opened = new Vector(); elements = new Vector(); events = new Vector(); }
    /**
     * Exceptions thrown while loading are swallowed here; callers must check isLoaded() to know
     * whether text and the element lists are usable.
     */
    public XmlDocument(String filename)
    {
        systemId = filename;
        try {
            load(); }
        catch (Exception e) {}
    }

    public XmlDocument(String filename, Parser parser, InputSource isource)
    {
        systemId = filename;
        try {
            load(parser, isource); }
        catch (Exception e) {}
    }

    /**
     * Zero until a load has finished, since text is only set by endDocument.
     */
    public int size() { return text == null ? 0 : text.length(); }
    public String getName() { return systemId; }
    public void setName(String name) { systemId = name; }
    public boolean isKeepingAttributes() { return keep_attributes; }
    public void setKeepingAttributes(boolean b) { keep_attributes=b; }
    public Element getElement(int i)
    {
        return (Element) elements.elementAt(i);
    }

    public int elementCount() { return elements.size(); }
    public int eventCount() { return events.size(); }
    public Event getEvent(int i) { return (Event) events.elementAt(i); }


    public String substring(int position0, int position1) {
        return text.substring(position0, position1);
    }

    public String getText() { return text; }

    Element getCurrentParent() {
        if (opened.size() == 0)
            return null;
        return (Element) opened.lastElement();
    }

    void addElement(String name, AttributeList atts)
    {
        Element parent = getCurrentParent();
        // Called before the start tag is appended, so the buffer length is the offset of its '<'.
        Element e = new Element(parent, name, atts, buffer.length() );
        events.addElement( new Event(Event.START, e) );
        elements.addElement( e);
        opened.addElement( e);
        // Adding to the parent after pushing keeps each child list in document order, matching the
        // elements list.
        if (parent != null)
            parent.addChild(e);
    }

    /**
     * Pops the innermost open element; endElement calls this after appending "</name>", so end
     * lands just past the '>'. Trimming the child list frees slack once no more children can
     * arrive.
     */
    void setElementEnd()
    {
        Element current = (Element) opened.lastElement();
        opened.removeElementAt(opened.size()-1);
        current.end = buffer.length();
        if (current.children != null)
            current.children.trimToSize();
        events.addElement( new Event(Event.END, current) );
    }

    public Element rootElement() {
        if (elementCount() > 0) return getElement(0);
        return null;
    }

    /**
     * Depth-first search for the deepest element containing position, returning null when e itself
     * does not contain it. Children are tried in order and the first match wins, so with siblings
     * [3,10] and [10,15], position 10 resolves into the first.
     */
    Element moreSpecific(Element e, int position) {
        if (!e.contains(position))
            return null;
        Vector children = e.getChildren();
        if (children == null)
            return e;
        for (int i=0;i<children.size(); i++) {
            Element specialized = moreSpecific((Element) children.elementAt(i), position);
            if (specialized != null) {
                return specialized;
            }
        }
        return e;
    }

    /**
     * Starts from the root, so a position outside the root gives null.
     */
    public Element findElementAt(int position) {
        return moreSpecific(rootElement(), position);
    }

    // EntityResolver interface
    public InputSource resolveEntity(String publicId, String systemId)
    { return null; }

    // DTDHandler interface
    public void notationDecl(String name, String publicId, String systemId)
    {}
    public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
    {}

    // DocumentHandler interface
    public void setDocumentLocator(Locator locator)
    {}
    /**
     * Prints the system id and starts a fresh buffer; every element offset is measured from its
     * beginning.
     */
    public void startDocument()
    {System.out.println("Loading " + systemId);
        buffer = new StringBuffer(); current = null; }
    public void endDocument()
    {
        // Freezes the rebuilt text and drops the stack; a later load() recreates opened before
        // parsing again.
        text = buffer.toString();
        buffer = null; current = null;
        loaded = true;
        opened = null;
        elements.trimToSize();
        events.trimToSize();
    }
    /**
     * Adding the element before appending the tag puts its start at the '<'.
     */
    public void startElement(String name, AttributeList atts)
    { addElement(name, atts); buffer.append('<').append(name).append('>'); }
    public void endElement(String name)
    { buffer.append('<').append('/').append(name).append('>'); setElementEnd();}
    public void characters(char[] ch, int start, int length)
    {buffer.append(ch, start, length); }
    /**
     * Ignorable whitespace is not appended, so it takes up no offsets in text.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
    {}
    public void processingInstruction(String target, String data)
    {}

    // ErrorHandler interface
    public void warning(SAXParseException e)
    { System.out.println("Warning: " + e.getMessage() + " (" + e.getSystemId()+":"+e.getLineNumber()+","+e.getColumnNumber()+")");}
    public void error(SAXParseException e)
    { System.out.println("Recoverable Error: " + e.getMessage()+ " (" + e.getSystemId()+":"+e.getLineNumber()+","+e.getColumnNumber()+")");}
    public void fatalError(SAXParseException e)
    { System.out.println("Fatal Error: " + e.getMessage()+ " (" + e.getSystemId()+":"+e.getLineNumber()+","+e.getColumnNumber()+")"); }

    public void print(PrintStream out)
    {
        out.println("Document: " + systemId);
        out.println(" # of elements: " + elements.size());
        for (int i=0;i<elements.size(); i++) {
            Element e = getElement(i);
            out.println("Name: " + e.name + " start="+e.start+ " end="+e.end);
        }
    }

    /**
     * Uses the driver chosen by createParser and a file URL built from systemId.
     */
    public synchronized void load()
    throws Exception
    {
        Parser p = createParser();
        InputSource is  = fileInputSource(systemId);
        load(p, is);
    }

    public synchronized void load(Parser p, InputSource is)
    throws Exception
    {
        // Resetting the lists first means a reload replaces the previous element tree rather than
        // extending it; loaded turns true again only when endDocument runs.
        loaded = false;
        opened = new Vector();
        elements = new Vector();
        events = new Vector();

        p.setDTDHandler(this);
        p.setDocumentHandler(this);
        p.setErrorHandler(this);
        p.parse(is);
    }

    public boolean isLoaded() { return loaded; }

    /**
     * Looks up the SAX driver class name in two system properties, in that order, then falls back
     * to a built-in default. On a lookup, instantiation or cast failure it prints the error and
     * returns null.
     */
    public static Parser createParser() {
        String className = System.getProperty("com.jclark.xsl.sax.parser");
        if (className == null)
            className = System.getProperty("org.xml.sax.parser");
        if (className == null)
            className = "com.jclark.xml.sax.CommentDriver";
        Parser parser = null;

        try {
            Class cls = Class.forName(className);
            parser = (Parser)cls.newInstance();
        } catch (ClassNotFoundException e) {
            System.err.println(e.toString());
        } catch (InstantiationException e) {
            System.err.println(e.toString());
        } catch (IllegalAccessException e) {
            System.err.println(e.toString());
        } catch (ClassCastException e) {
            System.err.println(className + " is not a SAX driver");
        }
        return parser;
    }


    public  static InputSource fileInputSource(String filename) {
        return fileInputSource(new File(filename));
    }

    /**
     * Builds a file URL from the absolute path: the platform separator is turned into '/' and a
     * leading '/' is added if missing, so C:\docs\a.xml becomes /C:/docs/a.xml before the URL is
     * formed.
     */
    public static InputSource fileInputSource(File file) {
        String path = file.getAbsolutePath();
        String fSep = System.getProperty("file.separator");
        if (fSep != null && fSep.length() == 1)
            path = path.replace(fSep.charAt(0), '/');
        if (path.length() > 0 && path.charAt(0) != '/')
            path = '/' + path;
        try {
            return new InputSource((new URL("file", "", path)).toString());
        }
        catch (MalformedURLException e) {
            throw new Error("unexpected MalformedURLException");
        }
    }
}
