/*
 * Keeps per-name records (color, summed surface, occurrence count, merged type) in a hash map and
 * exposes the names to Swing lists as a ListModel in sorted order. Every lookup goes through
 * getInfo, which caches the most recent key and record; the adding paths refill that cache
 * themselves, and clear resets it. Adding a new name drops the cached key array, rebuilds and
 * sorts it, then reports an interval-added event at the name's sorted position. Names get palette
 * colors as they first appear through putNew, and optimize can later recolor the visible ones by
 * mean surface. Visibility lives in a color's alpha: zero means hidden.
 */
import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public
class ElementMap implements ListModel {
    /**
     * Maps each name to its ElementInfo record.
     */
    HashMap set;
    /**
     * Sorted snapshot of the map's keys, built lazily by getKeys; set to null whenever the key set
     * changes so the next read rebuilds it.
     */
    String[] keys_table;

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Count of colors handed out by newColor, used as the palette cursor.
     */
    int last_color;
    /**
     * One-entry lookup cache paired with cached_key; the two must always describe the same key, or
     * getInfo returns the wrong record.
     */
    volatile ElementInfo cached_info;
    volatile String cached_key;

    public ElementMap(int capacity, float loadFactor) {
        super();
        set = new HashMap(capacity, loadFactor);
    }

    public ElementMap(int capacity) {
        super();
        set = new HashMap(capacity);
    }

    public ElementMap() {
        super();
        set = new HashMap();
    }

    /**
     * The cache test compares references, not contents, so an equal string held in a different
     * object causes a fresh map lookup. A miss still caches null, which the adding paths rely on.
     */
    public ElementInfo getInfo(String k) {
        if (cached_key != k) {
            cached_key = k;
            cached_info = (ElementInfo) set.get(k);
        }
        return cached_info;
    }

    /***************
     * new content *
     ***************/
    public Color put(String k, Color nc, int surface) {
        // Returns the new color when the name is new, otherwise the color it replaces. For an
        // existing name it also adds surface and counts one more occurrence.
        ElementInfo ei = getInfo(k);
        if (ei == null) {
            // getInfo has just set cached_key to k, so storing the new record here keeps the cache
            // pair consistent without a second lookup.
            cached_info = new ElementInfo(k, nc, surface);
            set.put(k, cached_info);
            // The key set changed, so the sorted array must be rebuilt before the binary search
            // below can find the new name's row.
            keys_table = null;
            int index = Arrays.binarySearch(getKeys(), k);
            fireIntervalAdded(this, index, index);
            return nc;
        }
        Color oc = ei.getColor();
        ei.setColor(nc);
        ei.surface += surface;
        ei.occurences++;
        // Zero marks the mean as not computed, so computeMean recalculates it from the updated
        // totals.
        ei.meanSurface = 0;
        return oc;
    }

    /**
     * Merges a record, typically from another map. A new name gets a shallow copy, which shares
     * the color holder and type objects with the source; an existing name absorbs the totals
     * through addInfo.
     */
    public void addElement(ElementInfo einfo) {
        ElementInfo new_info = getInfo(einfo.name);
        if (new_info == null) {
        	cached_info = (ElementInfo)einfo.clone();
            set.put(einfo.name, cached_info);
            keys_table = null;
            int index = Arrays.binarySearch(getKeys(), einfo.name);
            fireIntervalAdded(this, index, index);
        } else
            new_info.addInfo(einfo);
    }

    /**
     * Changes only the color of an existing name and returns the old one; an unknown name throws
     * instead of being added.
     */
    public Color putColor(String k, Color nc) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            throw new NoSuchElementException("Color change in ElementMap");
        Color oc = ei.getColor();
        ei.setColor(nc);
        return oc;
    }

    /**
     * Merges every record of the other map through addElement, so each new name fires its own
     * interval-added event.
     */
    public void addElements(ElementMap other) {
        Iterator it = other.set.values().iterator();
        while (it.hasNext()) {
            addElement((ElementInfo) it.next());
        }
    }

    /**
     * Folds one more observed value into the name's type; the name must already exist.
     */
    public void updateContent(String k, String new_type) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            throw new NoSuchElementException("Content in ElementMap");
        ei.addValue(new_type);
    }

    public ElementType getType(String k) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            throw new NoSuchElementException("Content in ElementMap");
        return ei.type;
    }

    public boolean isVisible(String k) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            throw new NoSuchElementException("Content in ElementMap");
        return ei.isVisible();
    }

    public void setVisible(String k, boolean new_vis) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            throw new NoSuchElementException("Content in ElementMap");
        ei.setVisible(new_vis);
    }

    /**
     * Rows of the list model follow this array, so list index i is the i-th name in sorted order
     * until swapKeys reorders it.
     */
    public String[] getKeys() {
        if (keys_table == null) {
            keys_table = new String[set.size()];
            Iterator it = set.keySet().iterator();
            for (int i = 0; it.hasNext(); i++)
                keys_table[i] = (String) it.next();
            Arrays.sort(keys_table);
        }
        return keys_table;
    }

    /**
     * The swap lasts only until the array is next rebuilt, since any added name or clear restores
     * sorted order. Equal or out-of-range indices are ignored without an event.
     */
    public void swapKeys(int a, int b) {
        String[] k = getKeys();
        if ((a != b) && (a >= 0) && (a < k.length) && (b >= 0)
                && (b < k.length)) {
            String t = k[a];
            k[a] = k[b];
            k[b] = t;
            if (a < b)
                fireContentsChanged(this, a, b);
            else
                fireContentsChanged(this, b, a);
        }
    }

    /**
     * Accumulates like put, but a new name gets the next palette color and an existing name keeps
     * its color.
     */
    public void putNew(String k, int surface) {
        ElementInfo ei = getInfo(k);
        if (ei == null)
            put(k, newColor(), surface);
        else {
            ei.surface += surface;
            ei.occurences++;
            ei.meanSurface = 0;
        }
    }

    /*************
     * read only *
     *************/

    public Color getColor(String k) {
        // Unknown names give null here and 0 from the two getters below, rather than an exception.
        ElementInfo ei = getInfo(k);
        return (ei == null) ? null : ei.getColor();
    }

    public int getOccurences(String k) {
        ElementInfo ei = getInfo(k);
        return (ei == null) ? 0 : ei.occurences;
    }

    public int getSurface(String k) {
        ElementInfo ei = getInfo(k);
        return (ei == null) ? 0 : ei.surface;
    }

    static final int alpha = 255;
    /**
     * Palette used by newColor; every entry is fully opaque, so newly colored names start visible.
     */
    static Color[] color_table = { Color.black, new Color(255, 255, 0, alpha),
            new Color(192, 192, 192, alpha), new Color(64, 64, 64, alpha),
            new Color(128, 128, 128, alpha), new Color(255, 175, 175, alpha),
            new Color(255, 200, 0, alpha), new Color(255, 0, 255, alpha),
            new Color(0, 255, 255, alpha), new Color(255, 0, 0, alpha),
            new Color(0, 255, 0, alpha), new Color(0, 0, 255, alpha) };

    public int getSize() {
        return set.size();
    }

    /**
     * Indexes the sorted key array, so an index outside 0..getSize()-1 throws.
     */
    public Object getElementAt(int index) {
        return getKeys()[index];
    }

    public void clear() {
        // The old size is taken before the map is replaced so the removal event covers every
        // former row, 0..sz-1.
        int sz = getSize();
        keys_table = null;
        set = new HashMap();
        // The cache must be cleared too, or getInfo would keep returning a record that is no
        // longer in the map.
        cached_key = null;
        cached_info = null;
        if (sz > 0)
            fireIntervalRemoved(this, 0, sz - 1);
    }

    public void addListDataListener(ListDataListener l) {
        listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }

    public void fireContentsChanged(Object source, int index0, int index1) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ListDataEvent e = null;
        // The listener list stores pairs of (class, listener), so the step is 2 and the listener
        // sits at i+1. One event object is built lazily and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null)
                    e = new ListDataEvent(
                        source,
                        ListDataEvent.CONTENTS_CHANGED,
                        index0,
                        index1);
                ((ListDataListener) listeners[i + 1]).contentsChanged(e);
            }
        }
    }

    /**
     * Same pairwise walk as fireContentsChanged, reporting rows inserted at index0..index1.
     */
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        Object[] listeners = listenerList.getListenerList();
        ListDataEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null)
                    e = new ListDataEvent(
                        source,
                        ListDataEvent.INTERVAL_ADDED,
                        index0,
                        index1);
                ((ListDataListener) listeners[i + 1]).intervalAdded(e);
            }
        }
    }

    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ListDataEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null)
                    e = new ListDataEvent(
                        source,
                        ListDataEvent.INTERVAL_REMOVED,
                        index0,
                        index1);
                ((ListDataListener) listeners[i + 1]).intervalRemoved(e);
            }
        }
    }

    /**
     * Cycles through the 12-entry palette: the 1st call returns black, the 12th the last entry,
     * and the 13th wraps to index 12 % 12 = 0, black again.
     */
    public Color newColor() {
        return (last_color < color_table.length)
            ? (color_table[last_color++])
            : (color_table[last_color++ % color_table.length]);
    }

    /**
     * Per-name record; the color is held through an IndirectColor so several records can share one
     * color holder.
     */
    static class ElementInfo implements Cloneable {
        String name;
        IndirectColor icolor;
        int surface;
        int occurences;
        /**
         * Cached mean surface, where 0 means not yet computed; any change to surface or occurences
         * must reset it.
         */
        float meanSurface;
        ElementType type;

        ElementInfo(String n, Color col, int s) {
            name = n;
            icolor = new IndirectColor(col);
            surface = s;
            occurences = 1;
            meanSurface = 0;
        }

        /**
         * The first value sets the type; later values are merged into it.
         */
        public void addValue(String value) {
            ElementType val_type = new ElementType(value);
            if (type == null)
                type = val_type;
            else
                type.mergeTypes(val_type);
        }

        public void addInfo(ElementInfo other) {
            // Points the other record at this record's color holder, so both share one color from
            // now on.
            other.icolor = icolor;
            surface += other.surface;
            occurences += other.occurences;
            meanSurface = 0;
            if (type != null)
                type.mergeTypes(other.type);
            else
                type = other.type;
        }

        /**
         * Mean surface per occurrence, less 2*name.length()+5 when the record has a type. Example:
         * surface 120, 4 occurrences, typed name "p": 120/4 = 30, minus 2*1+5 = 7, gives 23.
         */
        public final float computeMean() {
            // A mean that really computes to 0 cannot be cached, so it is recomputed on every
            // call.
            if (meanSurface == 0) {
                meanSurface = (float) surface / (float) occurences;
                if (type != null)
                    meanSurface -= (float) (2 * name.length() + 5);
            }
            return meanSurface;
        }

        public Color getColor() {
            return icolor.getColor();
        }

        public void setColor(Color col) {
            icolor.setColor(col);
        }

        /**
         * Any alpha above zero counts as visible, including partly transparent colors.
         */
        public boolean isVisible() {
            return icolor.getColor().getAlpha() != 0;
        }

        public void setVisible(boolean new_vis) {
            // Keeps the RGB and sets alpha to 255 or 0; a new Color is made only when the alpha
            // actually changes.
            int na = new_vis ? ElementMap.alpha : 0;
            Color col = icolor.getColor();
            if (col.getAlpha() != na)
                icolor.setColor(
                    new Color(col.getRed(), col.getGreen(), col.getBlue(), na));
        }

        public ElementType getType() {
            return type;
        }

        public void setType(ElementType t) {
            type = t;
        }

        public final String toString() {
            StringBuffer b = new StringBuffer();
            b.append(name);
            b.append(", ");
            b.append(getColor());
            b.append(", s=");
            b.append(surface);
            b.append(", o=");
            b.append(occurences);
            b.append(", m=");
            b.append(meanSurface);
            b.append(", t=");
            b.append(type);
            return b.toString();
        }

        /**
         * Shallow copy: the color holder and type stay shared with the original. The catch branch
         * cannot run, since the class implements Cloneable.
         */
        public Object clone() {
        	try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
        }
    }

    /**
     * Lists entries in the current key order, one per line, using ElementInfo.toString.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("ElementMap:\n");
        String[] k = getKeys();
        for (int i = 0; i < k.length; i++) {
            b.append('\t').append(k[i]).append(": ").append(set.get(k[i])).append('\n');
        }
        return b.toString();
    }

    /****************************
     * Colorization experiments *
     ****************************/

    static final int sgn(float a, float b) {
        // Float comparison for the sort; if either value is NaN, both tests fail and the result is
        // 0.
        float c = a - b;
        if (c < 0) return -1;
        else if (c > 0) return 1;
        return 0;
    }

    /**
     * Hues for the lowest means; the medium and light tables below cover the higher mean bands.
     */
    static Color[] vivid_colors =
        {
            Color.red,
            Color.green,
            Color.blue,
            Color.cyan,
            Color.magenta };
    static Color[] medium_colors =
        {
            new Color(102, 136, 0),
            new Color(255, 68, 85),
            new Color(17, 170, 34),
            new Color(0, 153, 136),
            new Color(221, 102, 17),
            new Color(119, 102, 204),
            new Color(204, 102, 0)};
    static Color[] light_colors =
        { Color.white, Color.gray, Color.darkGray, Color.lightGray, Color.yellow };

    /**
     * Recolors the visible names by ascending mean surface: vivid colors for the smallest means,
     * medium colors for the middle band, light colors for the largest. List order is untouched;
     * only the colors change.
     */
    public void optimize() {
        ElementInfo[] elts = new ElementInfo[set.size()];
        Iterator it = set.values().iterator();
        // invisible elements are overwritten and left out of the sorted range
        int i = 0;
        for (; it.hasNext();) {
            elts[i] = (ElementInfo) it.next();
            if (elts[i].getColor().getAlpha() != 0) {
                i++;
            }
        }
        final int last_elt = i;
        // Only the visible prefix 0..last_elt-1 is sorted. computeMean caches each mean as a side
        // effect.
        Arrays.sort(elts, 0, last_elt, new Comparator() {
            public final int compare(Object a, Object b) {
                return sgn(
                    ((ElementInfo) a).computeMean(),
                    ((ElementInfo) b).computeMean());
            }
        });
        // With five or fewer visible names, each gets a distinct vivid color in ascending mean
        // order.
        if (last_elt <= vivid_colors.length)
            for (i = 0; i < last_elt; i++)
                elts[i].setColor(vivid_colors[i % vivid_colors.length]);
        else {
        	// Means below 20 get vivid colors and means below 100 get medium colors; each band
        	// stops at the first mean that is too large, since the array is sorted.
        	final int begin_grey = 20;
        	final int begin_dark_grey = 100;
            for (i = 0; i < last_elt; i++) {
                if (elts[i].computeMean() < begin_grey)
                    elts[i].setColor(vivid_colors[i % vivid_colors.length]);
                else
                    break;
            }
            // Medium colors are counted from the start of their band, so the first medium element
            // gets medium_colors[0].
            int first_medium = i;
            for (; i < last_elt; i++) {
                if (elts[i].computeMean() < begin_dark_grey)
                    elts[i].setColor(
                        medium_colors[(i - first_medium)
                            % medium_colors.length]);
                else
                    break;
            }
            // Light colors are counted from the end, so the largest mean gets white. Example with
            // 8 visible names whose last three have means of 100 or more: rows 7, 6 and 5 get
            // white, gray and darkGray.
            int last_elt_ = last_elt - 1;
            for (; i < last_elt; i++)
                elts[i].setColor(
                    light_colors[(last_elt_ - i) % light_colors.length]);
        }
        // The range ends at the last row, not last_elt, so rows of invisible elements are reported
        // as changed too.
        fireContentsChanged(this, 0, elts.length - 1);
    }
}
