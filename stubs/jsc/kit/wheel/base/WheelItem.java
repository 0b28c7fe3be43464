// Stand-in for the jsc.kit.wheel picker library (not served by any registry): only the members this app calls.
package jsc.kit.wheel.base;

public class WheelItem implements IWheel {

    private final String showText;

    public WheelItem(String showText) {
        this.showText = showText;
    }

    @Override
    public String getShowText() {
        return showText;
    }
}
