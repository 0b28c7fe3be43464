// Stand-in for the jsc.kit.wheel picker library (not served by any registry): only the members this app calls.
package jsc.kit.wheel.base;

public interface IWheel {

    String getShowText();
}
