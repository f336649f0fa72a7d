/*
 * Tests for ElementMap, the table of element names with their total surface, count, colour,
 * visibility and type. Each test builds maps with putNew and checks the results through the
 * getters. The merge test also relies on merged maps sharing IndirectColor holders, so a colour
 * set through one map shows in the others. The list tests attach a ListDataListener and check
 * which events a reorder or an insertion fires.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class ElementMapTest {

    @Test
    public void putNewColoursANameOnceAndAddsUp() {
	// Colours are handed out in the order names first arrive, so "a" takes entry 0 and "b" entry
	// 1. Repeating "a" keeps its colour, adds 10 + 6 = 16 to its surface and counts 2 occurrences.
	ElementMap m = new ElementMap();
	m.putNew("a", 10);
	m.putNew("b", 4);
	m.putNew("a", 6);
	assertEquals(16, m.getSurface("a"));
	assertEquals(2, m.getOccurences("a"));
	assertEquals(ElementMap.color_table[0], m.getColor("a"));
	assertEquals(ElementMap.color_table[1], m.getColor("b"));
    }

    @Test
    public void mergedMapsShareOneColourAndVisibility() {
	// Each map added to shared contributes its counts, so "a" sums 10 + 20 = 30 over 2
	// occurrences. The later checks expect one colour and one visibility for a name across every
	// merged map.
	ElementMap one = new ElementMap(), two = new ElementMap(), shared = new ElementMap();
	one.putNew("a", 10);
	two.putNew("a", 20);
	two.putNew("b", 1);
	shared.addElements(one);
	shared.addElements(two);
	assertEquals(30, shared.getSurface("a"));
	assertEquals(2, shared.getOccurences("a"));

	shared.putColor("a", Color.red);
	assertEquals(Color.red, one.getColor("a"));
	assertEquals(Color.red, two.getColor("a"));

	// The colour is read before hiding, so the test can check that showing "b" again restores it
	// after the alpha-0 colour used while hidden.
	Color b = two.getColor("b");
	shared.setVisible("b", false);
	assertFalse(two.isVisible("b"));
	assertEquals(0, two.getColor("b").getAlpha());
	shared.setVisible("b", true);
	assertTrue(two.isVisible("b"));
	assertEquals(b, two.getColor("b"));

	// a type known only in a later map is kept
	ElementMap typed = new ElementMap();
	// updateContent with "7" types "a" as an integer, and merging must keep that type even though
	// shared met "a" first without one.
	typed.putNew("a", 5);
	typed.updateContent("a", "7");
	shared.addElements(typed);
	assertEquals(ElementType.TYPE_INT, shared.getType("a").getType());
    }

    @Test
    public void optimizeColoursVisibleElementsBySizeBands() {
	ElementMap m = new ElementMap();
	// Sorted, the visible sizes are 5, 10, 30, 50, 150, 200 and 300, and the expected colours
	// below follow that order. The hidden entry is left out of the colouring and stays hidden.
	int[] sizes = { 300, 5, 150, 30, 10, 200, 50 };
	for (int i = 0; i < sizes.length; i++)
	    m.putNew("e" + sizes[i], sizes[i]);
	m.putNew("hidden", 1);
	m.setVisible("hidden", false);
	m.optimize();
	assertEquals(Color.red, m.getColor("e5"));
	assertEquals(Color.green, m.getColor("e10"));
	assertEquals(ElementMap.medium_colors[0], m.getColor("e30"));
	assertEquals(ElementMap.medium_colors[1], m.getColor("e50"));
	assertEquals(Color.darkGray, m.getColor("e150"));
	assertEquals(Color.gray, m.getColor("e200"));
	assertEquals(Color.white, m.getColor("e300"));
	assertFalse(m.isVisible("hidden"));
    }

    @Test
    public void swapKeysReordersTheListInRangeOnly() {
	ElementMap m = new ElementMap();
	m.putNew("a", 1);
	m.putNew("b", 1);
	m.putNew("c", 1);
	// Only contentsChanged events are recorded, so the size of events counts the swaps that
	// reached listeners.
	final Vector events = new Vector();
	m.addListDataListener(new ListDataListener() {
		public void contentsChanged(ListDataEvent e) { events.addElement(e); }
		public void intervalAdded(ListDataEvent e) {}
		public void intervalRemoved(ListDataEvent e) {}
	    });
	// Swapping the first and last of three keys reports one change spanning indexes 0 to 2.
	m.swapKeys(2, 0);
	assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(m.getKeys()));
	ListDataEvent e = (ListDataEvent) events.elementAt(0);
	assertEquals(0, e.getIndex0());
	assertEquals(2, e.getIndex1());
	// Index 3 is past the last key, so the order stays the same and no second event is recorded.
	m.swapKeys(0, 3);
	assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(m.getKeys()));
	assertEquals(1, events.size());
    }

    @Test
    public void newKeysAfterAClearReachTheListAndItsListeners() {
	ElementMap m = new ElementMap();
	m.putNew("b", 1);
	m.putNew("d", 1);
	final Vector added = new Vector();
	m.addListDataListener(new ListDataListener() {
		public void contentsChanged(ListDataEvent e) {}
		public void intervalAdded(ListDataEvent e) { added.addElement(new Integer(e.getIndex0())); }
		public void intervalRemoved(ListDataEvent e) {}
	    });
	// Keys are listed in order, so "c" goes between "b" and "d" and is reported as added at index
	// 1.
	m.putNew("c", 1);
	assertEquals(Arrays.asList(new Integer(1)), added);

	// Reading a colour touches "d" before clear. After clear, putNew of the same name must count a
	// single key with only the new surface of 3.
	String key = "d";
	m.getColor(key);
	m.clear();
	m.putNew(key, 3);
	assertEquals(1, m.getSize());
	assertEquals(3, m.getSurface(key));
    }
}
