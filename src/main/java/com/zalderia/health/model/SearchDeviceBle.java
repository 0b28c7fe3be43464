/*
 * A band found by a scan, holding its advertised name, signal strength and MAC; sorting a list of
 * them puts the highest rssi first.
 */
package com.zalderia.health.model;

/**
 * A band found by a scan; sorts with the strongest signal first.
 */
public class SearchDeviceBle implements Comparable<SearchDeviceBle> {
    private String name;
    private int rssi;
    private String devMac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    @Override
    public int compareTo(SearchDeviceBle other) {
        // The arguments are swapped to get descending order: rssi -40 against -70 gives a negative
        // result, so -40 sorts first.
        return Integer.compare(other.rssi, rssi);
    }
}
