import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Classifies one text cell as empty, int, real, date or text, and keeps a numeric min/max range so
 * cells of one column can be merged into a common type.
 */
public class ElementType {

  public static final int TYPE_EMPTY = 0;
  public static final int TYPE_INT = 1;
  public static final int TYPE_REAL = 2;
  public static final int TYPE_DATE = 3;
  public static final int TYPE_TEXT = 4;
  /**
   * Indexed by the TYPE_ constants, so their values must stay 0..4 and in this order; the same
   * holds for type_char.
   */
  public static final String[] type_name = { "empty", "int", "real", "date", "text",};
  public static final char[] type_char = { '/', 'I', 'R', 'D', 'T' };

  int type;
  Number num;
  String text;
  Date date;
  double min, max;

  /**
   * Shared static formats follow the default locale and are not thread-safe, so parsing from
   * several threads at once needs outside locking.
   */
  static DateFormat df = DateFormat.getDateInstance (DateFormat.SHORT);
  static NumberFormat nf = NumberFormat.getInstance ();

  ElementType (String text) {
    this (text, new ParsePosition (0));
  }

  ElementType (String text, int index) {
    this (text, new ParsePosition (index));
  }

  /**
   * Parsing starts at pos and advances it past what was consumed. A null text throws here.
   */
  ElementType (String text, ParsePosition pos) {
    Number n;
    Date date;
    this.text = text;
    int len = text.length ();
    int i = pos.getIndex ();
    while (i < len && Character.isWhitespace (text.charAt (i))) i++;
    if (i == len) {
      type = TYPE_EMPTY;
      // This reassigns the parameter only; the field keeps the original string, including the
      // whitespace.
      text = "";
    } else {
      pos.setIndex (i);
      // NumberFormat returns a Long for whole numbers and a Double otherwise, which is what picks
      // INT or REAL below. On failure it leaves pos unchanged.
      if (null != (n = nf.parse (text, pos))) {
        num = n;
        min = max = doubleValue ();
        if (n instanceof Double) {
          type = TYPE_REAL;
          text = num.toString ();
        } else {
          type = TYPE_INT;
        }
      }
      i = pos.getIndex ();

      // a small integer followed by '/' may start a date: day/month/year or month/year
      if (type == ElementType.TYPE_INT && intValue () > 0 && intValue () <= 31 &&
	  i < len && text.charAt (i) == '/') {
	int day = intValue ();
	Calendar cal = Calendar.getInstance ();
	date = null;
	pos.setIndex (i + 1);
	Number month_n = nf.parse (text, pos);
	// An early return keeps the INT type with the day's value, so "3/x" stays an int and never
	// becomes text.
	if (month_n == null)  return;

	int month_month = month_n.intValue ();
	cal.clear ();
	i = pos.getIndex ();
	if (month_month < 1) return;

	// A second part above 12 is read as a year, and the day value becomes the month, so "5/2001"
	// gives the first of May 2001.
	if (month_month > 12) {
	  cal.set (month_month, day - 1, 1);
	  date = cal.getTime ();
	} else {
	  if (i < len && text.charAt (i) == '/') {
	    pos.setIndex (i + 1);

	    Number year_n = nf.parse (text, pos);
	    if (year_n == null) {
	      System.out.println (this);
	      return;
	    }
	    // Calendar months are zero-based, hence the minus one. The calendar is lenient by default,
	    // so "31/2/2000" rolls into March.
	    cal.set (year_n.intValue (), month_month - 1, day);
	    date = cal.getTime ();
	  }
	}

	if (date != null) {
	  type = TYPE_DATE;
	  num = null;
	  this.date = date;
	  // For dates, doubleValue falls back to epoch milliseconds, so the range of a date column is
	  // in milliseconds.
	  min = max = doubleValue ();
	}
      } else if (type == TYPE_INT) {
	// a plain int keeps its type
      } else if (type != TYPE_REAL) {
	// Only reached when no number was parsed, since INT is handled by both branches above.
	type = TYPE_TEXT;
      }
    }
  }

  public int getType () { 
    return type;
  }

  public int intValue () {
    return (num == null) ? 0 : num.intValue ();
  }

  public long longValue () {
    return (num != null) ? num.longValue () : 
      (date != null) ? date.getTime () : 
      0L;
  }

  public float floatValue () {
    return (num != null) ? num.floatValue () : 
      (date != null) ? (float) date.getTime () :
      0.0f;
  }

  public double doubleValue () {
    return (num != null) ? num.doubleValue () : 
      (date != null) ? (double) date.getTime () : 
      0.0d;
  }

  public Date dateValue () {
    return date;
  }

  public String textValue () {
    return text;
  }

  public double getMinValue () {
    return min;
  }

  public double getMaxValue () {
    return max;
  }

  /**
   * Merges Types by finding the least upper bound and setting the
   * type accordingly.
   *
   * This is used to find the common type for the selected column.
   * So if one Element is an Int and the next is a Real, then the
   * result will be Real. If the result is empty or text, the numeric
   * values and the range are cleared.
   **/
  public void mergeTypes (ElementType t) {

    if (null == t) return;

    // Both this and t contribute their ranges, but an EMPTY side has none; an EMPTY result or a
    // TEXT result discards the range, so merge order does not matter for the type.
    int result = sup (t.type, type);
    if (type == TYPE_EMPTY) { min = t.min; max = t.max; }
    type = result;

    if (type == TYPE_EMPTY || type == TYPE_TEXT) {
      num = null;
      date = null;
      min = max = 0;
    } else if (t.type != TYPE_EMPTY) {
      min = Math.min (min, t.min);
      max = Math.max (max, t.max);
    }
  }

  /**
   * Least upper bound: EMPTY yields to anything, INT with REAL gives REAL, and any other mix gives
   * TEXT.
   */
  static public int sup (int i1, int i2) {

    if (i1 == i2) return i1;
    int t;

    // After the swap i1 is the larger code, so the switch needs only the larger type.
    if (i1 < i2) { t = i1; i1 = i2; i2 = t; }

    if (i2 == TYPE_EMPTY) return i1;

    switch (i1) {
    // INT with REAL lands here because REAL is the larger code.
    case TYPE_REAL: return TYPE_REAL;
    case TYPE_DATE:
    case TYPE_TEXT: return TYPE_TEXT;
    default:
      // Reached when i1 is INT and i2 is not EMPTY, which cannot happen after the swap; reached as
      // well for codes outside 0..4.
      throw new IllegalArgumentException ("Unknown type value " +i1);
    }
        
  }

  public String getTypeName () {
    return type_name[type];
  }

  public char getTypeChar () {
    return type_char[type];
  }

  public String toString () {
    return "[ElementType: " + type_name[type] + ": '" + textValue ()+ 
      "' min: " + getMinValue () + " max: " + getMaxValue () + "]";
  }
}
