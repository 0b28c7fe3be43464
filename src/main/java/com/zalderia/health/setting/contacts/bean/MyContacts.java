package com.zalderia.health.setting.contacts.bean;

/**
 * A phone contact in the contact picker list.
 */
public class MyContacts {
    private String name;
    public boolean isChecked;

    public String getName() {
        return name;
    }
}
