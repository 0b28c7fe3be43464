package com.zalderia.health.event;

/**
 * EventBus event: History sleep records from the band were stored.
 */
public class HistorySleepData {
}
