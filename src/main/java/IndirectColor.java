import java.awt.Color;

/**
 * A changeable holder of one colour. Element maps that share the holder all see a change made
 * through any of them.
 */
public class IndirectColor {
    Color color;

    public IndirectColor(Color color) { this.color = color; }

    public Color getColor() { return color; }
    /**
     * Every map holding this same instance sees the new colour.
     */
    public void setColor(Color color) { this.color = color; }
}
