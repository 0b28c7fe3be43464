package com.zalderia.health.model;

/**
 * The name the legacy scan screen (DevListActivity) uses for a scanned band; same thing as
 * SearchDeviceBle.
 */
public class SeachDevBle extends SearchDeviceBle {
}
