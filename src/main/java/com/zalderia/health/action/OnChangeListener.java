package com.zalderia.health.action;

import com.zalderia.health.ui.SwitchButton;

/**
 * Reports the new state of a SwitchButton after a tap.
 */
public interface OnChangeListener {
    void onChange(SwitchButton sb, boolean state);
}
