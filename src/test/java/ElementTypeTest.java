/*
 * Tests for ElementType, which classifies a cell's text as empty, integer, real, date or text and
 * tracks a numeric range. sup joins two type codes to their least common type, and mergeTypes
 * folds another value's type and range into this one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

public class ElementTypeTest {

    /**
     * Turns the parsed date into a Calendar in the default time zone, so its fields can be checked
     * one by one.
     */
    static Calendar calendar(ElementType t) {
	Calendar c = Calendar.getInstance();
	c.setTime(t.dateValue());
	return c;
    }

    @Test
    public void classifiesATextByItsValue() {
	// A text of spaces only counts as empty, and the leading space in " 42" does not stop it from
	// being an integer.
	assertEquals(ElementType.TYPE_EMPTY, new ElementType("  ").getType());
	ElementType i = new ElementType(" 42");
	assertEquals(ElementType.TYPE_INT, i.getType());
	assertEquals(42, i.intValue());
	ElementType r = new ElementType("2.5");
	assertEquals(ElementType.TYPE_REAL, r.getType());
	assertEquals(2.5, r.doubleValue(), 0);
	assertEquals(ElementType.TYPE_TEXT, new ElementType("Alpha").getType());

	// day/month/year
	Calendar dmy = calendar(new ElementType("12/3/1999"));
	assertEquals(12, dmy.get(Calendar.DAY_OF_MONTH));
	assertEquals(Calendar.MARCH, dmy.get(Calendar.MONTH));
	assertEquals(1999, dmy.get(Calendar.YEAR));
	// month/year: the first of the month
	ElementType my = new ElementType("5/2001");
	assertEquals('D', my.getTypeChar());
	assertEquals(1, calendar(my).get(Calendar.DAY_OF_MONTH));
	assertEquals(Calendar.MAY, calendar(my).get(Calendar.MONTH));
	assertEquals(2001, calendar(my).get(Calendar.YEAR));
    }

    @Test
    public void mergesToTheLeastUpperBound() {
	// Empty joins with any type to give that type, and integer joins with real to give real. Date
	// and real have no narrower common type than text. 5 is not a known type code and is rejected
	// with IllegalArgumentException.
	assertEquals(ElementType.TYPE_INT, ElementType.sup(ElementType.TYPE_INT, ElementType.TYPE_INT));
	assertEquals(ElementType.TYPE_DATE, ElementType.sup(ElementType.TYPE_EMPTY, ElementType.TYPE_DATE));
	assertEquals(ElementType.TYPE_REAL, ElementType.sup(ElementType.TYPE_INT, ElementType.TYPE_REAL));
	assertEquals(ElementType.TYPE_TEXT, ElementType.sup(ElementType.TYPE_DATE, ElementType.TYPE_REAL));
	assertEquals(ElementType.TYPE_TEXT, ElementType.sup(ElementType.TYPE_INT, ElementType.TYPE_TEXT));
	try {
	    ElementType.sup(5, ElementType.TYPE_INT);
	    fail();
	} catch (IllegalArgumentException e) {
	}

	// Merging 3 with 7.5 widens the type to real and the range to 3 through 7.5.
	ElementType t = new ElementType("3");
	t.mergeTypes(new ElementType("7.5"));
	assertEquals(ElementType.TYPE_REAL, t.getType());
	assertEquals(3, t.getMinValue(), 0);
	assertEquals(7.5, t.getMaxValue(), 0);
	// an empty cell has no range of its own
	t.mergeTypes(new ElementType(" "));
	assertEquals(3, t.getMinValue(), 0);
	// An empty value merged with 5 takes 5 as its minimum instead of keeping a range of its own.
	ElementType e = new ElementType("");
	e.mergeTypes(new ElementType("5"));
	assertEquals(5, e.getMinValue(), 0);
	// Once text is merged in, the type becomes text and the maximum reads 0.
	t.mergeTypes(new ElementType("x"));
	assertEquals(ElementType.TYPE_TEXT, t.getType());
	assertEquals(0, t.getMaxValue(), 0);
    }
}
