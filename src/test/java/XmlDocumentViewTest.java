/*
 * Tests for XmlDocumentView, the column that draws one document. main opens a frame with one
 * column per file, all sharing one element map and the scale of the longest document. The other
 * tests check that indexOf maps each pixel to the offset that paintRange colours there, and how
 * addSaveableElement gathers values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.swing.JFrame;

import org.junit.Test;

public class XmlDocumentViewTest {
    static final String DATA = "src/test/resources/";

    @Test
    public void showsOneColumnPerFileOnOneScale() throws Exception {
	// The frame is found among the visible frames by its title and is disposed in finally, even
	// when a check fails.
	XmlDocumentView.main(new String[] { DATA + "a.xml", DATA + "b.xml" });
	JFrame frame = null;
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++)
	    if ("XmlDocumentView".equals(frames[i].getTitle()) && frames[i].isVisible())
		frame = (JFrame) frames[i];
	try {
	    Container pane = frame.getContentPane();
	    assertEquals(2, pane.getComponentCount());
	    XmlDocumentView a = (XmlDocumentView) pane.getComponent(0);
	    XmlDocumentView b = (XmlDocumentView) pane.getComponent(1);
	    // b's column holds the file's text without its surrounding whitespace.
	    assertEquals(new String(Files.readAllBytes(Paths.get(DATA + "b.xml"))).trim(),
			 b.getDocument().getText());
	    // The columns share one map over the five keys of both files, and "p" counts two
	    // occurrences in a.xml and one in b.xml. b is drawn on the scale of the longer a.xml.
	    assertSame(a.getElementMap(), b.getElementMap());
	    assertEquals(5, a.getElementMap().getSize());
	    assertEquals(3, a.getElementMap().getOccurences("p"));
	    assertEquals(a.getDocument().size(), b.getMaxSize());
	} finally {
	    frame.dispose();
	}
    }

    @Test
    public void indexOfFindsWhatPaintRangeDraws() {
	XmlDocumentView v = new XmlDocumentView(new XmlDocument(DATA + "a.xml"));
	// wide: a column holds 50 offsets; tall: a row holds 10
	int[][] sizes = { { 101, 50 }, { 11, 200 } };
	for (int s = 0; s < sizes.length; s++) {
	    int w = sizes[s][0], h = sizes[s][1];
	    v.setSize(w, h);
	    v.setMaxSize((w - 1) * h);
	    v.updateScale();
	    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	    v.paintRange(img.getGraphics(), 130, 175, Color.red);
	    for (int x = 0; x < w - 1; x++)
		for (int y = 0; y < h; y++) {
		    int index = v.indexOf(x, y);
		    assertEquals(w + "x" + h + " at " + index, index >= 130 && index < 175,
				 img.getRGB(x, y) == Color.red.getRGB());
		}
	}
    }

    @Test
    public void savedValuesAccumulateTextButNotNumbers() {
	XmlDocumentView v = new XmlDocumentView(new XmlDocument(DATA + "a.xml"));
	// Text values for a repeated key are joined by a space. A second value for a numeric key
	// throws IllegalStateException and leaves the first value in place.
	HashMap view = new HashMap();
	v.addSaveableElement(view, "p", "one");
	v.addSaveableElement(view, "p", "two words");
	assertEquals("one two words", view.get("p"));
	v.addSaveableElement(view, "n", "1");
	try {
	    v.addSaveableElement(view, "n", "2");
	    fail();
	} catch (IllegalStateException e) {
	}
	assertEquals("1", view.get("n"));
    }
}
