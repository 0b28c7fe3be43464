package com.zalderia.health.event;

/**
 * EventBus event: History sport records from the band were stored.
 */
public class HistorySportData {
}
