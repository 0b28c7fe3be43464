// Stand-in for the cn.addapp.pickers library (not served by any registry): only the members this app calls.
package cn.addapp.pickers.common;

/** The lines around the selected item: colour, alpha (0-255) and ratio (indent of each end as a part of the width). */
public class LineConfig {

    private int color = 0xFF83CDE6;
    private int alpha = 220;
    private float ratio = 0.1f;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
