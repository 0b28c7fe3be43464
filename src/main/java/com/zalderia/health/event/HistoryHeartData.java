package com.zalderia.health.event;

/**
 * EventBus event: History heart-rate records from the band were stored.
 */
public class HistoryHeartData {
}
