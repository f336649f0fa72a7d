import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XmlCompareTest {
    static final String DATA = "src/test/resources/";
    XmlCompare xc;

    @Before
    public void open() throws Exception {
	xc = new XmlCompare(new String[] { DATA + "a.xml", DATA + "b.xml" });
    }

    @After
    public void close() {
	xc.dispose();
    }

    /** Waits for the tab that a stylesheet run adds off the event thread. */
    int waitForTab(String name) throws Exception {
	for (int i = 0; i < 200 && xc.views.indexOfTab(name) == -1; i++)
	    Thread.sleep(50);
	SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	return xc.views.indexOfTab(name);
    }

    @Test
    public void loadsTheCorpus() {
	assertEquals("Original", xc.views.getTitleAt(0));
	assertEquals("Work", xc.views.getTitleAt(1));
	assertEquals("Stylesheet", xc.views.getTitleAt(2));
	XmlViewsBase original = (XmlViewsBase) xc.views.getComponentAt(0);
	assertEquals(2, original.getViewCount());
	assertEquals("a.xml", original.getViewAt(0).getDocumentName());
	assertEquals(Arrays.asList("count", "date", "doc", "p", "title"),
		     Arrays.asList(original.elementMap.getKeys()));
	assertEquals('D', original.elementMap.getType("date").getTypeChar());
    }

    @Test
    public void appliesAStylesheetFile() throws Exception {
	xc.setParameter("mark", "!");
	xc.updateNewViews(DATA + "sheet.xsl");
	int tab = waitForTab("sheet.xsl");
	assertTrue(tab > 2);
	XmlDocumentViews sheetViews = (XmlDocumentViews) xc.views.getComponentAt(tab);
	assertEquals(2, sheetViews.getViewCount());
	XmlDocument doc = sheetViews.views[1].getDocument();
	assertEquals("sheet.xsl_b.xml", doc.getName());
	assertEquals("<summary><name>Beta!</name><paragraphs>1</paragraphs></summary>", doc.getText());
	int tabs = xc.views.getTabCount();

	// the same sheet again replaces the documents of its tab
	xc.setParameter("mark", "?");
	xc.updateNewViews(DATA + "sheet.xsl");
	for (int i = 0; i < 200 && sheetViews.views[1].getDocument() == doc; i++)
	    Thread.sleep(50);
	assertEquals("<summary><name>Beta?</name><paragraphs>1</paragraphs></summary>",
		     sheetViews.views[1].getDocument().getText());
	assertEquals(tabs, xc.views.getTabCount());
    }
}
