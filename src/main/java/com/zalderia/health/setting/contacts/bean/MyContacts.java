package com.zalderia.health.setting.contacts.bean;

/**
 * A phone contact in the contact picker list.
 */
public class MyContacts {
    private final String name;
    public boolean isChecked;

    public MyContacts(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
