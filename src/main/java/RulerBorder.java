/*
 * Paints a ruler along the top edge of a container, with one tick at the left edge of each child
 * component, and names the child under a point on that edge. Painting and tooltips both walk the
 * children in order and sum their widths, so ticks match columns only when the children sit side
 * by side from the left. Only the top EDGE_HEIGHT pixels are reserved.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class RulerBorder extends AbstractBorder {
    protected Color titleColor;
    public static final int EDGE_HEIGHT = 7;

    public RulerBorder () {
        this ( null );
    }

    public RulerBorder (Color titleColor) {
        this.titleColor = titleColor;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, 
               int width, int height) {
            // c must be a Container, and the first tick falls at x.
            Container p = (Container) c;
	    int count = p.getComponentCount ();
	    if (count == 0) return;

	    Color oc = g.getColor ();

	    g.setColor(getTitleColor());

	    int [] sizes = new int [count];
	    for (int i=0; i<count;i++) {
		Component comp = p.getComponent (i);
		Dimension s = comp.getSize ();
		sizes [i] = s.width;
	    }
	    // tick marks: long every 10 columns, medium every 5, short otherwise
	    int xx = x;
	    for (int i=0; i<sizes.length;i++) {
		int x0 = xx;
		// Every tenth column gets a full 7-pixel tick, every fifth a 5-pixel tick, and the rest a
		// 3-pixel tick.
		if (i % 10 == 0) g.drawLine (x0, y, x0, y + EDGE_HEIGHT);
		else if (i % 5 == 0) g.drawLine (x0, y + 2, x0, y + EDGE_HEIGHT);
		else g.drawLine (x0, y + 4, x0, y + EDGE_HEIGHT);		
		xx += sizes[i];
	    }

            g.setColor(oc);
    }

    public boolean isBorderOpaque() { return false; }

    public Color getTitleColor() {
        Color color = titleColor;
        // With no colour given, as after the no-argument constructor, the look and feel's
        // titled-border colour is used.
        if (color == null) {
            color = UIManager.getColor("TitledBorder.titleColor");
        }
        return color;
    }

    public void setTitleColor(Color titleColor) {
        this.titleColor = titleColor;
    }

    public Dimension getMinimumSize( Component c ) {
        Insets insets = getBorderInsets( c );
        // The top inset already holds EDGE_HEIGHT, so the result is 0 wide and 14 high.
        return new Dimension( insets.right + insets.left,
                              insets.top + insets.bottom + EDGE_HEIGHT);
    }

    public Insets getBorderInsets(Component c) {
	return new Insets (EDGE_HEIGHT, 0, 0, 0);
    }

    public String getToolTipText (Component c, int x, int y) {
	if (y > EDGE_HEIGHT) return null;
            Container p = (Container) c;
	    int count = p.getComponentCount ();
	    if (count == 0) return null;
	    int i = 0;
	    // Subtracts widths until x goes negative, which gives a 1-based column: with widths 10 and
	    // 10 and x = 15, x ends at -5 after two steps, so "Column 2". A point past the last child
	    // yields the child count.
	    while (i < count && x >= 0) {
		Component comp = p.getComponent (i);
		Dimension s = comp.getSize ();
		x -= s.width;
		i++;
	    }
	    return "Column " + i;
    }

}
