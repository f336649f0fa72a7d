/*
 * Lays out a list of element keys beside a row of document views supplied by subclasses, all
 * sharing one ElementMap. List selection hides or shows each key by setting its alpha, a
 * right-click opens a color chooser, and a right-drag swaps keys. Every change goes through
 * repaint_views, which invalidates each view and then gives all views the largest document size,
 * so they share one scale. Views are reordered by named comparators held in a static table, always
 * relative to an order saved on the first sort. saveViews writes one semicolon-separated row per
 * view.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

abstract class XmlViewsBase extends JPanel implements ListSelectionListener {

  protected String name;
  protected ElementMap elementMap = null;
  protected JList jlist;
  protected JTextArea text;
  public static int defaultHeight = 700;
  protected Dimension pSize  = new Dimension(6, defaultHeight);  
  /**
   * Snapshot of the views taken by the first sort; every shuffle indexes into it, and reset clears
   * it.
   */
  protected XmlViewBase [] original_views;
  /**
   * -1 when no right-drag is active; dragging_swapped lets the click that ends a drag skip the
   * color chooser.
   */
  protected int dragging_index = -1;
  protected boolean dragging_swapped;
  protected boolean selection_inverted;

  public XmlViewsBase(String name, JTextArea text) {
    // Passing false turns off double buffering for the panel.
    super(false);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(new RulerBorder());

    this.name = name;
    this.text = text;
    this.elementMap = new ElementMap();

    jlist = new JList(elementMap);
    jlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jlist.setCellRenderer(new ElementMapRenderer(elementMap));
    jlist.setVisibleRowCount(40);
    jlist.addListSelectionListener(this);
    jlist.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent evt) {
	  // The exact equality ignores right-clicks made while any modifier key is held.
	  if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
	    if (dragging_swapped) return;
	    jlist.requestFocus();
	    int index = jlist.locationToIndex(evt.getPoint());
	    String key = (String)elementMap.getElementAt(index);
	    Color color =
	      JColorChooser.showDialog(XmlViewsBase.this,
				       "Color Chooser",
				       elementMap.getColor(key));
	    if (color != null) {
	      elementMap.putColor(key, color);
	      repaint_views();
	      repaint();
	    }
	  }
	}
	public void mousePressed(MouseEvent evt) {
	  if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
	    jlist.requestFocus();
	    int index = jlist.locationToIndex(evt.getPoint());
	    dragging_index = index;
	    dragging_swapped = false;
	  }
	}
	public void mouseReleased(MouseEvent evt) {
	  if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
	    dragging_index = -1;
	    dragging_swapped = false;
	  }
	}
      });
    jlist.addMouseMotionListener(new MouseMotionAdapter() {
	// Each time the pointer enters another row, swaps the dragged key with the key there and
	// follows it, so the key is carried along.
	public void mouseDragged(MouseEvent evt) {
	  if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
	    int index = jlist.locationToIndex(evt.getPoint());
	    if (dragging_index != index) {
	      elementMap.swapKeys(dragging_index, index);
	      dragging_index = index;
	      dragging_swapped = true;
	    }
	  }
	}
      });
    JScrollPane p = new JScrollPane(jlist, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    p.setPreferredSize(new Dimension(150, defaultHeight));
    add(p);
  }
  
  public abstract int  getViewCount();
  public abstract XmlViewBase getViewAt(int index);

  public void optimizeColors() {
    elementMap.optimize();
    repaint_views();
  }

  /**
   * Returns 0 when there are no views.
   */
  public int getMaxSize() {
    int documentSize = 0;
    for (int i = 0; i < getViewCount(); i++) {
      int size = getViewAt(i).getDocumentSize();
      if (size > documentSize)
	documentSize = size;
    }
    return documentSize;
  }

  public void setMaxSize(int size) {
    for (int i = 0; i < getViewCount(); i++) {
      getViewAt(i).setMaxSize(size);
    }
  }

  public boolean isSelectionInverted() { return selection_inverted; }
  public void    setSelectionInverted(boolean selection_inverted) {
    this.selection_inverted = selection_inverted;
    // A synthetic event covering every row makes valueChanged re-evaluate all rows under the new
    // inversion.
    valueChanged(new ListSelectionEvent
		 (jlist, 0, jlist.getModel().getSize()-1, false));
  }

  /**
   * A row that is selected XOR inverted gets alpha 0 (hidden); any other row gets
   * ElementMap.alpha. With no inversion, selecting a row hides it. Colors are written only when
   * the alpha actually changes.
   */
  public void valueChanged(ListSelectionEvent evt) {
    if (evt.getValueIsAdjusting()) return;
    for (int i = evt.getFirstIndex(); i <= evt.getLastIndex(); i++) {
      if (jlist.isSelectedIndex(i) ^ selection_inverted) {
	Color current = getColorAt(i);
	if (current.getAlpha() != 0) {
	  current = new Color(current.getRed(),
			      current.getGreen(),
			      current.getBlue(), 0);
	  setColorAt(i, current);
	 }
      } else {
	Color current = getColorAt(i);
	if (current.getAlpha() != ElementMap.alpha) {
	  current = new Color(current.getRed(),
			      current.getGreen(),
			      current.getBlue(), ElementMap.alpha);
	  setColorAt(i, current);
	}
      }
    }
    repaint_views();
  }

  /**
   * Views are invalidated first so that getMaxSize, which in sorted order reads getVisibleSurface,
   * sees surfaces recomputed from the new colors.
   */
  public void repaint_views() {
    for (int i = 0; i < getViewCount(); i++) {
      getViewAt(i).documentModified();
    }
    setMaxSize(getMaxSize());
  }

  public void match(String re) {
    for (int i = 0; i < getViewCount(); i++) {
      getViewAt(i).match(re);
    }
  }
  
  public Color getColorAt(int index) {
    String key = (String)elementMap.getElementAt(index);
    return elementMap.getColor(key);
  }
  
  public void setColorAt(int index, Color c) {
    if (c != null) {
      String key = (String)elementMap.getElementAt(index);
      elementMap.putColor(key, c);
    }
  }

  public void reset() {
    for (int i = getViewCount()-1; i >= 0; i--) {
      remove(i);
    }
    original_views = null;
  }

  /**
   * Only the first call takes a snapshot, so later sorts always permute the same baseline rather
   * than the current order.
   */
  public void saveOriginalOrder() {
    int n = getViewCount();
    if (original_views != null) {
      // original order already saved
    } else {
      original_views = new XmlViewBase[n];
      for (int i = 0; i < n; i++) {
	original_views[i] = getViewAt(i);
      }
    }
  }

  /**
   * Sorts Integer positions by comparing the objects they refer to in indirect_table.
   */
  static class IndirectComparator implements Comparator {
    Comparator comp;
    Object[]   indirect_table;

    IndirectComparator(Comparator comp, Object[] indirect_table) {
      this.comp = comp;
      this.indirect_table = indirect_table;
    }

    public int compare(Object o1, Object o2) {
      int i1 = ((Integer)o1).intValue();
      int i2 = ((Integer)o2).intValue();
      return comp.compare(indirect_table[i1], indirect_table[i2]);
    }
  }
      

  /**
   * A null comparator gives the identity order. For example, views with surfaces 50, 10 and 30
   * under "Surface<" give [1, 2, 0].
   */
  public int [] getSortOrder(Comparator comp) {
    int n = getViewCount();
    Integer [] index = new Integer[n];
    for (int i = 0; i < n; i++) {
      index[i] = new Integer(i);
    }
    saveOriginalOrder();
    if (comp != null) {
      Arrays.sort(index, new IndirectComparator(comp, original_views));
    } 
    int [] shuffle = new int[n];
    for (int i = 0; i < n; i++) {
      shuffle[i] = index[i].intValue();
    }
    return shuffle;
  }

  public int [] getSortOrder(String name) {
    return getSortOrder(getViewComp(name));
  }

  /**
   * All components are removed from the highest index down, then the snapshot entry at shuffle[i]
   * is placed at position i; revalidate lays out the new order.
   */
  public void sortViews(int [] shuffle) {
    saveOriginalOrder();
    int n = getViewCount();
    for (int i = n-1; i >= 0; i--) {
      remove(i);
    }
    for (int i = 0; i < n; i++) {
      add(original_views[shuffle[i]], i);
    }
    revalidate();
  }

  public void sortViews(Comparator comp) {
    sortViews(getSortOrder(comp));
  }

  public void sortViews(String name) {
    sortViews(getViewComp(name));
  }

  /**
   * Each view rebuilds itself when its type changes; repaint_views then re-syncs the shared max
   * size.
   */
  public void setDisplayType(int type) {
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      getViewAt(i).setDisplayType(type);
      repaint_views();
    }
  }

  /**
   * Returns the comparator previously stored under the name, or null.
   */
  public static Comparator addViewComp(String name, Comparator comp) {
    return (Comparator) compTable.put(name, comp);
  }

  public static Comparator getViewComp(String name) {
    return (Comparator) compTable.get(name);
  }

  /**
   * The order follows the Hashtable enumeration, which is not sorted.
   */
  public static String[] getViewCompNames() {
    String [] keys = new String[compTable.size()];
    int index = 0;
    for(Enumeration e = compTable.keys(); e.hasMoreElements();)
      keys[index++] = (String)e.nextElement();
    return keys;
  }

  /**
   * The cast requires the border installed by the constructor to remain a RulerBorder.
   */
  public boolean contains(int x, int y){
    if (super.contains(x, y)) {
      setToolTipText(((RulerBorder) getBorder()).getToolTipText(this, x, y));
      return true;
    }
    return false;
  }

  public void saveViews(String filename) {
    try {
      FileWriter out = new FileWriter(filename);
      saveViews(out);
      out.close();
    } catch (IOException e) {
      System.out.println("IO Exception"+e);
    }
  }

  /**
   * Hides visible elements with no type or an empty type so they are not written by saveViews.
   */
  public void checkSaveableElements() {
    ElementMap m = elementMap;
    String [] keys = m.getKeys();
    for (int i = 0; i < keys.length; i++) {
      ElementMap.ElementInfo info = m.getInfo(keys[i]);
      if (info.isVisible() &&
	  (info.getType() == null ||
	   info.getType().getType() == ElementType.TYPE_EMPTY)) {
	info.setVisible(false);
      }
    }
  }

  /**
   * Header "# DocumentName " lists the visible keys, each followed by ';'. Each view row is its
   * name followed by one field per visible key, empty when the view has no value. For example,
   * keys title and author with only title set give "a.xml;T;;".
   */
  public void saveViews(Writer w) {
    // Runs first so that hidden keys drop out of the header and the rows alike, keeping the
    // columns aligned.
    checkSaveableElements();
    String [] keys = elementMap.getKeys();
    PrintWriter out = new PrintWriter(w);

    out.write("# DocumentName ");
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      if (elementMap.isVisible(key)) {
	out.write(key);
	out.write(';');
      }
    }
    out.write('\n');
    for (int i = 0; i < getViewCount(); i++) {
      HashMap m = getViewAt(i).getView();
      out.write(getViewAt(i).getDocumentName());
      out.write(';');
      for (int j = 0; j < keys.length; j++) {
	String key = keys[j];
	if (elementMap.isVisible(key)) {
	  Object x;
	  if ((x = m.get(key))!= null) {
	    String s = x.toString();
	    if (s != null) {
	      out.write(s);
	    }
	  }
	  out.write(';');
	}
      }
      out.write('\n');
    }
  }
    

  /**
   * Ascending by visible element count.
   */
  static class CompareElements implements Comparator {
    public int compare (Object o1, Object o2) {
      XmlViewBase v1 = (XmlViewBase)o1;
      XmlViewBase v2 = (XmlViewBase)o2;
      return v1.getVisibleElements() - v2.getVisibleElements();
    }
  }
  /**
   * Ascending by visible surface; the long difference is cast to int.
   */
  static class CompareSurface implements Comparator {
    public int compare (Object o1, Object o2) {
      XmlViewBase v1 = (XmlViewBase)o1;
      XmlViewBase v2 = (XmlViewBase)o2;
      return (int)(v1.getVisibleSurface() - v2.getVisibleSurface());
    }
  }

  /**
   * Declared before the static block because static initializers run in textual order, so the
   * block finds the table already created.
   */
  static Hashtable compTable = new Hashtable();
  static final String XML_DOCUMENT = "XmlDocument";

  static {
    // A name ending in '<' sorts ascending; each '>' variant swaps its arguments to sort
    // descending.
    addViewComp("Surface<" , new CompareSurface());
    addViewComp("Surface>" , new CompareSurface() {
	public int compare(Object o1, Object o2) {
	  return super.compare(o2, o1);
	}
      });
    addViewComp("Elements<" , new CompareElements());
    addViewComp("Elements>" , new CompareElements() {
	public int compare(Object o1, Object o2) {
	  return super.compare(o2, o1);
	}
      });
  }
};
