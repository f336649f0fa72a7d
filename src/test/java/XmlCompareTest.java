/*
 * Swing tests for the XmlCompare window, opened on a.xml and b.xml from the test resources. Each
 * test gets a fresh window from open and disposes it in close, so no state carries over between
 * tests. The tests reach the window's parts through helpers that find a menu item or a button by
 * its label, then press them as a user would. Stylesheet runs add their tabs off the event thread,
 * so waitForTab polls for the tab and then flushes the event queue before the contents are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XmlCompareTest {
    /**
     * The path is relative, so the tests expect to run from the project root.
     */
    static final String DATA = "src/test/resources/";
    XmlCompare xc;
    XmlViewsBase original;

    @Before
    public void open() throws Exception {
	xc = new XmlCompare(new String[] { DATA + "a.xml", DATA + "b.xml" });
	// The first tab holds the views of the loaded documents, which most tests inspect.
	original = (XmlViewsBase) xc.views.getComponentAt(0);
    }

    @After
    public void close() {
	xc.dispose();
    }

    /**
     * The menu bar is expected as the first child of the content pane.
     */
    JMenuBar menuBar() { return (JMenuBar) xc.getContentPane().getComponent(0); }

    /**
     * Searches every menu for an item with this label. getItem gives null for entries that are not
     * menu items, such as separators, hence the null checks. A missing label fails the test with
     * an AssertionError naming it.
     */
    JMenuItem menuItem(String text) {
	for (int i = 0; i < menuBar().getMenuCount(); i++) {
	    JMenu m = menuBar().getMenu(i);
	    for (int j = 0; m != null && j < m.getItemCount(); j++)
		if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
		    return m.getItem(j);
	}
	throw new AssertionError("no menu item " + text);
    }

    /**
     * A depth-first search of the component tree that returns the first button with this label, or
     * null when there is none.
     */
    static AbstractButton button(Container c, String text) {
	for (int i = 0; i < c.getComponentCount(); i++) {
	    Component child = c.getComponent(i);
	    if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
		return (AbstractButton) child;
	    AbstractButton found = (child instanceof Container) ? button((Container) child, text) : null;
	    if (found != null)
		return found;
	}
	return null;
    }

    /** Waits for the tab that a stylesheet run adds off the event thread. */
    XmlDocumentViews waitForTab(String name) throws Exception {
	// Polls up to 200 times at 50 ms, about 10 s. The empty invokeAndWait then lets events queued
	// before it run, so the tab's contents are complete. If the tab never appears, indexOfTab
	// gives -1 and getComponentAt throws.
	for (int i = 0; i < 200 && xc.views.indexOfTab(name) == -1; i++)
	    Thread.sleep(50);
	SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	return (XmlDocumentViews) xc.views.getComponentAt(xc.views.indexOfTab(name));
    }

    /**
     * The document name of the leftmost column shows which document a sort put first.
     */
    static String firstColumn(Container views) {
	return ((XmlViewBase) views.getComponent(0)).getDocumentName();
    }

    @Test
    public void loadsTheCorpus() {
	assertEquals("Original", xc.views.getTitleAt(0));
	assertEquals("Work", xc.views.getTitleAt(1));
	assertEquals("Stylesheet", xc.views.getTitleAt(2));
	assertEquals(2, original.getViewCount());
	assertEquals("a.xml", original.getViewAt(0).getDocumentName());
	// The keys from both documents are listed in sorted order.
	assertEquals(Arrays.asList("count", "date", "doc", "p", "title"),
		     Arrays.asList(original.elementMap.getKeys()));
	// The values of "date", such as 12/3/1999, parse as dates, so the key is typed 'D'.
	assertEquals('D', original.elementMap.getType("date").getTypeChar());
    }

    @Test
    public void appliesAStylesheetFile() throws Exception {
	// The "mark" parameter reaches the stylesheet and ends the name in its output, as "Beta!"
	// below shows.
	xc.setParameter("mark", "!");
	xc.updateNewViews(DATA + "sheet.xsl");
	XmlDocumentViews sheetViews = waitForTab("sheet.xsl");
	assertEquals(2, sheetViews.getViewCount());
	XmlDocument doc = sheetViews.views[1].getDocument();
	// A transformed document is named after the stylesheet and the source, joined by "_".
	assertEquals("sheet.xsl_b.xml", doc.getName());
	assertEquals("<summary><name>Beta!</name><paragraphs>1</paragraphs></summary>", doc.getText());
	int tabs = xc.views.getTabCount();

	// the same sheet again replaces the documents of its tab
	xc.setParameter("mark", "?");
	xc.updateNewViews(DATA + "sheet.xsl");
	// Waits up to about 10 s for the document object to be replaced. The unchanged tab count then
	// shows that the run reused the tab.
	for (int i = 0; i < 200 && sheetViews.views[1].getDocument() == doc; i++)
	    Thread.sleep(50);
	assertEquals("<summary><name>Beta?</name><paragraphs>1</paragraphs></summary>",
		     sheetViews.views[1].getDocument().getText());
	assertEquals(tabs, xc.views.getTabCount());
    }

    @Test
    public void appliesTheEditedStylesheet() throws Exception {
	// The third tab is the stylesheet panel. Choosing a new name and pressing Apply runs the
	// edited text and opens a tab with that name.
	XSLPanel panel = (XSLPanel) xc.views.getComponentAt(2);
	panel.combo.setSelectedItem("titles");
	String sheet = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
	    + "<xsl:template match='/'><t><xsl:value-of select='doc/title'/></t></xsl:template>"
	    + "</xsl:stylesheet>";
	panel.getEditor().setText(sheet);
	button(panel, "Apply").doClick();
	assertEquals("<t>Alpha</t>", waitForTab("titles").views[0].getDocument().getText());

	// each name keeps its own sheet
	panel.combo.setSelectedItem("Stylesheet1");
	// Switching to another name shows that name's own, empty sheet, and switching back brings the
	// edited text back.
	assertEquals("", panel.getEditor().getText());
	panel.combo.setSelectedItem("titles");
	assertEquals(sheet, panel.getEditor().getText());
    }

    @Test
    public void exportsTheCurrentTab() throws Exception {
	File out = File.createTempFile("export", ".txt");
	out.deleteOnExit();
	original.saveViews(out.getPath());
	// The header lists every key except "doc". Rows separate fields with ';', b.xml has an empty
	// field for its missing date, and a.xml's two "p" texts are joined by a space.
	assertEquals("# DocumentName count;date;p;title;\n"
		     + "a.xml;12;12/3/1999;The first paragraph. The second one.;Alpha;\n"
		     + "b.xml;7;;Only one paragraph, longer than those of Alpha.;Beta;\n",
		     new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void sortsTheColumnsOfEveryTab() throws Exception {
	xc.updateNewViews(DATA + "sheet.xsl");
	XmlDocumentViews sheetViews = waitForTab("sheet.xsl");
	xc.views.setSelectedIndex(0);
	// Each pair is a menu label and the document expected first. Ascending surface puts the
	// shorter b.xml first and descending puts a.xml first. The stylesheet's tab must follow every
	// sort, with its column names prefixed.
	String[][] steps = {
	    { "Sort by Surface<", "b.xml" }, { "Sort by Surface>", "a.xml" },
	    { "Sort by Elements<", "b.xml" }, { "Sort by Elements>", "a.xml" },
	    { "Sort by Surface<", "b.xml" }, { "Original Order", "a.xml" } };
	for (int i = 0; i < steps.length; i++) {
	    menuItem(steps[i][0]).doClick();
	    assertEquals(steps[i][0], steps[i][1], firstColumn(original));
	    assertEquals(steps[i][0], "sheet.xsl_" + steps[i][1], firstColumn(sheetViews));
	}
    }

    @Test
    public void sortElementsPacksTheVisibleElements() {
	// After Sort Elements each view uses the sorted display. Its visible surface equals its
	// document size, which differs from its text length.
	menuItem("Sort Elements").doClick();
	for (int i = 0; i < original.getViewCount(); i++) {
	    XmlViewBase v = original.getViewAt(i);
	    assertEquals(XmlViewBase.DISPLAY_SORTED_ORDER, v.getDisplayType());
	    assertEquals(v.getVisibleSurface(), v.getDocumentSize());
	    assertNotEquals(v.getText().length(), v.getDocumentSize());
	}
    }

    @Test
    public void optimizeRecoloursByMeanSize() {
	// Painting every key black first makes sure the colours checked afterwards come from Optimize.
	String[] keys = original.elementMap.getKeys();
	for (int i = 0; i < keys.length; i++)
	    original.elementMap.putColor(keys[i], Color.black);
	menuItem("Optimize").doClick();
	// from the smallest mean size to the largest
	assertEquals(Color.red, original.elementMap.getColor("count"));
	assertEquals(Color.green, original.elementMap.getColor("title"));
	assertEquals(Color.blue, original.elementMap.getColor("date"));
	assertEquals(Color.cyan, original.elementMap.getColor("p"));
	assertEquals(Color.magenta, original.getViewAt(1).getElementMap().getColor("doc"));
    }

    /**
     * Sends a right-button press at row from, then a drag and a release at row to. indexToLocation
     * gives a cell's top-left corner, so the 2-pixel offset puts the point inside the cell.
     */
    void rightDrag(int from, int to) {
	Point p = original.jlist.indexToLocation(from);
	Point q = original.jlist.indexToLocation(to);
	int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
	for (int i = 0; i < ids.length; i++) {
	    Point at = (i == 0) ? p : q;
	    original.jlist.dispatchEvent(new MouseEvent(original.jlist, ids[i], 0, InputEvent.BUTTON3_MASK,
							at.x + 2, at.y + 2, 1, false, MouseEvent.BUTTON3));
	}
    }

    @Test
    public void theElementListHidesAndMovesElements() {
	// Row 3 of the sorted key list is "p". Selecting it hides "p" in every view while "title"
	// stays shown.
	original.jlist.setSelectedIndex(3);
	for (int i = 0; i < original.getViewCount(); i++) {
	    ElementMap m = original.getViewAt(i).getElementMap();
	    assertFalse(m.isVisible("p"));
	    assertTrue(m.isVisible("title"));
	}
	menuItem("Invert Selection").doClick();
	ElementMap m = original.getViewAt(0).getElementMap();
	assertTrue(m.isVisible("p"));
	assertFalse(m.isVisible("title"));

	// Dragging row 0 onto row 1 swaps "count" and "date" in the list.
	rightDrag(0, 1);
	assertEquals("date", original.jlist.getModel().getElementAt(0));
	assertEquals("count", original.jlist.getModel().getElementAt(1));
    }

    @Test
    public void marksTheMatchesOfARegularExpression() {
	JTextField field = null;
	// The pattern field sits in the menu bar, and postActionEvent fires its action as Enter would.
	for (int i = 0; i < menuBar().getComponentCount(); i++)
	    if (menuBar().getComponent(i) instanceof JTextField)
		field = (JTextField) menuBar().getComponent(i);
	field.setText("para[a-z]*");
	field.postActionEvent();
	for (int i = 0; i < original.getViewCount(); i++) {
	    XmlViewBase v = original.getViewAt(i);
	    // "para[a-z]*" finds one match per view, starting where "paragraph" does.
	    assertEquals(1, v.matches.length);
	    assertEquals(v.getText().indexOf("paragraph"), v.matches[0].getStartIndex());
	    assertEquals("paragraph", v.matches[0].toString());
	}
	// "(para" is not a valid pattern, and the view is then expected to hold no matches at all.
	field.setText("(para");
	field.postActionEvent();
	assertNull(original.getViewAt(0).matches);
    }

    @Test
    public void clickShowsTheTextAndHoverTheContext() throws Exception {
	XmlViewBase v = original.getViewAt(0);
	// Walks down column x = 0 until the index under the pointer reaches the offset of "first".
	// That gives a y at which a press should place the caret there.
	int target = v.getText().indexOf("first");
	int y = 0;
	while (v.indexOf(0, y) < target)
	    y++;
	v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, 0, 0, y, 1, false));
	assertEquals(v.getText(), xc.text.getText());
	assertEquals(v.indexOf(0, y), xc.text.getCaretPosition());

	assertTrue(v.contains(0, y));
	// The tooltip gives the document name and then the element path at that point, and a point
	// just right of the first column falls in column 2.
	assertEquals("a.xml doc p", v.getToolTipText());
	assertTrue(original.contains(v.getWidth() + 1, 2));
	assertEquals("Column 2", original.getToolTipText());
	// below the end of the shorter document, here and in a stylesheet's tab
	xc.updateNewViews("copy", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			  + "<xsl:template match='/'><xsl:copy-of select='.'/></xsl:template></xsl:stylesheet>");
	XmlViewBase[] shorter = { original.getViewAt(1), waitForTab("copy").getViewAt(1) };
	for (int i = 0; i < shorter.length; i++) {
	    XmlViewBase b = shorter[i];
	    // A press on the bottom row, below the end of the shorter document, puts the caret at the
	    // end of its text.
	    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 0, b.getHeight() - 1, 1, false));
	    assertEquals(b.getText().length(), xc.text.getCaretPosition());
	}
    }

    @Test
    public void expandReplacesAListFileByItsLines() throws Exception {
	File list = File.createTempFile("list", ".txt");
	list.deleteOnExit();
	// The list file has a blank line between its two names, and the blank line is expected to be
	// left out of the result.
	Files.write(list.toPath(), "x.xml\n\ny.xml\n".getBytes());
	assertEquals(Arrays.asList("a.xml", "x.xml", "y.xml", "b.xml"),
		     Arrays.asList(XmlCompare.expand(new String[] { "a.xml", "@" + list, "b.xml" }, 1)));
	// an unreadable list only drops its entry
	assertEquals(Arrays.asList("a.xml"),
		     Arrays.asList(XmlCompare.expand(new String[] { "@" + list + ".none", "a.xml" }, 0)));
    }

    @Test
    public void exitAndClosingEndTheProgram() {
	// A security manager that allows everything except exit, which it turns into an exception
	// carrying the status. System.exit(0) can then be checked without ending the test run, and the
	// old manager is restored in finally.
	SecurityManager sm = System.getSecurityManager();
	System.setSecurityManager(new SecurityManager() {
		public void checkPermission(Permission p) {}
		public void checkExit(int status) { throw new SecurityException("exit " + status); }
	    });
	try {
	    try {
		menuItem("Exit").doClick();
		fail();
	    } catch (SecurityException e) {
		assertEquals("exit 0", e.getMessage());
	    }
	    try {
		// Closing the window must exit with status 0, just as the Exit item does.
		xc.dispatchEvent(new WindowEvent(xc, WindowEvent.WINDOW_CLOSING));
		fail();
	    } catch (SecurityException e) {
		assertEquals("exit 0", e.getMessage());
	    }
	} finally {
	    System.setSecurityManager(sm);
	}
    }
}
