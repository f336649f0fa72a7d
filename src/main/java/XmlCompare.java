/*
 * Builds a Swing window that loads a set of XML files, shows them in tabs and lets the user apply
 * XSL stylesheets to all of them at once. The loaded document roots are kept in nodes. Applying a
 * stylesheet parses it, runs it over every root into one new XmlDocument each, and shows the
 * results in a tab named after the stylesheet, replacing the documents of a tab that already has
 * that name. The shared fields order and display_type hold the current sort order and display
 * type. Menu actions set them and push them to every views tab, and tabs built later take them up.
 * The frame also serves as the parameter set for stylesheet runs.
 */
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.sax.XMLProcessorImpl;
import com.jclark.xsl.sax.XSLProcessorImpl;
import com.jclark.xsl.tr.Engine;
import com.jclark.xsl.tr.EngineImpl;
import com.jclark.xsl.tr.ParameterSet;
import com.jclark.xsl.tr.Sheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;

public class XmlCompare extends JFrame implements ParameterSet {

    /**
     * Roots of the loaded input files in argument order; every stylesheet run walks all of them,
     * so each result array has this length.
     */
    Node nodes[];
    int maxSize = 0;
    /**
     * Sort order shared by all views tabs; the View menu replaces it, and it is applied again to
     * each tab built after a stylesheet run.
     */
    int order[];
    XMLProcessorImpl xml;
    XSLProcessorImpl xsl;
    Engine engine;

    ElementMap elementMap = null;
    ElementMap selementMap = null;

    JTabbedPane views;
    JProgressBar pbar;
    JTextArea text;

    XmlCompare(String files[]) throws Exception
    {
	super("Compus");

	RepaintManager rpm = RepaintManager.currentManager(this);
	if (rpm.isDoubleBufferingEnabled())
	    {
		rpm.setDoubleBufferingEnabled(false);
	    }
	addWindowListener(new CloseExitListener(this));

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(createMenuBar(), BorderLayout.NORTH);
	views = new JTabbedPane();
	getContentPane().add(views, BorderLayout.CENTER);
	pbar = new JProgressBar(JProgressBar.VERTICAL);
	pbar.setMinimum(0);
	getContentPane().add(pbar, BorderLayout.WEST);

	Parser pxr = XmlXtView.createParser();
	xml = new XMLProcessorImpl(pxr);

	// Input documents and stylesheets are loaded with this engine's load context and name table,
	// so they share one name table.
	engine = new EngineImpl(xml, null);

	nodes = new Node[files.length];
	for (int i=0; i<files.length; i++) 
	    {
		System.out.print("Loading "+files[i]+"...");
		// Each file is loaded with its position i as the second argument, while stylesheets are
		// later loaded with 0.
		nodes[i] = xml
		    .load(XmlXtView.fileInputSource(files[i]),
			  i, 
			  engine.getSheetLoadContext(), 
			  engine.getNameTable());
		System.out.println("done.");
	    }

	// One shared text area: it is the content of the Work tab and is also handed to every views
	// panel.
	text = new JTextArea();
	text.setLineWrap(true);
	text.setWrapStyleWord(true);
	text.setEditable(false);

	XmlXtViews vs = new XmlXtViews("Original", nodes, text);
	// The starting order comes from the Original views, which matches the View menu's preselected
	// "Original Order" item.
	order = vs.getSortOrder("Original");
	vs.setMaxSize(vs.getMaxSize());
	views.addTab("Original", null, vs);

	views.addTab("Work", null, new JScrollPane(text,
						 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));	

	views.addTab("Stylesheet", null, new XSLPanel(this));
	pack();
	setVisible(true);

	tfield = new JTextField(50);
	tfield.addActionListener(
	    new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			getCurrentViews().match(e.getActionCommand());
		    }
		});

    }

    
    /**
     * Most actions here work on the selected tab through getCurrentViews and do nothing when it is
     * the Work or Stylesheet tab.
     */
    JMenuBar createMenuBar()
    {
	JMenu ml;
	JMenuItem mi;

	JMenuBar mb = new JMenuBar();

	// FILE

	ml = mb.add(new JMenu("File"));
	ml.setMnemonic('F');

	mi = ml.add(new JMenuItem("Open Stylesheet..."));
	mi.setMnemonic('O');
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    int fret;
		    File f;
		    JFileChooser fc = new JFileChooser(".");
		    fc.addChoosableFileFilter(new ExampleFileFilter(new String[] { "xsl" }, "XSL Files"));
		    fret = fc.showOpenDialog(XmlCompare.this);
		    if (fret == JFileChooser.APPROVE_OPTION) 
			{
			    String name;
			    f = fc.getSelectedFile();
			    // A relative file is passed by its bare name, so "sheets/a.xsl" becomes "a.xsl"
			    // and is resolved against the working directory.
			    if (f != null)
				{
				    if (f.isAbsolute())
					name = f.getAbsolutePath();
				    else name = f.getName(); 
				    // Returns at once; the stylesheet is parsed and applied on a separate thread.
				    updateNewViews(name);
				}
			}
		}
	    });

	mi = ml.add(new JMenuItem("Export..."));
	mi.setMnemonic('e');

	mi.addActionListener(
	    new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			XmlViewsBase cv = getCurrentViews();
			if (cv == null) return;

			int fret;
			File f;
			JFileChooser fc = new JFileChooser(".");
			// The target file is picked with an open dialog, and its name goes to saveViews of the
			// selected tab.
			fret = fc.showOpenDialog(XmlCompare.this);
			if (fret != JFileChooser.APPROVE_OPTION) return;

			f = fc.getSelectedFile();
			if (f == null) return;

			String name;
			if (f.isAbsolute())
			    name = f.getAbsolutePath();
			else name = f.getName();
			cv.saveViews(name);
		    }
		});

	ml.addSeparator();

	mi = ml.add(new JMenuItem("Exit"));
	mi.setMnemonic('x');
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    System.exit(0);
		}
	    });

	// VIEW

	ml = mb.add(new JMenu("View"));
	ml.setMnemonic('V');
	ButtonGroup bg = new ButtonGroup();
	// Preselected, so the menu agrees with the order computed in the constructor.
	JRadioButtonMenuItem rmi = (JRadioButtonMenuItem)ml.add(new JRadioButtonMenuItem("Original Order"));
	rmi.setMnemonic('o');
	rmi.setSelected(true);
	rmi.addItemListener(
	    new ItemListener()
		{
		    public void itemStateChanged(ItemEvent ie)
		    {
			// The button group also fires DESELECTED on the item being left; acting only on
			// SELECTED sorts once per choice.
			if (ie.getStateChange() == ItemEvent.SELECTED) 
			    {
				XmlViewsBase cv = getCurrentViews();
				if (cv != null) 
				    {
					order = cv.getSortOrder("Original");
					sortViews();
				    }
			    }
		    }
		});

	bg.add(rmi);

	// One "Sort by" item is added per comparator name, each with its own ViewsSorter, all in the
	// same group.
	String sorted_names[] = XmlViewsBase.getViewCompNames();
	for (int i=0; i<sorted_names.length; i++)
	    {
		rmi = (JRadioButtonMenuItem)ml.add(new JRadioButtonMenuItem("Sort by "+sorted_names[i]));
		rmi.addItemListener(new ViewsSorter(sorted_names[i]));
		bg.add(rmi);
	    }

	ml.addSeparator();
	
	// Not added to the button group, so it toggles on its own, apart from the sort choice.
	rmi = (JRadioButtonMenuItem)ml.add(new JRadioButtonMenuItem("Sort Elements"));
	rmi.addItemListener(
		      new ItemListener()
			 {
			     public void itemStateChanged(ItemEvent ie)
			     {
				 // Sorted while "Sort Elements" is selected, in document order otherwise; it is
				 // applied to all views tabs.
				 display_type = (ie.getStateChange() == ItemEvent.SELECTED)
				     ? XmlViewBase.DISPLAY_SORTED_ORDER : XmlViewBase.DISPLAY_DOC_ORDER;
				 setDisplayType();
			     }
			 });


	// COLOR

	ml = mb.add(new JMenu("Colors"));
	ml.setMnemonic('C');

	mi = ml.add(new JMenuItem("Optimize"));
	mi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    XmlViewsBase cv = getCurrentViews();
		    if (cv != null) 
			{
			    cv.optimizeColors();
			}
		}
	    });

	// Final so the listener can read the checked state after each click.
	final JCheckBoxMenuItem so_mi = new JCheckBoxMenuItem("Invert Selection", false);
	mi = ml.add(so_mi);
	mi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    XmlViewsBase cv = getCurrentViews();
		    if (cv != null)
			{
			    cv.setSelectionInverted(so_mi.isSelected());
			}
		}
	    });

	tfield = new JTextField(50);
	mb.add(tfield);
	tfield.addActionListener(
	    new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			// The Work and Stylesheet tabs have no columns to mark.
			XmlViewsBase cv = getCurrentViews();
			if (cv != null) cv.match(e.getActionCommand());
		    }
		});

	return mb;
    }

    /**
     * The stylesheet is read from the named file on a background thread.
     */
    public void updateNewViews(String name)
    {
	(new NewViewsUpdater(this, name, XmlDocument.fileInputSource(name))).start();
    }

    /**
     * The stylesheet comes from the given text; name only sets the tab name.
     */
    public void updateNewViews(String name, String stext)
    {
	new NewViewsUpdater(this, name, new InputSource(new StringReader(stext))).start();
    }

    /**
     * Does the same work as NewViewsUpdater, but on the calling thread; it also sets the maximum
     * size of a new tab, and does not reapply order or display type.
     */
    public void updateNewViews(String name, InputSource isrc)
    {
	XmlDocument new_docs[];
	String sname;
	int tid;

	// Only the last path part names the tab, so sheets with the same file name in different
	// directories share one tab.
	sname = new File(name).getName();

	try {

	    Node newNode = xml.load(isrc, 
				    0,
				    engine.getSheetLoadContext(), 
				    engine.getNameTable());
	    Sheet sheet = engine.createSheet(newNode);

	    new_docs = new XmlDocument[nodes.length];
	    pbar.setMaximum(nodes.length);
	    for (int i = 0; i<nodes.length; i++)
		{
		    File xmlf = new File(nodes[i].getURL().toString());
		    // The result name joins the sheet and input names, e.g. "a.xsl" and "doc1.xml" give
		    // "a.xsl_doc1.xml".
		    String xmld_name = sname+"_"+xmlf.getName();
		    System.out.println("Processing " + xmld_name);
		    new_docs[i] = new XmlDocument();
		    new_docs[i].setName(xmld_name);
		    // Output is collected into new_docs[i] through SNSResult; this frame answers the
		    // stylesheet's parameter lookups.
		    sheet.process(nodes[i], xml, this, new SNSResult(new_docs[i]));
		    // The bar counts from 0 to n-1 for n inputs and is reset to 0 once the tab is shown.
		    pbar.setValue(i);
		}

	    // -1 means no tab has this name yet, so a new one is created; otherwise its documents are
	    // replaced.
	    tid = views.indexOfTab(sname);

	    XmlDocumentViews xdv;
	    if (tid == -1)
		{
		    xdv = new XmlDocumentViews(sname, new_docs, text);
		    xdv.setMaxSize(xdv.getMaxSize());
		    views.addTab(sname, null, xdv);
		    tid = views.indexOfTab(sname);
		}
	    else
		{
		    xdv = ((XmlDocumentViews)views.getComponentAt(tid));
		    xdv.setDocuments(new_docs);
		    xdv.setMaxSize(xdv.getMaxSize());
		}

	    views.setSelectedIndex(tid);
	    pbar.setValue(0);
		    
	} catch (XSLException xe) {
	    String entity = null;
	    int line = -1;
	    Node node = xe.getNode();
	    if (node != null)
		{
		    URL u = node.getURL();
		    if (u != null) entity = u.toString();
		    line = node.getLineNumber();
		}
	    String msg = xe.getMessage();
	    // Errors with neither a source URL nor a line number are printed without them.
	    if (entity != null || line != -1)
		System.out.println(entity +
				   line +
				   msg);
	    else System.out.println(msg);
	} catch (IOException ie) {
	    System.out.println("IO Exception" + ie);
	}
    }


    JTextField tfield;
    
    /**
     * Returns null when the selected tab is not a views panel, and callers check for that before
     * acting.
     */
    public XmlViewsBase getCurrentViews() {
	Component c = views.getSelectedComponent();
	if (c instanceof XmlViewsBase)
	    return (XmlViewsBase)c;
	else return null;
    }

    /**
     * Applies the shared order to every views tab, not only the selected one.
     */
    public void sortViews() {
	for (int i=0; i<views.getComponentCount(); i++) 
	    {
		Component c = views.getComponent(i);
		if (c instanceof XmlViewsBase) 
		    {
			((XmlViewsBase)c).sortViews(order);
		    }
	    }
    }

    int display_type = XmlViewBase.DISPLAY_DOC_ORDER;
    public void setDisplayType() {
	for (int i=0; i<views.getComponentCount(); i++) 
	    {
		Component c = views.getComponent(i);
		if (c instanceof XmlViewsBase) 
		    {
			((XmlViewsBase)c).setDisplayType(display_type);
		    }
	    }
    }

    /* Implement ParameterSet interface for XSL API */

    private Hashtable params = new Hashtable();

    public Object getParameter(Name n) {
	String nns = n.getNamespace();
	// A namespaced name is looked up as "namespace^local"; a name without namespace uses its local
	// part alone.
	String key = (nns == null)? n.getLocalPart(): (nns+'^'+n.getLocalPart());
	return params.get(key);
    }

    /**
     * The name is stored as given, so a parameter with a namespace must be set under the joined
     * "namespace^local" key to be found.
     */
    public void setParameter(String name, Object value) {
	params.put(name, value);
    }

    public JProgressBar getProgress() { return pbar; }

    static String[] expand(String list[], int pos)
    {
	String expand[];
	Vector v = new Vector();
	try {
	    FileReader fr = new FileReader(list[pos].substring(1));
	    BufferedReader rr = new BufferedReader(fr);
	    String line;
	    while ((line = rr.readLine()) != null) {
		if (line.length() == 0) continue;
		v.addElement(line);
	    }
	    rr.close();
	} catch (Exception e) {
	    System.out.println("IO Exception" + e);
	}
	// One slot is removed and v.size() are added, so an empty list file shrinks the array by one.
	expand = new String[list.length-1+v.size()];
	int i,j;
	for (i=0; i<pos; i++)
	    expand[i] = list[i];
	for (j=0; j<v.size(); j++)
	    expand[i+j] = (String)v.elementAt(j);
	// keep the arguments that followed the list file
	for (int k=pos+1; k<list.length; k++)
	    expand[pos+v.size()+k-pos-1] = list[k];
	return expand;
    }

    public static void main(String files[]) throws Exception
    {
	// With no arguments the files are picked in a dialog; cancelling returns before any window is
	// built.
	if (files.length == 0) 
	    {
		// files is empty in this branch, so the dialog always opens in the current directory.
		CorpusPanel fc = new CorpusPanel((files.length == 0) ? "." : files[0]);
		fc.addChoosableFileFilter(new ExampleFileFilter(new String[] { "xml" }, "XML Files"));
		fc.addChoosableFileFilter(new ExampleFileFilter(new String[] { "xtei" }, "XML TEI Files"));
		if (fc.showOpenDialog(null) == JFileChooser.CANCEL_OPTION) return;
		File fs[] = fc.getSelectedFiles();
		files = new String[fs.length];
		for (int i=0; i<fs.length; i++) {
		    files[i] = fs[i].getPath();
		    System.out.println("Files["+i+"]="+fs[i].getName());
		}
	    }
	else {
	    for (int i=0; i<files.length; i++) 
		{
		    // expand replaces the array, so a later '@' entry is still reached: the list file's
		    // lines sit at positions i onward and slot i is looked at again, so a line that itself
		    // starts with '@' is expanded too.
		    if (files[i].charAt(0) == '@') files = expand(files, i--);
		}
	}
	new XmlCompare(files);
    }

    /**
     * One sorter per "Sort by" item: on selection it takes the order named sorter from the
     * selected tab and applies it to all tabs.
     */
    class ViewsSorter implements ItemListener
    {
	String sorter;
	ViewsSorter(String s) { sorter = s; }
	public void itemStateChanged(ItemEvent e) {
	    if (e.getStateChange() == ItemEvent.SELECTED) 
		{
		    XmlViewsBase cv = getCurrentViews();
		    if (cv != null) 
			{
			    order = cv.getSortOrder(sorter);
			    sortViews();
			}
		}
	};
    }

    /**
     * Parses and applies the stylesheet off the event thread, then hands the results to
     * NewViewsRunnable through invokeLater, so tabs change only on the event thread.
     */
    static class NewViewsUpdater extends Thread
    {
	String sheetname;
	InputSource isrc;
	private final XmlCompare xc;
	
	NewViewsUpdater(XmlCompare xc, String sn, InputSource iss) {
	    this.xc=xc;
	    sheetname = sn;
	    isrc = iss;
	}

	public void run() {
	    String sname;
	    
	    sname = new File(sheetname).getName();
	    
	    try {
		
		Node newNode = xc.xml.load(isrc, 
					   0,
					   xc.engine.getSheetLoadContext(), 
					   xc.engine.getNameTable());
		Sheet sheet = xc.engine.createSheet(newNode);
		
		// Holds one result document per loaded input, filled in the same order as nodes.
		XmlDocument new_docs[] = new XmlDocument[xc.nodes.length];
		xc.pbar.setMaximum(xc.nodes.length);
		for (int i = 0; i<xc.nodes.length; i++)
		    {
			File xmlf = new File(xc.nodes[i].getURL().toString());
			String xmld_name = sname+"_"+xmlf.getName();
			System.out.println("Processing " + xmld_name);
			new_docs[i] = new XmlDocument();
			new_docs[i].setName(xmld_name);
			sheet.process(xc.nodes[i], xc.xml, xc, new SNSResult(new_docs[i]));
			xc.pbar.setValue(i);
		    }
		
		// Only queued; the tab is built later on the event thread, after this thread has reset the
		// progress bar.
		SwingUtilities.invokeLater(xc.new NewViewsRunnable(sname, new_docs));
		xc.pbar.setValue(0);

	    } catch (XSLException xe) {
		String entity = null;
		int line = -1;
		Node node = xe.getNode();
		if (node != null)
		    {
			URL u = node.getURL();
			if (u != null) entity = u.toString();
			line = node.getLineNumber();
		    }
		String msg = xe.getMessage();
		if (entity != null || line != -1)
		    System.out.println(entity +
				       line +
				       msg);
		else System.out.println(msg);
	    } catch (IOException ie) {
		System.out.println("IO Exception" + ie);
	    }
	}
    }

    /**
     * Builds or refreshes the tab on the event thread and applies order and display_type as they
     * stand when it runs, so the tab matches choices made while the stylesheet was processed.
     */
    class NewViewsRunnable implements Runnable
    {
	String sname;
	XmlDocument new_docs[];
	NewViewsRunnable(String sn, XmlDocument nd[]) 
	{
	    sname = sn;
	    new_docs = nd;
	}

	public void run() {
	    int tid = views.indexOfTab(sname);
	    XmlDocumentViews xdv;

	    if (tid == -1)
		{
		    xdv = new XmlDocumentViews(sname, new_docs, text);
		    views.addTab(sname, null, xdv);
		    tid = views.indexOfTab(sname);
		}
	    else
		{
		    xdv = ((XmlDocumentViews)views.getComponentAt(tid));
		    xdv.setDocuments(new_docs);
		}
	    xdv.sortViews(order);
	    xdv.setDisplayType(display_type);
	    xdv.setMaxSize(xdv.getMaxSize());

	    views.setSelectedIndex(tid);
	    // Revalidates after the tab set or its content changes, so the layout is updated.
	    views.revalidate();
	}
    }

}
