package com.zalderia.health.event;

/**
 * EventBus event: A live blood-pressure reading from the band was stored.
 */
public class RealTimeBloodData {
}
