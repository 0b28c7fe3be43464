package com.zalderia.health.event;

/**
 * EventBus event: History blood-pressure records from the band were stored.
 */
public class HistoryBloodData {
}
