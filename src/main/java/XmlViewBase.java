/*
 * Paints a document as a strip of colored pixels that fills the component, with characters mapped
 * to pixels by a shared scale, either in document order (drawn by the subclass's paintElements) or
 * as one block per visible element in ElementMap order. paint builds a cached offscreen image only
 * when it is missing or the size has changed. documentModified discards that image and the cached
 * counts, so the next paint rebuilds everything. Runs of one color are merged by addPaintRange
 * before paintRange draws them, and regular-expression matches over text are then drawn on top.
 * Static helpers create a SAX parser and a file URL input source.
 */
import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JComponent;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;

public abstract class XmlViewBase extends JComponent {
  public static final int DISPLAY_DOC_ORDER   = 0;
  public static final int DISPLAY_SORTED_ORDER = 1;
  protected int display_type = DISPLAY_DOC_ORDER;

  protected ElementMap elementMap;
  protected Image offscreen;
  protected int maxSize;
  protected String text;
  /**
   * -1 marks the cached sum as not yet computed; getVisibleSurface fills it and documentModified
   * resets it.
   */
  protected long surface = -1;  // size of the visible text;
  protected int elements = -1;  // number of visible elements;
  /**
   * Pixels per character, set by updateScale before any range is drawn.
   */
  protected float scale;
  protected Dimension size = new Dimension();
  /**
   * Start and end of the pending run that addPaintRange has not drawn yet; its color is the
   * Graphics' current color.
   */
  protected int current_start, current_end;
  protected REMatch[] matches;

  public XmlViewBase(ElementMap elementMap) {
    this.elementMap = elementMap;
    setDoubleBuffered(false);
  }

  public XmlViewBase() {
    this(null);
  }

  public String getText()        { return text; }  

  public int getDisplayType()    { return display_type; }
  public void setDisplayType(int type)  {
    if (display_type != type) {
      display_type = type;
      documentModified();
    }
  } 

  abstract void updateElementMap();
  public abstract String getDocumentName();

  public void setMaxSize(int length) { maxSize = length; }
  public int getMaxSize()            { return maxSize; }

  /**
   * For example, a component 11 wide and 100 high gives 10*100 = 1000 pixels.
   */
  public int getDisplaySize() {
    getSize(size);
    // the last column is reserved for the border line
    return (size.width-1)*size.height;
  }

  public ElementMap getElementMap() { return elementMap; }

  /**
   * In sorted order only visible element blocks are laid out, so the size is their summed surface,
   * not the text length.
   */
  public int getDocumentSize() {
    switch (display_type) {
    case DISPLAY_DOC_ORDER:    return text.length();
    case DISPLAY_SORTED_ORDER: return (int) getVisibleSurface();
    default:                   return text.length();
    }
  }

  /**
   * An invalid expression leaves matches null, so no overlay is drawn; documentModified forces a
   * full repaint either way.
   */
  public void match(String re) {
    matches = null;
    try {
      matches = ((new RE(re)).getAllMatches(text));
    } catch (REException e) {
    }
    documentModified();
  }

  /**
   * The image is rebuilt only when it is missing or its size differs from the component; otherwise
   * the cached image is copied as is.
   */
  public void paint(Graphics g) {
    getSize(size);
    if (offscreen == null ||
       offscreen.getWidth(null)  != size.width ||
       offscreen.getHeight(null) != size.height) {

      offscreen = createImage(size.width, size.height);
      Graphics og = offscreen.getGraphics();
      // paintRange reads scale, so it must be updated before any range is painted.
      updateScale();
      og.setColor(getBackground());
      og.fillRect(0, 0, size.width, size.height);

      og.setColor(Color.black);
      og.drawLine(size.width-1, 0, size.width-1, size.height);// draw border

      // The first addPaintRange call then sees background as the pending color and flushes the
      // empty run 0..0, which paintRange skips.
      og.setColor(getBackground());
      current_end = 0;
      current_start = 0;
      switch (display_type) {      
      case DISPLAY_DOC_ORDER:
	paintElements(og);
	break;
      case DISPLAY_SORTED_ORDER: paintSorted(og);   break;
      default:                                      break;
      }
      // Flushes the last colored run; a trailing background run is left undrawn, since the image
      // was already filled with background.
      addPaintRange(og, current_end, getMaxSize(), getBackground());
      paintMatches(og);

    } 
    g.drawImage(offscreen, 0,0, null);
  }
    

  protected abstract void paintElements(Graphics g);

  /**
   * For example, visible keys A with surface 30 and C with 20 and a transparent B give A at 0..30
   * and C at 30..50.
   */
  protected void paintSorted(Graphics g) {
    ElementMap m = getElementMap();
    int end = 0;
    for (int i = 0; i < m.getSize(); i++) {
      String key = (String)m.getElementAt(i);
      if (m.getColor(key).getAlpha() != 0) {
	int length = m.getSurface(key);
	addPaintRange(g, end, end+length, m.getColor(key));
	end += length;
      }
    }
  }

  /**
   * Matches are drawn after every element run has been flushed, so they cover element colors.
   */
  protected void paintMatches(Graphics g) {
    if (matches == null) return;
    Color color = getElementMap().getColor("MATCH");
    if (color == null) color = Color.red;
    for (int i = 0; i < matches.length; i++) {
      REMatch m = matches[i];
      paintRange(g, m.getStartIndex(), m.getEndIndex(), color);
    }
  }
  
  /**
   * Walks the same blocks as paintSorted: with A at 0..30 and C at 30..50, index 35 yields the
   * name plus " C"; past the last block the name is joined directly to the index.
   */
  public String getSortedContext(int index) {
    ElementMap m = getElementMap();
    int end = 0;
    for (int i = 0; i < m.getSize(); i++) {
      String key = (String)m.getElementAt(i);
      if (m.getColor(key).getAlpha() != 0) {
	end += m.getSurface(key);
	if (index < end)
	  return getDocumentName()+" "+key;
      }
    }
    return getDocumentName()+index;
  }

  /**
   * Colors are compared by identity, so equal but separate Color objects start a new run; a
   * same-color run is extended to limit, which covers any gap before start.
   */
  void addPaintRange(Graphics g, int start, int limit, Color c){
    if (c == g.getColor()) {
      current_end = limit;
    } else {
      paintRange(g, current_start, current_end, g.getColor());
      g.setColor(c);
      current_start = start;
      current_end = limit;
    }
  }

  /**
   * Converts character offsets to pixels. When wider than high, pixels run down each column in
   * turn; otherwise they run along each row. Example with height 100 and scale 1: range 150..420
   * draws column 1 rows 50..100, fills columns 2–3, then draws column 4 rows 0..19.
   */
  void paintRange(Graphics g, int start, int limit, Color c){
    int x0 = (int) (start * scale);
    int x1 = (int) (limit * scale);
    // A range narrower than one pixel truncates to the same pixel and is not drawn.
    if (x0 == x1) return;
    g.setColor(c);
    getSize(size);
    // Excludes the border column, as getDisplaySize does.
    size.width--;
    if (size.width > size.height) {
      // text displayed on multiple lines
      int y0   = x0 / size.height;
      x0 %= size.height;
      int y1   = x1 / size.height;
      x1 %= size.height;
      if (y0 == y1) {
	g.drawLine(y0, x0, y1, x1-1);
      } else {
	g.drawLine(y0, x0, y0, size.height);
       	g.fillRect(y0+1, 0, y1-y0-1, size.height);
	g.drawLine(y1, 0, y1, x1-1);
      }
    } else { 
      // text displayed on first line, continuing first column
      int y0   = x0 % size.width;
      x0 /= size.width;      
      int y1   = x1 % size.width;
      x1 /= size.width;
      if (x0 == x1) {
	g.drawLine(y0, x0, y1-1, x1);
      } else {
	g.drawLine(y0, x0, size.width-1, x0);
       	g.fillRect(0, x0+1, size.width, x1-x0-1);
	g.drawLine(0, x1, y1-1, x1);
      }
    }
  }    

  /**
   * With display 1000 and maxSize 4000, scale is 0.25, so four characters share a pixel; a zero
   * maxSize falls back to this document's own size.
   */
  protected void updateScale() {
    if (getMaxSize() != 0)
      scale  = (float) getDisplaySize()/getMaxSize();
    else
      scale  = (float) getDisplaySize()/getDocumentSize(); 
  }

  /**
   * Clearing the tooltip makes the next contains call compute it again.
   */
  public synchronized void documentModified() {
    offscreen = null;
    repaint();
    surface = -1;
    elements = -1;
    setToolTipText(null);
  }

  /**
   * Keys with zero alpha are hidden and add nothing; the result stays cached until
   * documentModified.
   */
  public long getVisibleSurface() {
    if (surface == -1) {
      surface = 0;
      ElementMap m = getElementMap();
      for (int i = 0; i < m.getSize(); i++) {
	String key = (String)m.getElementAt(i);
	if (m.getColor(key).getAlpha() != 0) {
	  surface += m.getSurface(key);
	}
      }
    }
    return surface;
  }

  /**
   * Counts occurrences of keys that isVisible reports, a different test from the alpha check used
   * for surface.
   */
  public int getVisibleElements() {
    if (elements == -1) {
      elements = 0;
      ElementMap m = getElementMap();
      String [] keys = m.getKeys();
      for (int i = 0; i < keys.length; i++) {
	String key = keys[i];
	if (m.isVisible(key))
	  elements += m.getOccurences(key);
      }
    }
    return elements;
  }

  /**
   * Inverts the paintRange layout: with height 100 and scale 0.25, point (3, 40) in the column
   * layout gives (300+40)/0.25 = 1360.
   */
  public int indexOf(int mousex, int mousey) {
    updateScale();
    getSize(size);
    size.width--;
    if (size.width > size.height) {
      return (int) ((mousex * size.height + mousey)/scale);
    } else {
      return (int) ((mousey * size.width  + mousex)/scale);
    }
  }
    
  public abstract String getContext(int index);

  /**
   * Every hit test recomputes the tooltip for the character under (x, y).
   */
  public boolean contains(int x, int y){
    switch (display_type) {  // tool tip initialization
    case DISPLAY_DOC_ORDER:
      setToolTipText(getContext(indexOf(x, y))); break;
    case DISPLAY_SORTED_ORDER:
      setToolTipText(getSortedContext(indexOf(x, y))); break;
    default:                                   break;
    }
    return super.contains(x, y);
  }


  /**
   * The first property overrides the second, which overrides the built-in class name; any failure
   * is printed and null is returned.
   */
  public static Parser createParser() {
    String parserClass =
      System.getProperty("com.jclark.xsl.sax.parser",
	System.getProperty("org.xml.sax.parser",
			   "com.jclark.xml.sax.CommentDriver"));

    try {
      return (Parser)Class.forName(parserClass).newInstance();
    }
    catch (ClassNotFoundException e) {
      System.err.println(e.toString());
    }
    catch (InstantiationException e) {
      System.err.println(e.toString());
    }
    catch (IllegalAccessException e) {
      System.err.println(e.toString());
    }
    catch (ClassCastException e) {
      System.err.println(parserClass
			 + " is not a SAX driver");
    }
    return null;
  }

  public static InputSource fileInputSource(String filename) {
    return fileInputSource(new File(filename));
  }

  /**
   * For example, C:\docs\a.xml becomes /C:/docs/a.xml and then file:/C:/docs/a.xml; a "file" URL
   * with an empty host is never malformed, so the exception becomes an Error.
   */
  public static InputSource fileInputSource(File file) {
    String path;
    String absPath = file.getAbsolutePath();
    String fileSep = System.getProperty("file.separator");
    if (fileSep != null && fileSep.length() == 1)
      path = absPath.replace(fileSep.charAt(0), '/');
    else
      path = absPath;
    if (path.length() > 0 && path.charAt(0) != '/')
      path = '/' + path;
    try {
      return new InputSource(new URL("file", "", path).toString());
    }
    catch (MalformedURLException e) {
      throw new Error("unexpected MalformedURLException");
    }
  }

  public abstract HashMap getView();

  /**
   * Counts keys whose info is visible; checkSaveableElements should run first so keys without a
   * usable type are already hidden.
   */
  public int getSaveableElements() {
    // assert checkSaveableElements has been checked
    int n = 0;
    ElementMap m = getElementMap();
    String [] keys = m.getKeys();
    for (int i = 0; i < keys.length; i++) {
      if (m.getInfo(keys[i]).isVisible())
	n++;
    }
    return n;
  }


  public void addSaveableElement(HashMap view, String key, String value) {
      ElementType elt = new ElementType(value);
      // A first value is stored as is; a repeated key may only add text or empty values, joined by
      // a space.
      if (view.get(key) == null) {
	view.put(key, elt.textValue());
      } else {
	// only text and empty values may be accumulated for the same key
	if (elt.getType() == ElementType.TYPE_TEXT ||
	    elt.getType() == ElementType.TYPE_EMPTY)
	  view.put(key, view.get(key) + " " + elt.textValue());
	else {
	  throw new IllegalStateException("duplicate value" +
					  elt);
	}
      }
  }

};
