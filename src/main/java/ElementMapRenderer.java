/*
 * Draws each list row as the element's name, with an icon showing its color swatch and a type
 * character. Row data is looked up in the ElementMap by the row value's string, and one label
 * instance is reconfigured and returned for every row.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public
class ElementMapRenderer extends JLabel implements ListCellRenderer {
    ElementMap map;

    public ElementMapRenderer(ElementMap map) {
        super();
        this.map = map;
        setOpaque(true);
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean is_selected,
        boolean has_focus) {
        // getType throws for a name missing from the map, so every listed value must be a key of
        // map.
        String k = value.toString();
        ElementType et = map.getType(k);
        Font f = list.getFont();
        setFont(f);
        setText(k);
        // A name with no type yet shows a blank in place of the type character.
        char type_char = (et != null) ? et.getTypeChar() : ' ';
        Color col = map.getColor(k);
        // Any color that is not fully opaque, such as a hidden one with alpha 0, is redrawn opaque
        // with the same RGB, so hidden names still show their color.
        if (col.getAlpha() != ElementMap.alpha)
            col = new Color(col.getRed(), col.getGreen(), col.getBlue());
        // The icon size follows the list font size, so the swatch scales with the text.
        setIcon(new ColorIcon(f.getSize(), col, type_char));
        if (is_selected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setEnabled(list.isEnabled());
        return this;
    }

    static class ColorIcon implements Icon {
        int size;
        Color color;
        char code;
        ColorIcon(int s, Color c, char t) {
            size = s;
            color = c;
            code = t;
        }

        /**
         * Draws the black outline first, then fills inside it at x+1,y+1 so the one-pixel border
         * stays. The type character is centered in the second square-sized slot to the right of
         * the swatch, with its baseline one ascent below y.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.black);
            g.drawRect(x, y, size, size);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(
                code + "",
                x + size + (size - fm.charWidth(code)) / 2,
                y + fm.getAscent());
            g.setColor(color);
            g.fillRect(x + 1, y + 1, size - 1, size - 1);
        }

        /**
         * Twice the size: one square for the swatch and one of equal width for the type character.
         */
        public int getIconWidth() {
            return 2 * size;
        }

        public int getIconHeight() {
            return size;
        }
    }
}
